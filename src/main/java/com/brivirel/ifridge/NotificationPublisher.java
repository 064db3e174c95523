/*
 * Receives the scheduled broadcast and passes its two notification ids, defaulting to 1 and 2, to
 * NotificationService, which does the database and notification work.
 */
package com.brivirel.ifridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisher extends BroadcastReceiver {

    public static String NOTIFICATION_ID1 = "notification-id1";
    public static String NOTIFICATION_ID2 = "notification-id2";

    @Override
    public void onReceive(Context context, Intent intent) {
    	
 	   int id1 = intent.getIntExtra(NOTIFICATION_ID1 , 1);
 	   int id2 = intent.getIntExtra(NOTIFICATION_ID2 , 2);
 	   
 	   Intent notificationServiceIntent = new Intent (context, NotificationService.class);
 	   
 	   notificationServiceIntent.putExtra(NOTIFICATION_ID1,id1);
 	   notificationServiceIntent.putExtra(NOTIFICATION_ID2,id2);
 	   
 	  context.startService(notificationServiceIntent);
    }
}
