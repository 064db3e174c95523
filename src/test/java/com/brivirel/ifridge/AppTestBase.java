/*
 * A shared base for the Robolectric tests. Before each test it clears the app's static singletons
 * and the list's selection state through reflection, so a database helper, data source or activity
 * left over from an earlier test is never reused. Its static helpers start MainActivity, store
 * items through the data source, drain the main looper and read the list's rows back as text.
 * Tests can therefore seed data first and then check what the screen shows.
 */
package com.brivirel.ifridge;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Resets the app's process-wide singletons, which outlive one Robolectric test, and stores and
 * reads items as the tests need them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void resetSingletons() {
		// With these fields cleared, the next getInstance call builds a fresh object against the
		// current test's application.
		ReflectionHelpers.setStaticField(FridgeHelper.class, "mInstance", null);
		ReflectionHelpers.setStaticField(FridgeDataSource.class, "mInstance", null);
		ReflectionHelpers.setStaticField(Static.class, "mInstance", null);
		ReflectionHelpers.setStaticField(MainActivity.class, "sActivity", null);
		// -1 for both id and position means no row is selected, so edit and remove start disabled.
		ReflectionHelpers.setStaticField(MyCustomCursorAdapter.class, "mSelectedId", -1L);
		ReflectionHelpers.setStaticField(MyCustomCursorAdapter.class, "mSelectedPosition", -1);
	}

	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Example: day(-3) is the current moment moved back three days, keeping the time of day.
	 */
	static Date day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, fromToday);
		return c.getTime();
	}

	static FridgeItem store(String item, double quantity, String unit, int expiresFromToday) {
		FridgeDataSource ds = FridgeDataSource.getInstance(RuntimeEnvironment.getApplication());
		ds.open();
		FridgeItem f = new FridgeItem();
		f.setItem(item);
		f.setQuantity(quantity);
		f.setUnit(unit);
		f.setInDate(new Date());
		f.setExpDate(day(expiresFromToday));
		return ds.storeFridgeItem(f);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows the list shows, each as "item|quantity unit". */
	static List<String> rows(MainActivity main) {
		// Draining the looper first lets pending list updates post their rows before the children
		// are counted.
		idle();
		ListView list = (ListView) main.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(text(list.getChildAt(i), R.id.listitem) + "|" + text(list.getChildAt(i), R.id.insTextView1));
		return rows;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
