/*
 * Drives InsertActivity as a user would. It opens the activity from MainActivity's add or edit
 * button, types into the item, quantity and unit fields and presses OK. Then it checks what the
 * data source stored and what the form shows. The tests cover adding, rejecting each invalid
 * field, editing an existing item, editing after the singletons were reset as on process death,
 * and the question asked before leaving with unsaved changes.
 */
package com.brivirel.ifridge;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InsertActivityTest extends AppTestBase {

	/**
	 * Takes the intent that the button click queued on MainActivity instead of launching it, so
	 * any extras the button sets reach the InsertActivity built here.
	 */
	private InsertActivity open(MainActivity main, int button) {
		main.findViewById(button).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(InsertActivity.class, i).setup().get();
	}

	private static void fill(InsertActivity ins, String item, String quantity, String unit) {
		((EditText) ins.findViewById(R.id.edititem)).setText(item);
		((EditText) ins.findViewById(R.id.editquantity)).setText(quantity);
		((EditText) ins.findViewById(R.id.editunit)).setText(unit);
		// Every call submits through the OK menu item, the same save path a user takes.
		shadowOf(ins).clickMenuItem(R.id.action_ok);
	}

	private static List<FridgeItem> stored() {
		return FridgeDataSource.getInstance(RuntimeEnvironment.getApplication()).getAllFridgeItems("item", false);
	}

	/**
	 * Compares at day precision, since the stored expiry and the picker's date can differ in time
	 * of day.
	 */
	private static String date(java.util.Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	@Test
	public void addStoresTheItemClearsTheFormAndOffersItForCompletion() {
		MainActivity main = start();
		InsertActivity ins = open(main, R.id.addbutton);
		Calendar exp = Calendar.getInstance();
		exp.add(Calendar.DATE, 4);
		((DatePicker) ins.findViewById(R.id.editexpdate)).updateDate(exp.get(Calendar.YEAR), exp.get(Calendar.MONTH), exp.get(Calendar.DAY_OF_MONTH));
		// The padded " Milk " is expected back trimmed as "Milk", and "2.50" is expected to be
		// stored as 2.5.
		fill(ins, " Milk ", "2.50", "l");

		List<FridgeItem> items = stored();
		assertEquals(1, items.size());
		assertEquals("Milk", items.get(0).getItem());
		assertEquals(2.5, items.get(0).getQuantity(), 0);
		assertEquals("l", items.get(0).getUnit());
		assertEquals(date(exp.getTime()), date(items.get(0).getExpDate()));
		AutoCompleteTextView item = (AutoCompleteTextView) ins.findViewById(R.id.edititem);
		AutoCompleteTextView unit = (AutoCompleteTextView) ins.findViewById(R.id.editunit);
		assertEquals("", item.getText().toString());
		assertEquals("", ((EditText) ins.findViewById(R.id.editquantity)).getText().toString());
		// After the save, the stored name and unit are the first suggestions of their autocomplete
		// adapters.
		assertEquals("Milk", item.getAdapter().getItem(0));
		assertEquals("l", unit.getAdapter().getItem(0));
		assertFalse(ins.isFinishing());
	}

	@Test
	public void eachInvalidFieldStoresNothingAndTakesTheFocus() {
		MainActivity main = start();
		InsertActivity ins = open(main, R.id.addbutton);
		EditText quantity = (EditText) ins.findViewById(R.id.editquantity);

		// Each fill leaves one field invalid: a blank item, then a negative quantity, an
		// unparseable quantity and an empty unit. Each time that field must take the focus. The
		// unparseable "abc" is also expected to be cleared.
		fill(ins, "  ", "2", "l");
		assertTrue(ins.findViewById(R.id.edititem).isFocused());
		fill(ins, "Milk", "-1", "l");
		assertTrue(quantity.isFocused());
		fill(ins, "Milk", "abc", "l");
		assertTrue(quantity.isFocused());
		assertEquals("", quantity.getText().toString());
		fill(ins, "Milk", "2", "");
		assertTrue(ins.findViewById(R.id.editunit).isFocused());
		assertTrue(stored().isEmpty());
	}

	@Test
	public void editUpdatesTheSameItemAndReturnsToTheList() {
		FridgeItem milk = store("Milk", 1, "l", 5);
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		idle();
		((ListView) main.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.status).performClick();
		InsertActivity ins = open(main, R.id.editbutton);

		assertEquals("Milk", ((EditText) ins.findViewById(R.id.edititem)).getText().toString());
		assertEquals("1", ((EditText) ins.findViewById(R.id.editquantity)).getText().toString());
		DatePicker dp = (DatePicker) ins.findViewById(R.id.editexpdate);
		Calendar exp = Calendar.getInstance();
		exp.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
		assertEquals(date(milk.getExpDate()), date(exp.getTime()));

		fill(ins, "Milk", "3", "l");
		assertTrue(ins.isFinishing());
		// Pausing and resuming MainActivity reloads its list, so the row shows the new quantity.
		// The unchanged id shows the save updated the row rather than inserting one.
		mc.pause().resume();
		assertEquals(Arrays.asList("Milk|3 l"), rows(main));
		assertEquals(milk.getId(), stored().get(0).getId());
	}

	@Test
	public void editRestoredAloneAfterTheProcessDiedStillSaves() {
		store("Milk", 1, "l", 5);
		MainActivity main = start();
		idle();
		((ListView) main.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.status).performClick();
		main.findViewById(R.id.editbutton).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		// Resetting the singletons between capturing the intent and building InsertActivity mimics
		// a new process. The activity must then save using the intent alone, with no live
		// MainActivity or cached data source.
		resetSingletons();
		InsertActivity ins = Robolectric.buildActivity(InsertActivity.class, i).setup().get();
		fill(ins, "Milk", "3", "l");
		assertTrue(ins.isFinishing());
		assertEquals(3, stored().get(0).getQuantity(), 0);
	}

	@Test
	public void leavingAsksOnlyWhenThereAreUnsavedChanges() {
		// Built without an intent, as for adding. Leaving an untouched form through Up must finish
		// at once with no dialog.
		InsertActivity clean = Robolectric.buildActivity(InsertActivity.class).setup().get();
		shadowOf(clean).clickMenuItem(android.R.id.home);
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(clean.isFinishing());

		InsertActivity ins = Robolectric.buildActivity(InsertActivity.class).setup().get();
		((EditText) ins.findViewById(R.id.edititem)).setText("Milk");
		ins.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative answer keeps the activity open and the positive one finishes it. idle lets
		// the dialog's click handling run before the check.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(ins.isFinishing());
		ins.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ins.isFinishing());
	}
}
