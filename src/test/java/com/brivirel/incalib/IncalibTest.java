/*
 * Exercises iFunc's static helpers on plain activities: a message box, fragment replacement with a
 * back stack, the device id fallback, soft keyboard show and hide, a timed wake lock, short number
 * formatting and the license check on data that does not match. Each test builds its own activity,
 * so the tests share no state.
 */
package com.brivirel.incalib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * incalib's public calls that its callers use beside the app's own.
 */
@RunWith(RobolectricTestRunner.class)
public class IncalibTest {

	@Test
	public void msgBoxOKShowsTheTextsWithAnOkButton() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Passes string resource ids rather than text; the dialog resolves them against the app's
		// resources.
		iFunc.MsgBoxOK(act, com.brivirel.ifridge.R.string.attention, com.brivirel.ifridge.R.string.confirm_deletion);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("Attention", shadowOf(d).getTitle().toString());
		assertEquals("Delete the selected item?", shadowOf(d).getMessage().toString());
		assertEquals("OK", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void showFragmentReplacesTheTargetAndCanBeTakenBack() {
		FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment f = new Fragment();
		iFunc.ShowFragment(act, f, android.R.id.content);
		// Fragment transactions commit asynchronously; executing the pending ones makes the
		// fragment findable at once.
		act.getSupportFragmentManager().executePendingTransactions();
		assertSame(f, act.getSupportFragmentManager().findFragmentById(android.R.id.content));
		// Popping succeeds only because ShowFragment added the replacement to the back stack, and
		// it leaves the container empty.
		assertTrue(act.getSupportFragmentManager().popBackStackImmediate());
		assertNull(act.getSupportFragmentManager().findFragmentById(android.R.id.content));
	}

	@Test
	public void getSerialOrDeviceIdFallsBackToTheAndroidId() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Sets ANDROID_ID to a known value; the test expects getSerialOrDeviceId to return exactly
		// that value.
		Settings.Secure.putString(act.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", iFunc.getSerialOrDeviceId(act));
	}

	@Test
	public void hideSoftKeyboardHidesWhatShowSoftKeyboardShowed() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		EditText e = new EditText(act);
		act.setContentView(e);
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The shadow InputMethodManager records show and hide requests, so visibility can be
		// asserted without a real keyboard.
		iFunc.showSoftKeyboard(e);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		iFunc.hideSoftKeyboard(e);
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void unlockDeviceHoldsAWakeLockForAWhileOnly() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		iFunc.unlockDevice(act);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertEquals("MyWakeLock", shadowOf(lock).getTag());
		// Advancing the main looper by one minute runs the delayed release, so the lock must no
		// longer be held.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertFalse(lock.isHeld());
	}

	@Test
	public void shortFormatDoubleDropsOnlyAZeroFraction() {
		// 2.0 loses its zero fraction, while 2.05 keeps both decimals.
		assertEquals("2", iFunc.ShortFormatDouble(2.0));
		assertEquals("2.05", iFunc.ShortFormatDouble(2.05));
	}

	@Test
	public void getLicenseDataRefusesDataWhoseHashDoesNotMatch() {
		// Builds a 100-character hex string from two repeated fillers, 30 pairs and then 20 pairs,
		// for which GetLicenseData must return null.
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < 30; i++)
			hex.append("41");
		for (int i = 0; i < 20; i++)
			hex.append("00");
		assertNull(iFunc.GetLicenseData("device", hex.toString()));
	}
}
