/*
 * Runs each scheduled expiry check. Unless the intent marks a boot, it opens the data source,
 * builds one notification for items expiring today and one for the daysBefore window, posts each
 * non-null one under the ids from the intent, and closes the source. In every case it then calls
 * Static.scheduleCheck to set up the next check, and after a boot it also shows an "activating"
 * toast. getNotification joins the lines from getExpiring into the text, and a tap on the
 * notification opens MainActivity over a built back stack.
 */
package com.brivirel.ifridge;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.brivirel.incalib.iFunc;

public class NotificationService extends IntentService {
	
	FridgeDataSource src = null;
	int notificationRequestCode = 0;

	public NotificationService() {
		super("NotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		boolean onBoot = intent.getBooleanExtra(NotificationPublisherBoot.NOTIFICATION_BOOT , false);
		int id1 = intent.getIntExtra(NotificationPublisher.NOTIFICATION_ID1, 1);
		int id2 = intent.getIntExtra(NotificationPublisher.NOTIFICATION_ID2, 2);
		
		Context appContext=getApplicationContext();
		// Loads preferences with the application context before getDaysBefore is read below.
		Static.loadPreferences(appContext);
		
		if (!onBoot)
		{
			FridgeDataSource datasrc = null;
			try {
				datasrc = FridgeDataSource.getInstance(this);
				datasrc.open();
				NotificationManager notificationManager = (NotificationManager) 
						getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification1 = getNotification(this, datasrc);
				Notification notification2 = getNotification(this, datasrc,Static.getInstance(this).getDaysBefore());
				
				if (notification1 != null) {
					notificationManager.notify(id1, notification1);
				}
				if (notification2 != null) {
					notificationManager.notify(id2, notification2);
				}
			
			}  catch (Exception e) {
				Log.e("onHandleIntent", e.getMessage(), e);
			} finally {
				// datasrc is still null if getInstance threw; the empty catch absorbs the
				// resulting exception.
				try {datasrc.close();} catch (Exception e) {}
			}
		}
		
		// Runs on both the boot and the normal path, so each check schedules the next one.
		Static.scheduleCheck(appContext);
		
		if (onBoot)
		{
		   iFunc.toastFromService(this, R.string.activating);
		}
		
	}

	// Notification for items expiring today
	public Notification getNotification(Context context,
			FridgeDataSource datasrc) {
		// A window of 1 day means items expiring today.
		return getNotification(context, datasrc, 1);
	}

	public Notification getNotification(Context context,
			FridgeDataSource datasrc, int daysbefore) {

		Static st = Static.getInstance(context);
		String[] notificationlines = datasrc.getExpiring(context, daysbefore);
		
		// Null means nothing is in the window; only the wider window returns no notification, so
		// the today notification is always built.
		if (notificationlines == null) {
			
			// nothing expires soon - no notification
			if (daysbefore > 1) return null;
			
			// nothing expires today - still notify about it
			notificationlines = new String[1];
			notificationlines[0] = getString(R.string.noexpirestoday);
		}

		// Which shows the MainActivity
		Intent mainIntent = new Intent(context, MainActivity.class);
		// The stack builder object will contain an artificial back stack for
		// the started Activity.
		// This ensures that navigating backward from the Activity leads out of
		// your application to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(MainActivity.class);
		// Adds the Intent that starts the Activity to the top of the
		// stack
		stackBuilder.addNextIntent(mainIntent);
		// Both notifications use the same request code, so FLAG_UPDATE_CURRENT makes them share
		// one PendingIntent.
		PendingIntent mainPendingIntent = stackBuilder.getPendingIntent(
				st.NOTIF_REQ_CODE, PendingIntent.FLAG_UPDATE_CURRENT);

		String title;
		if (daysbefore > 1) {
			title = String.format(getString(R.string.expiring_soon), daysbefore);
		} else {
			title = getString(R.string.expiring_today);
		}

		// Collapsed text joins the lines with " - ", for example "milk - eggs".
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for(String item : notificationlines ) {
			if (first) {
				first = false;
			} else {
				sb.append(" - ");
			}
			sb.append(item);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context)
				.setAutoCancel(true)
				.setContentIntent(mainPendingIntent)
				.setContentTitle(title)
				.setContentText(sb.toString())
				.setSmallIcon(R.drawable.ic_launcher);
		
		NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
		
		style.setBigContentTitle(title);
		int len = notificationlines.length;
		for (int i=0; i < len; i++) { 
			if (len > 5 && i == 4) {
					style.setSummaryText(
							String.format(
									context.getResources().getString(
											R.string.plus_more
											),
								len - 4));
					break;
			} else { 
				style.addLine(notificationlines[i]);
			}
		}
		builder.setStyle(style);

		return builder.build();
	}

}
