/*
 * Stores items that expire 0 to 3 days from today. getExpiring with 1 returns only today's item
 * and with 3 only the item due in two days. With 6 the day checked is past every stored item, so
 * the result is null.
 */
package com.brivirel.ifridge;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

public class FridgeDataSourceTest extends AppTestBase {

	@Test
	public void getExpiringChecksTheDayDaysBeforeMinusOneAhead() {
		for (int d = 0; d <= 3; d++)
			store("in" + d, 1, "kg", d);
		FridgeDataSource ds = FridgeDataSource.getInstance(RuntimeEnvironment.getApplication());
		assertArrayEquals(new String[] {"in0 1 kg"}, ds.getExpiring(null, 1));
		assertArrayEquals(new String[] {"in2 1 kg"}, ds.getExpiring(null, 3));
		assertNull(ds.getExpiring(null, 6));
	}
}
