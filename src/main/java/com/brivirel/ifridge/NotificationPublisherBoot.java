package com.brivirel.ifridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Restarts the daily check after a reboot: NotificationService, told it runs on boot, only
 * reschedules.
 */
public class NotificationPublisherBoot extends BroadcastReceiver {

    public static String NOTIFICATION_BOOT = "notification-boot";

    @Override
    public void onReceive(Context context, Intent intent) {

 	   Intent notificationServiceIntent = new Intent (context, NotificationService.class);

 	   notificationServiceIntent.putExtra(NOTIFICATION_BOOT, true);

 	  context.startService(notificationServiceIntent);
    }
}
