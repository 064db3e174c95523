/*
 * Screen for adding a fridge item, or editing one when the "ID" extra is 0 or more, in which case
 * the other extras prefill the fields. Typing or changing the date sets dirty, and leaving then
 * asks for confirmation. The OK action validates the form, stores it through FridgeDataSource,
 * then closes in edit mode or clears the form in add mode. startActions opens the database on
 * create and resume and refills the autocomplete suggestions from stored names and units; onPause
 * closes it.
 */
package com.brivirel.ifridge;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.brivirel.incalib.iFunc;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class InsertActivity extends AppCompatActivity implements TextWatcher, DatePicker.OnDateChangedListener {
	FridgeDataSource datasrc;
	Calendar cal;
	AutoCompleteTextView item;
	EditText quantity;
	AutoCompleteTextView unit;
	DatePicker expdate;
	boolean isEdit;
	long edited_id;
	AlertDialog alert;
	Button okbtn;

	/**
	 * Set by any text or date change and cleared after programmatic fills; DoBack reads it to
	 * decide whether to ask first.
	 */
	boolean dirty = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insert);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		cal = Calendar.getInstance();
		
		item = (AutoCompleteTextView) findViewById(R.id.edititem);
		quantity = (EditText) findViewById(R.id.editquantity);
		unit = (AutoCompleteTextView) findViewById(R.id.editunit);
		expdate = (DatePicker) findViewById(R.id.editexpdate);
		item.addTextChangedListener(this);
		quantity.addTextChangedListener(this);
		unit.addTextChangedListener(this);
		expdate.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), this);
	
		Intent i = getIntent();
		this.edited_id = i.getLongExtra("ID", -1);
		this.isEdit = this.edited_id >=0;
		if(isEdit){
			InitFields(i);
		}else{
			ClearFields();
		}
		// The setText calls above fire onTextChanged and mark the form dirty, so the flag is reset
		// only after the fields are filled.
		dirty = false;
		// Must be assigned before startActions, which opens it.
		datasrc = FridgeDataSource.getInstance(this);
		startActions();
	}

	private void ClearFields(){
		item.setText("");
		quantity.setText("");
		unit.setText("");
		// Resets to the date captured in onCreate, not to the current moment.
		expdate.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}
	
	private void InitFields(Intent i){
		item.setText(i.getStringExtra("ITEM"));
		quantity.setText(iFunc.ShortFormatDouble(i.getDoubleExtra("QUANTITY", 0)));
		unit.setText(i.getStringExtra("UNIT"));
		Calendar c = Calendar.getInstance();
		int y = i.getIntExtra("EXPYEAR", c.get(Calendar.YEAR));
		// Months are zero-based like Calendar.MONTH; any missing date part defaults to today's.
		int m = i.getIntExtra("EXPMONTH", c.get(Calendar.MONTH));
		int d = i.getIntExtra("EXPDAY", c.get(Calendar.DAY_OF_MONTH));
		expdate.init(y, m, d, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the database that onPause closed.
		startActions();
	}
	
	private void startActions() {
		datasrc.open();
		UpdateLists();
		focusItem();
	}
	
	private void focusItem()
	{
		item.clearFocus();
		iFunc.showSoftKeyboard(this.item);
	}

	@Override
	protected void onPause() {
		datasrc.close();
		super.onPause();
	}
	
	private void UpdateLists(){
		List<String> items = datasrc.getItems();
	    List<String> units = datasrc.getUnits();
		
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items); 
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, units);

		item.setAdapter(adapter1);
		unit.setAdapter(adapter2);

	 	adapter1.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.insert, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			Static.showSettings(this);
		} else if (id == R.id.action_ok) {
			doClick();
		} else if (id == android.R.id.home) {
			DoBack();
		} else {
			retval = super.onOptionsItemSelected(item);
		}
		return retval;
	}

	@Override
	public void onBackPressed() {
		DoBack();
	}

	private void DoBack(){
		// The Yes handler calls the superclass onBackPressed directly, because this class's
		// override would run DoBack again and reopen the dialog. No just dismisses the dialog.
		if (dirty){	
			(new AlertDialog.Builder(this)
				.setMessage(R.string.confirmation_message)
				.setTitle(R.string.attention)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which){
						InsertActivity.super.onBackPressed();
					}
				})
				.setNegativeButton(R.string.no, null))
				.create().show();
		}else{
			super.onBackPressed();
		}

	}


	
	private void doClick(){
		FridgeItem f = ValidateAndPrepareFridge();
		if (f != null){
			datasrc.storeFridgeItem(f);
			if (isEdit)	{
				// Cleared before DoBack so that leaving after a save skips the confirmation.
				this.dirty = false;
				MainActivity main = MainActivity.getInstance(); 
				// Null when this screen was restored alone after the process died; the list
				// is created again when the user goes back.
				if (main != null)
					main.setSelectedFridge(f, main.getSelectedPosition());
				this.DoBack();
			}else{
				this.ClearFields();
				this.UpdateLists();
				// Reset after ClearFields, whose setText calls mark the form dirty. UpdateLists
				// lets a newly saved name or unit appear among the suggestions.
				this.dirty = false;
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void makeEvent(FridgeItem f){
		
		Resources r = getResources();
		Calendar cal = Calendar.getInstance(); 
		Date expdate = f.getExpDate();
		iFunc.setDateOnly(cal, expdate);
		// Adds 11 hours to whatever iFunc.setDateOnly left in cal, and the result becomes the
		// event start time.
		cal.add(Calendar.HOUR_OF_DAY,11);
			
		Intent intent = new Intent(Intent.ACTION_INSERT);
		
		// CalendarContract exists from API 14; below that the intent relies on the MIME type
		// alone.
		if (Build.VERSION.SDK_INT >= 14)	
			intent.setData(CalendarContract.Events.CONTENT_URI);

		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("title", r.getString(R.string.expdate_long) + f.getItem());
		intent.putExtra("description", DateFormat.getDateFormat(this).format(expdate));
		intent.putExtra("beginTime", cal.getTimeInMillis());
		
		startActivity(intent);
	}
	
	/**
	 * Checks item, then quantity, then unit, stopping at the first bad field and focusing it;
	 * returns null if any check fails. Trimmed text is written back into each field, which also
	 * marks the form dirty.
	 */
	private FridgeItem ValidateAndPrepareFridge(){
		boolean b = true;
		String s;
		double d = 0;
		
		expdate.requestFocus();
		
		FridgeItem f = new FridgeItem();
		if (isEdit)
			f.setId(this.edited_id);
		s = item.getText().toString().trim();
		item.setText(s);
		if (s.length() == 0){
			b=false;
			item.requestFocus();
		}else{
			f.setItem(s);
			
			s = quantity.getText().toString().trim();
			try {
				d = Double.parseDouble(s);
				// Quantity must parse and be above zero: "0" fails but is rewritten in short form,
				// while "abc" empties the field.
				if (d <= 0)
					b = false;
				quantity.setText(iFunc.ShortFormatDouble(d));
			} catch (NumberFormatException e) {
				quantity.setText("");
				b = false;
			}
			if (!b)
				quantity.requestFocus();
			else{
				f.setQuantity(d);
				s = unit.getText().toString().trim();
				unit.setText(s);
				if (s.length() == 0){
					b = false;
					unit.requestFocus();
				}else{
					f.setUnit(s);
					Calendar expcal = Calendar.getInstance();
					// Only the date comes from the picker; the time of day stays at now, and
					// storage keeps only yyyy-MM-dd.
					expcal.set(expdate.getYear(), expdate.getMonth(), expdate.getDayOfMonth());
					f.setExpDate(expcal.getTime());
			    	
					// The check-in date is set to the moment of saving, in edit mode as well.
					f.setInDate(Calendar.getInstance().getTime());
				}
			}
		}
		
		return b ? f : null;		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		this.dirty = true;
	}

	@Override
	public void afterTextChanged(Editable s) { }

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		view.requestFocus();
		this.dirty = true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// returning from the settings screen
		if (requestCode == Static.SETTINGS_REQUEST)
			Static.handlePreferences(this);
	}
}
