/*
 * Displays an in-memory list of fridge items, each row with a radio button and an expiry status
 * icon. Tapping a row, its icon or its radio button records that row's position as the selection,
 * hands the selected item to MainActivity.setSelectedFridge, and invalidates the data so every
 * visible row redraws its radio state. Row views are reused through a ViewHolder stored in each
 * view's tag, and each clickable child carries its row position as its own tag.
 */
package com.brivirel.ifridge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivirel.incalib.iFunc;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyCustomBaseAdapter extends BaseAdapter {

	private List<FridgeItem> list;
	private LayoutInflater mInflater;

	private MainActivity main;

	/**
	 * -1 means no selection, for which getSelected returns null.
	 */
	private int mSelectedPosition = -1;

	private View.OnClickListener listener;
	private Drawable ok;
	private Drawable notok;
	private Drawable attn;
	private DateFormat fmt;

	public MyCustomBaseAdapter(Context cxt, List<FridgeItem> list,
			MainActivity main) {
		super();
		this.main = main;
		this.list = list;
		Resources r = cxt.getResources();
		ok = r.getDrawable(R.drawable.ic_ok);
		notok = r.getDrawable(R.drawable.ic_not_ok);
		attn = r.getDrawable(R.drawable.ic_attention);

		fmt = android.text.format.DateFormat.getDateFormat(cxt);
		mInflater = LayoutInflater.from(cxt);

		// One listener shared by every row; it reads the Integer position tag that getView puts on
		// the clicked child.
		listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedPosition(main, (Integer) v.getTag());
				notifyDataSetInvalidated();
			}
		};
	}

	public FridgeItem getSelected() {
		return (mSelectedPosition >= 0) ? list.get(mSelectedPosition) : null;
	}

	private void setSelectedPosition(MainActivity main, int selection) {
		mSelectedPosition = selection;
		main.setSelectedFridge(getSelected(), mSelectedPosition);
	}

	/**
	 * The number of items in the list is the number of fridge items.
	 * 
	 * @see android.widget.ListAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the fridge item at the given position.
	 * 
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Uses the id of the fridge item as the row id.
	 * 
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return list.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// We need to check if the view passed in is null
		if (convertView == null) {
			// Inflated without a parent; the holder lookups and listeners are set up only once per
			// new view.
			convertView = mInflater.inflate(R.layout.custom_row_view, null);

			// Pass the view to the view holder which locates the views to hold
			// data into if the view is being initially drawn
			holder = new ViewHolder();

			holder.row = (LinearLayout) convertView.findViewById(R.id.listrow);
			holder.status = (ImageView) convertView.findViewById(R.id.status);
			holder.txtItem = (TextView) convertView
					.findViewById(R.id.listitem);
			holder.txtQuantity = (TextView) convertView
					.findViewById(R.id.insTextView1);
			holder.txtExpDate = (TextView) convertView
					.findViewById(R.id.listexpdate);
			holder.rb = (RadioButton) convertView
					.findViewById(R.id.radioButton1);

			holder.row.setOnClickListener(listener);
			holder.status.setOnClickListener(listener);
			holder.rb.setOnClickListener(listener);

			convertView.setTag(holder);
		} else {
			// Get the view holder that is now associated with the convert view
			holder = (ViewHolder) convertView.getTag();
		}

		// Every tag and check state is rewritten on each call because a reused view still holds
		// another row's values.
		holder.rb.setChecked(position == mSelectedPosition);
		holder.rb.setTag(position);
		holder.status.setTag(position);
		holder.row.setTag(position);
		// Assumes the parent is a ListView and scrolls it to the selected row.
		if (position == mSelectedPosition) ((ListView) parent).setSelection(mSelectedPosition);

		FridgeItem curf = list.get(position);
		holder.txtItem.setText(curf.getItem());
		String q = iFunc.ShortFormatDouble(curf.getQuantity());
		holder.txtQuantity.setText(q + " " + curf.getUnit());
		Date expdate = curf.getExpDate();
		holder.txtExpDate.setText(fmt.format(expdate));

		// An item expiring at midnight on the 20th shows ok before the 14th, attention from the
		// 14th through the 20th (lastweek is expiry minus 6 days, expcal is expiry plus one day),
		// and not ok from the 21st.
		Calendar expcal = Calendar.getInstance();
		Calendar lastweek = Calendar.getInstance();
		Date today = Calendar.getInstance().getTime();
		expcal.setTime(expdate);
		expcal.add(Calendar.DATE, +1);
		lastweek.setTime(expdate);
		lastweek.add(Calendar.DATE, -6);
		if (today.before(lastweek.getTime())) {
			holder.status.setImageDrawable(ok);
		} else if (today.before(expcal.getTime())) {
			holder.status.setImageDrawable(attn);
		} else {
			holder.status.setImageDrawable(notok);
		}

		return convertView;
	}

	static class ViewHolder {
		LinearLayout row;
		ImageView status;
		TextView txtItem;
		TextView txtQuantity;
		TextView txtExpDate;
		RadioButton rb;
	}
}
