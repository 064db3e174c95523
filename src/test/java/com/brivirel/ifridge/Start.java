package com.brivirel.ifridge;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, not a test: launches MainActivity as the launcher would, with Robolectric
 * standing in for the phone, and prints what the main screen shows.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println(text(row, R.id.listitem) + " | " + text(row, R.id.insTextView1) + " | " + text(row, R.id.listexpdate));
		}
		if (main.findViewById(R.id.imageView1).getVisibility() == View.VISIBLE)
			System.out.println("(no items: the empty view shows)");
		for (int id : new int[] {R.id.addbutton, R.id.editbutton, R.id.removebutton}) {
			Button b = (Button) main.findViewById(id);
			System.out.println("[" + b.getText() + "] " + (b.isEnabled() ? "enabled" : "disabled"));
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
