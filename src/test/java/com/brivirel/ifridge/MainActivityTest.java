/*
 * Checks MainActivity's list against items stored before it starts: which items show, their order
 * and status icons, the empty view, row selection, the remove confirmation and the sort menu. The
 * status helper reads the resource id the row's status drawable was created from. The tests
 * therefore compare drawable resource ids, not images.
 */
package com.brivirel.ifridge;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

	private static int status(MainActivity main, int row) {
		ListView list = (ListView) main.findViewById(R.id.list);
		ImageView status = (ImageView) list.getChildAt(row).findViewById(R.id.status);
		return shadowOf(status.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void storedItemShowsAsRow() {
		store("Milk", 2.0, "l", 5);
		MainActivity main = start();
		// A quantity of 2.0 is shown without its zero fraction, as "2".
		assertEquals(Arrays.asList("Milk|2 l"), rows(main));
	}

	@Test
	public void listKeepsRecentItemsSortedByExpiryWithTheirStatus() {
		store("Ham", 1.5, "kg", 5);
		store("Eggs", 6, "pcs", -4);
		store("Butter", 1, "pack", 2);
		store("Yoghurt", 1, "cup", -3);
		store("Cheese", 1, "kg", 1);
		// Expiries are 5, -4, 2, -3 and 1 days from today. Eggs at -4 drops out, and the rest sort
		// by ascending expiry. Yoghurt, already expired, gets the not-ok icon, Cheese and Butter
		// at 1 and 2 days get attention, and Ham at 5 gets ok.
		MainActivity main = start();
		// expired more than daysAfter (3) days ago: hidden
		assertEquals(Arrays.asList("Yoghurt|1 cup", "Cheese|1 kg", "Butter|1 pack", "Ham|1.5 kg"), rows(main));
		assertEquals(R.drawable.ic_not_ok, status(main, 0));
		// attention from daysBefore-1 (2) days before expiry
		assertEquals(R.drawable.ic_attention, status(main, 1));
		assertEquals(R.drawable.ic_attention, status(main, 2));
		assertEquals(R.drawable.ic_ok, status(main, 3));
		// imageView1 is the empty view, hidden while the list has rows.
		assertEquals(View.GONE, main.findViewById(R.id.imageView1).getVisibility());
	}

	@Test
	public void emptyListShowsTheEmptyView() {
		MainActivity main = start();
		assertEquals(View.VISIBLE, main.findViewById(R.id.imageView1).getVisibility());
		// With no items the roles swap: the empty image shows and the list is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.list).getVisibility());
	}

	@Test
	public void selectingARowEnablesEditAndRemove() {
		store("Milk", 1, "l", 5);
		MainActivity main = start();
		idle();
		View edit = main.findViewById(R.id.editbutton);
		assertFalse(edit.isEnabled());
		ListView list = (ListView) main.findViewById(R.id.list);
		// Clicking the row's radio button is one way to select the row; the next test clicks the
		// row itself.
		list.getChildAt(0).findViewById(R.id.radioButton1).performClick();
		assertTrue(edit.isEnabled());
		assertTrue(main.findViewById(R.id.removebutton).isEnabled());
	}

	@Test
	public void removeAsksAndOnlyYesDeletes() {
		store("Milk", 1, "l", 5);
		store("Jam", 1, "jar", 6);
		MainActivity main = start();
		idle();
		ListView list = (ListView) main.findViewById(R.id.list);
		// Selects the first row, Milk, so the remove button acts on it.
		list.getChildAt(0).findViewById(R.id.listrow).performClick();

		main.findViewById(R.id.removebutton).performClick();
		// Answering no must keep both rows. After yes, Milk is gone and the selection is cleared,
		// so remove is disabled again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(Arrays.asList("Milk|1 l", "Jam|1 jar"), rows(main));

		main.findViewById(R.id.removebutton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("Jam|1 jar"), rows(main));
		assertFalse(main.findViewById(R.id.removebutton).isEnabled());
	}

	@Test
	public void menuSortsByNameDateAndReverse() {
		// Expiries are 3, 5 and 1 days ahead.
		store("banana", 1, "kg", 3);
		store("Apple", 1, "kg", 5);
		store("cherry", 1, "kg", 1);
		MainActivity main = start();
		shadowOf(main).clickMenuItem(R.id.alpha_order);
		assertEquals(Arrays.asList("Apple|1 kg", "banana|1 kg", "cherry|1 kg"), rows(main));
		shadowOf(main).clickMenuItem(R.id.reverse_order);
		assertEquals(Arrays.asList("cherry|1 kg", "banana|1 kg", "Apple|1 kg"), rows(main));
		// The reverse flag stays set when switching to date order, so expiries 5, 3 and 1 come
		// latest first, which happens to match the alphabetical order.
		shadowOf(main).clickMenuItem(R.id.date_order);
		assertEquals(Arrays.asList("Apple|1 kg", "banana|1 kg", "cherry|1 kg"), rows(main));
	}
}
