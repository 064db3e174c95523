/*
 * Binds the rows of a fridge-item cursor to the row layout, turning each row into a FridgeItem
 * with cursorToFridgeItem. The selection is held in static fields as the item id and its cursor
 * position, so it outlives each adapter that MainActivity.UpdateList replaces. bindView finds the
 * position again from the id, since a re-sort can move the item. Clicks on a row, its status icon
 * or its radio button carry a CursorPos tag from which the item is re-read and reported to
 * MainActivity.setSelectedFridge. The length of the warning window comes from the daysBefore
 * preference, read once when the adapter is built.
 */
package com.brivirel.ifridge;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivirel.incalib.iFunc;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyCustomCursorAdapter extends CursorAdapter {

	private LayoutInflater mInflater;

	private MainActivity main;

	/**
	 * Static, so shared by all instances and kept across rebuilds; -1 means no selection.
	 */
	private static long mSelectedId = -1;
	private static int mSelectedPosition = -1;
	private Drawable ok;
	private Drawable notok;
	private Drawable attn;
	private DateFormat fmt;

	private Boolean flinging = false;
	ViewGroup mViewGroup;
    private int daysBefore;

	private View.OnClickListener listener;

	public MyCustomCursorAdapter(MainActivity main, Cursor c, int flags, ViewGroup viewGroup) {
		super(main, c, flags);
		mViewGroup = viewGroup;

		this.main = main;
		Static st = Static.getInstance(main);
		daysBefore = st.getDaysBefore();

		Resources r = main.getResources();
		ok = r.getDrawable(R.drawable.ic_ok);
		notok = r.getDrawable(R.drawable.ic_not_ok);
		attn = r.getDrawable(R.drawable.ic_attention);

		fmt = android.text.format.DateFormat.getDateFormat(main);
		mInflater = LayoutInflater.from(main);

		listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the CursorPos that bindView attached to the clicked child.
				setSelectedPosition(main, (CursorPos) v.getTag());
				notifyDataSetInvalidated();
			}
		};
	}

	static class CursorPos {
		Cursor c;
		int position;
	}

	public FridgeItem getSelected(CursorPos cp) {
		FridgeItem f = null;
		if (cp != null) {
			// Moves the shared cursor to the tapped row before reading it.
			cp.c.moveToPosition(cp.position);
			f = FridgeDataSource.cursorToFridgeItem(cp.c);
		}
		return f;
	}

	private void setSelectedPosition(MainActivity main, CursorPos selection) {
		FridgeItem f = getSelected(selection);

		mSelectedPosition = selection.position;
		// The tag is always set by bindView, so selection and the item read from it are not null
		// here.
		mSelectedId = f.getId();

		main.setSelectedFridge(f, mSelectedPosition);
	}

	public Boolean getFlinging() {
		return flinging;
	}

	public void setFlinging(Boolean flinging) {
		this.flinging = flinging;
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {
		ViewHolder vh = (ViewHolder) v.getTag();

		FridgeItem curf = FridgeDataSource.cursorToFridgeItem(c);

		final int position = c.getPosition();

		// Matching by id rather than position keeps the right row checked after re-sorting, and
		// updates the stored position to where it now appears.
		if (curf.getId() == mSelectedId) {
			vh.rb.setChecked(true);
			mSelectedPosition = position;
		} else {
			vh.rb.setChecked(false);
		}
		// A new tag per bind, because a reused view would otherwise keep a previous row's
		// position.
		CursorPos cp = new CursorPos();
		cp.c = c;
		cp.position = position;
		vh.rb.setTag(cp);
		vh.status.setTag(cp);
		vh.row.setTag(cp);
		
		if (position == mSelectedPosition && vh.rb.isChecked()) {
			vh.lv.setSelection(mSelectedPosition);
		}

		vh.txtItem.setText(curf.getItem());
		String q = iFunc.ShortFormatDouble(curf.getQuantity());
		vh.txtQuantity.setText(q + " " + curf.getUnit());
		Date expdate = curf.getExpDate();
		vh.txtExpDate.setText(fmt.format(expdate));

		Calendar expcal = Calendar.getInstance();
		Calendar warnstart = Calendar.getInstance();
		Date today = Calendar.getInstance().getTime();
		expcal.setTime(expdate);
		expcal.add(Calendar.DATE, +1);
		warnstart.setTime(expdate);
		// With daysBefore 3 and an expiry on the 20th, warnstart is the 18th, so the icon is ok
		// before the 18th, attention from the 18th through the 20th, and not ok from the 21st.
		warnstart.add(Calendar.DATE, -daysBefore + 1);
		if (today.before(warnstart.getTime())) {
			vh.status.setImageDrawable(ok);
		} else if (today.before(expcal.getTime())) {
			vh.status.setImageDrawable(attn);
		} else {
			vh.status.setImageDrawable(notok);
		}
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {

		View v;
		v = mInflater.inflate(R.layout.custom_row_view, null);
		ViewHolder vh = new ViewHolder();
		// The parent is kept so bindView can scroll it to the selected row.
		vh.lv = (AbsListView) parent;

		vh.row = (LinearLayout) v.findViewById(R.id.listrow);
		vh.status = (ImageView) v.findViewById(R.id.status);
		vh.txtItem = (TextView) v.findViewById(R.id.listitem);
		vh.txtQuantity = (TextView) v.findViewById(R.id.insTextView1);
		vh.txtExpDate = (TextView) v.findViewById(R.id.listexpdate);
		vh.rb = (RadioButton) v.findViewById(R.id.radioButton1);

		vh.row.setOnClickListener(listener);
		vh.status.setOnClickListener(listener);
		vh.rb.setOnClickListener(listener);

		v.setTag(vh);
		return v;
	}

	static class ViewHolder {
		AbsListView lv;
		LinearLayout row;
		ImageView status;
		TextView txtItem;
		TextView txtQuantity;
		TextView txtExpDate;
		RadioButton rb;
	}
}
