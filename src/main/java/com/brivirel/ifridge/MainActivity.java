/*
 * Shows the stored fridge items in a list or grid, lets the user pick one, and opens
 * InsertActivity to add or edit an item or asks before deleting the picked one. UpdateList builds
 * a new MyCustomCursorAdapter over a fresh cursor whenever the sort order, the data or the
 * lifecycle changes. The adapter reports a tapped row back through setSelectedFridge, which also
 * enables or disables the edit and delete buttons. The data source is opened in onCreate and
 * onResume and closed in onPause, so list refreshes run between those calls. A static reference
 * lets other code reach the running activity through getInstance.
 */
package com.brivirel.ifridge;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.brivirel.incalib.iFunc;

import java.util.Calendar;

/**
 * Serves as click listener for the three buttons, as positive-button listener of the delete
 * dialog, and as item-click listener of the list, whose handler does nothing because selection
 * comes from the adapter's own row listeners.
 */
public class MainActivity extends AppCompatActivity implements
		View.OnClickListener, DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns the live activity or
	 * null.
	 */
	private static MainActivity sActivity = null;

	private Button insbtn;
	private Button editbtn;
	private Button delbtn;
	private BaseAdapter badapter = null;
	private FridgeDataSource datasrc;
	private AbsListView lv = null;

	/**
	 * Column name passed to getAllFridgeItemsCursor, either "expdate" or "item" as set from the
	 * menu; orderDesc flips the direction.
	 */
	private String orderBy = "expdate";
	private boolean orderDesc = false;
	/**
	 * Null with selectedPosition -1 when nothing is picked; both are set only through
	 * setSelectedFridge.
	 */
	private FridgeItem selectedFridge;
	private int selectedPosition;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		
		sActivity = this;

		// handles to elements in the UI
		insbtn = (Button) findViewById(R.id.addbutton);
		editbtn = (Button) findViewById(R.id.editbutton);
		delbtn = (Button) findViewById(R.id.removebutton);
		lv = (AbsListView) findViewById(R.id.list);
		lv.setEmptyView(findViewById(R.id.imageView1));
		lv.setOnItemClickListener(this);

		// create the datasource and update the listview
		try {
			// A failure here is only printed, so the list stays unfilled.
			datasrc = FridgeDataSource.getInstance(this);
			datasrc.open();
			UpdateList(lv);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// A null transformation shows the button caption exactly as written instead of
		// upper-cased.
		insbtn.setTransformationMethod(null);
		insbtn.setOnClickListener(this);

		// Nothing can be selected yet in a new activity, so edit and delete start disabled.
		boolean selected = (selectedFridge != null);
		editbtn.setTransformationMethod(null);
		editbtn.setEnabled(selected);
		editbtn.setOnClickListener(this);

		delbtn.setTransformationMethod(null);
		delbtn.setEnabled(selected);
		delbtn.setOnClickListener(this);

		// handle the settings
		Static.handlePreferences(this);

		iFunc.FixOverflowMenu(this);

		// prepare icon in Action Bar if appropriate
		iFunc.prepActionBar(this, R.drawable.ic_launcher);

		// enable receivers
		enableReceivers(this);
		
	}

	/**
	 * Turns on both notification receivers at every launch; DONT_KILL_APP keeps the running
	 * process alive while the component state changes.
	 */
	private void enableReceivers(Context cxt) {
		PackageManager pm = cxt.getPackageManager();
		ComponentName rec1 = new ComponentName(cxt, NotificationPublisher.class);
        ComponentName rec2 = new ComponentName(cxt, NotificationPublisherBoot.class);
        pm.setComponentEnabledSetting(rec1,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(rec2,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        
	}

    @Override
    public void onClick(View v) {
        // Delete asks first; "yes" calls onClick(DialogInterface, int), while "no" has no listener
        // and only closes the dialog.
        if(v == delbtn) {
        	if (selectedFridge != null) {
 				new AlertDialog.Builder(MainActivity.this)
            .setMessage(R.string.confirm_deletion)
            .setTitle(R.string.attention)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(R.string.yes, this)
            .setNegativeButton(R.string.no, null)
            .create()
            .show();
				}
        } else {
        	// Any other button opens InsertActivity; the add button sends no extras.
        	Intent myIntent = new Intent(MainActivity.this, InsertActivity.class);
        	// Edit passes every field of the selected item and splits the expiry into year,
        	// zero-based Calendar month and day of month.
        	if (v == editbtn)  {
        		myIntent.putExtra("ID", selectedFridge.getId());
				myIntent.putExtra("ITEM", selectedFridge.getItem());
				myIntent.putExtra("QUANTITY", selectedFridge.getQuantity());
				myIntent.putExtra("UNIT", selectedFridge.getUnit());
    			Calendar c = Calendar.getInstance();
    			iFunc.setDateOnly(c, selectedFridge.getExpDate());
				myIntent.putExtra("EXPYEAR", c.get(Calendar.YEAR));
				myIntent.putExtra("EXPMONTH", c.get(Calendar.MONTH));
				myIntent.putExtra("EXPDAY", c.get(Calendar.DAY_OF_MONTH));
        	}
        	startActivity(myIntent);
        }
    }

	public static MainActivity getInstance() {
		return sActivity;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// The cast throws when the layout supplies a plain list instead of a GridView; the
			// empty catch then leaves the layout unchanged.
			GridView gv = (GridView) lv;
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				gv.setNumColumns(1);
			} else {
				gv.setNumColumns(GridView.AUTO_FIT);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Passes a cutoff of today's midnight minus getDaysAfter days along with the sort settings;
	 * with getDaysAfter 3 on the 10th, the cutoff is the 7th at 00:00.
	 */
	private void UpdateList(AbsListView lv) {

		lv.setSelection(-1);

		Calendar cal = Calendar.getInstance();
		// remove time information
		iFunc.clearTime(cal);
		cal.add(Calendar.DAY_OF_MONTH, -Static.getInstance(this).getDaysAfter());

		// Closes the previous adapter's cursor before a new one replaces it.
		if (badapter != null)
			((MyCustomCursorAdapter) badapter).changeCursor(null);
		badapter = new MyCustomCursorAdapter(this, datasrc.getAllFridgeItemsCursor(
				orderBy, orderDesc, cal.getTime()), 0, lv);

		// populate listview with items
		lv.setAdapter(badapter);
		badapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		// Reopens the source closed in onPause and reloads, so changes made in InsertActivity
		// appear on return.
		datasrc.open();
		UpdateList(lv);
		super.onResume();
	}

	@Override
	protected void onPause() {
		datasrc.close();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (badapter != null)
			((MyCustomCursorAdapter) badapter).changeCursor(null);
		// Clears the static reference only while it still points here, so a newer instance created
		// earlier is not lost.
		if (sActivity == this)
			sActivity = null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		boolean b = true;
		// The first switch updates the sort state; the second refreshes the list for the three
		// sort items, opens settings, or defers to the superclass.
		switch (item.getItemId()) {
		case R.id.alpha_order:
			item.setChecked(true);
			orderBy = "item";
			break;
		case R.id.date_order:
			item.setChecked(true);
			orderBy = "expdate";
			break;
		case R.id.reverse_order:
			orderDesc = !orderDesc;
		}
		switch (item.getItemId()) {
		case R.id.action_settings:
			Static.showSettings(this);
			break;
		case R.id.alpha_order:
		case R.id.date_order:
		case R.id.reverse_order:
			UpdateList(lv);
			break;
		default:
			b = super.onOptionsItemSelected(item);
		}
		return b;
	}

	public FridgeDataSource getDataSource() {
		return datasrc;
	}

	/**
	 * Called by the adapters on a tap and by the delete handler with null, which disables edit and
	 * delete.
	 */
	void setSelectedFridge(FridgeItem f, int selectedPosition) {
		selectedFridge = f;
		this.selectedPosition = selectedPosition;
		editbtn.setEnabled(f != null);
		delbtn.setEnabled(f != null);
	}

	int getSelectedPosition() {
		return selectedPosition;
	}
	
	/**
	 * Runs only for the positive button, the single listener registered on the delete dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Deletes whatever is selected when the dialog button is pressed, then clears the
		// selection.
		datasrc.deleteFridgeItem(selectedFridge);
		setSelectedFridge(null, -1);
		UpdateList(lv);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent  data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A return from the settings screen, so preferences are applied again.
    	if (requestCode == Static.SETTINGS_REQUEST) {
    		Static.handlePreferences(this);
    	}
    }

}
