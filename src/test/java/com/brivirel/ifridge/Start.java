package com.brivirel.ifridge;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not a test: launches MainActivity as the launcher would, with Robolectric
 * standing in for the phone, and prints what the main screen shows.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		MainActivity main = AppTestBase.start();
		AppTestBase.idle();
		ListView list = (ListView) main.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println(AppTestBase.text(row, R.id.listitem) + " | " + AppTestBase.text(row, R.id.insTextView1) + " | " + AppTestBase.text(row, R.id.listexpdate));
		}
		if (main.findViewById(R.id.imageView1).getVisibility() == View.VISIBLE)
			System.out.println("(no items: the empty view shows)");
		for (int id : new int[] {R.id.addbutton, R.id.editbutton, R.id.removebutton}) {
			Button b = (Button) main.findViewById(id);
			System.out.println("[" + b.getText() + "] " + (b.isEnabled() ? "enabled" : "disabled"));
		}
	}
}
