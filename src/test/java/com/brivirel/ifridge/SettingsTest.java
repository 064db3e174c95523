/*
 * Drives the settings screen that MainActivity opens. It checks the default summaries and changes
 * days after and the notify time through their dialogs. It then checks that MainActivity, once
 * resumed, applies them to the list and the alarm. A second test checks that an empty days-after
 * string does not replace the value already loaded.
 */
package com.brivirel.ifridge;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TimePicker;

import com.brivirel.incalib.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

	/**
	 * Depth-first search for the first TimePicker in a view tree, returning null if there is none.
	 * The time dialog's picker sits nested inside its layout.
	 */
	private static TimePicker picker(View v) {
		if (v instanceof TimePicker)
			return (TimePicker) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TimePicker p = picker(((ViewGroup) v).getChildAt(i));
			if (p != null)
				return p;
		}
		return null;
	}

	@Test
	public void settingsShowKeepAndApplyTheirValues() {
		store("Old", 1, "kg", -5);
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		// Old expired 5 days ago, more than the default 3 days after, so the list starts empty.
		assertEquals(Arrays.asList(), rows(main));

		shadowOf(main).clickMenuItem(R.id.action_settings);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Static.SETTINGS_REQUEST, started.requestCode);
		// Pausing MainActivity now means the later resume runs its reload, as returning from
		// settings would.
		mc.pause();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
		assertEquals("Settings", settings.getTitle().toString());
		PreferenceFragment fragment = null;
		for (Fragment f : settings.getFragmentManager().getFragments())
			if (f instanceof PreferenceFragment)
				fragment = (PreferenceFragment) f;
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		// Defaults shown: 3 days before and a 9:00 notify time.
		assertEquals("3", fragment.findPreference(Static.DAYSBEFORE).getSummary());
		assertEquals("9:00", fragment.findPreference(Static.NOTIFYTIME).getSummary().toString());

		// days after, then the time, as a user sets them in their dialogs
		list.performItemClick(null, 1, 1);
		EditTextPreference daysAfter = (EditTextPreference) fragment.findPreference("com.brivirel.ifridge.daysAfter");
		daysAfter.getEditText().setText("10");
		((AlertDialog) daysAfter.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("10", daysAfter.getSummary());
		list.performItemClick(null, 2, 2);
		Dialog time = ShadowDialog.getLatestDialog();
		TimePicker picker = picker(time.getWindow().getDecorView());
		picker.setHour(7);
		picker.setMinute(30);
		((AlertDialog) time).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		settings.finish();

		// A cancelled result, as when settings is left with back. With days after now 10, Old at
		// -5 shows again, and the next alarm falls at 7:30.
		shadowOf(main).receiveResult(started.intent, android.app.Activity.RESULT_CANCELED, null);
		mc.resume();
		assertEquals(Arrays.asList("Old|1 kg"), rows(main));
		AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(shadowOf(am).getNextScheduledAlarm().getTriggerAtMs());
		assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, next.get(Calendar.MINUTE));
	}

	@Test
	public void anEmptyDaysAfterKeepsTheLastValidValue() {
		Context c = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the loadPreferences call on the next line reads the new
		// value.
		c.getSharedPreferences(Static.SETTINGS, Context.MODE_PRIVATE).edit().putString("com.brivirel.ifridge.daysAfter", "10").commit();
		Static.loadPreferences(c);
		c.getSharedPreferences(Static.SETTINGS, Context.MODE_PRIVATE).edit().putString("com.brivirel.ifridge.daysAfter", "").commit();
		Static.loadPreferences(c);
		// Worked case: "10" is loaded, then "" is loaded, and the value stays 10.
		assertEquals(10, Static.getInstance(c).getDaysAfter());
	}
}
