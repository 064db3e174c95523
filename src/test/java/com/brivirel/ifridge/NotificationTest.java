/*
 * Checks the expiry notifications end to end. A broadcast from the alarm or from boot starts
 * NotificationService, which the helpers then run by hand. The tests inspect the shadow
 * notification and alarm managers afterwards. Notification 1 lists what expires today,
 * notification 2 what expires soon, and each run sets the next daily alarm.
 */
package com.brivirel.ifridge;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Runs the service that the last broadcast started, as its IntentService thread would. */
	private void runStartedService() {
		// idle lets the broadcast reach its receiver, so the service start it makes is recorded.
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		// onHandleIntent runs on the test thread, so the notifications and the next alarm exist
		// when it returns.
		Robolectric.buildService(NotificationService.class, started).create().get().onHandleIntent(started);
	}

	/** Fires the daily alarm that is set now and clears it, so that a new one can be seen. */
	private void fireAlarm() throws Exception {
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		am.cancel(alarm.operation);
		// Sending the alarm's PendingIntent delivers its broadcast at once, without waiting for
		// the trigger time.
		alarm.operation.send();
		runStartedService();
	}

	private static String[] lines(Notification n) {
		// Expects the notification to carry text lines; each CharSequence is turned into a String
		// for assertArrayEquals.
		CharSequence[] cs = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		String[] s = new String[cs.length];
		for (int i = 0; i < cs.length; i++)
			s[i] = cs[i].toString();
		return s;
	}

	@Test
	public void dailyCheckNotifiesTodaysAndSoonExpiringItemsAndSetsTheNextAlarm() throws Exception {
		// Today's lines come out by name, Bread before Milk. The soon list holds only Ham at 2
		// days; Jam at 3 days is not included.
		store("Milk", 1, "l", 0);
		store("Bread", 2, "pcs", 0);
		store("Ham", 0.5, "kg", 2);
		store("Jam", 1, "jar", 3);
		start();
		fireAlarm();

		Notification today = shadowOf(nm).getNotification(1);
		assertArrayEquals(new String[] {"Bread 2 pcs", "Milk 1 l"}, lines(today));
		// Tapping today's notification opens MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(today.contentIntent).getSavedIntent().getComponent().getClassName());
		assertArrayEquals(new String[] {"Ham 0.5 kg"}, lines(shadowOf(nm).getNotification(2)));
		assertNotNull(shadowOf(am).getNextScheduledAlarm());
	}

	@Test
	public void todaysNotificationSaysWhenNothingExpiresAndSummarisesBeyondFive() throws Exception {
		start();
		fireAlarm();
		assertArrayEquals(new String[] {"Nothing expires today"}, lines(shadowOf(nm).getNotification(1)));
		// When nothing is expiring soon, the second notification is not posted at all.
		assertNull(shadowOf(nm).getNotification(2));

		for (String item : Arrays.asList("a", "b", "c", "d", "e", "f"))
			store(item, 1, "kg", 0);
		fireAlarm();
		Notification n = shadowOf(nm).getNotification(1);
		// Six items expire today: four lines are shown and the summary counts the other two, 4 + 2
		// = 6.
		assertArrayEquals(new String[] {"a 1 kg", "b 1 kg", "c 1 kg", "d 1 kg"}, lines(n));
		assertEquals("+2 more", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
	}

	@Test
	public void bootSetsTheAlarmAndToastsWithoutNotifying() {
		store("Milk", 1, "l", 0);
		// The boot broadcast reaches NotificationPublisherBoot, which starts the service in boot
		// mode. It only reschedules and toasts, so no notification appears although Milk expires
		// today.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		runStartedService();
		idle();

		assertNotNull(shadowOf(am).getNextScheduledAlarm());
		assertEquals("iFridge expiry notifications are active", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(nm).size());
	}
}
