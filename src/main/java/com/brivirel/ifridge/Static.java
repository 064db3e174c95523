/*
 * Keeps one process-wide holder for the settings that drive a daily notification: defaults read
 * from resources, the values last read from the named settings file, and the logic that turns the
 * notify time into an alarm. getInstance builds the holder once from the application context and
 * fills the defaults through init. loadPreferences then overwrites them from SharedPreferences,
 * and scheduleCheck reads the notify time to arm an AlarmManager broadcast to
 * NotificationPublisher. handlePreferences runs those two in that order, and showSettings opens
 * the shared settings screen for the same preference file.
 */
package com.brivirel.ifridge;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.brivirel.incalib.iFunc;

import java.util.Calendar;

/**
 * Static class to allow holding vital variables and provide methods for handling them.
 */
public class Static {
    /**
     * Request codes and defaults are read from integer resources by init, and stay zero until
     * getInstance has run init.
     */
    public int ALARM_REQ_CODE;
    public int NOTIF_REQ_CODE;
    public int DEF_DAYSBEFORE;
    public int DEF_DAYSAFTER;

    public static final String SETTINGS = "com.brivirel.ifridge.settings";
    public static final String DAYSBEFORE = "com.brivirel.ifridge.daysBefore";
    private static final String DAYSAFTER = "com.brivirel.ifridge.daysAfter";
    public static final String NOTIFYTIME = "com.brivirel.ifridge.notifyTime";

    /**
     * String forms of the defaults, used as fallbacks because the settings file stores these
     * values as strings.
     */
    public String DEF_DAYSBEFORESTR;
    public String DEF_DAYSAFTERSTR;
    public String DEF_NOTIFYTIMESTR;
    // private
    private int daysBefore;
    private int daysAfter;
    private String notifyTime;

    public static final int SETTINGS_REQUEST = 1;

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static Static mInstance = null;
    private Static(Context c){
    }
    /**
     * Only the first call creates the object and runs init; later calls return the same object
     * with whatever loadPreferences last stored.
     */
    public static Static getInstance(Context c){
        if (mInstance == null){
            mInstance = new Static(c.getApplicationContext());
            init(c, mInstance);
        }

        return mInstance;
    }

    /**
     * Reads the resource integers into s and resets the current values to their defaults, so
     * calling it again on the live instance discards any loaded preferences.
     */
    public static void init(Context c, Static s) {
        Context a = c.getApplicationContext();
        Resources r = a.getResources();
        s.ALARM_REQ_CODE = r.getInteger(R.integer.alarmRequestCode);
        s.NOTIF_REQ_CODE = r.getInteger(R.integer.notificationRequestCode);
        s.DEF_DAYSBEFORE = r.getInteger(R.integer.defaultDaysBefore);
        s.DEF_DAYSAFTER = r.getInteger(R.integer.defaultDaysAfter);
        s.DEF_DAYSBEFORESTR = Integer.valueOf(s.DEF_DAYSBEFORE).toString();
        s.DEF_DAYSAFTERSTR = Integer.valueOf(s.DEF_DAYSAFTER).toString();
        s.DEF_NOTIFYTIMESTR = Integer.valueOf(r.getInteger(R.integer.com_brivirel_incalib_defaultNotifyTime)).toString();

        // set defaults
        s.daysBefore = s.DEF_DAYSBEFORE;
        s.daysAfter = s.DEF_DAYSAFTER;
        s.notifyTime = s.DEF_NOTIFYTIMESTR;
    }

    public String getNotifyTime() {
        return notifyTime;
    }
    public int getDaysBefore() {
        return daysBefore;
    }
    public int getDaysAfter() {
        return daysAfter;
    }

    /**
     * Loading has to come first, because scheduleCheck reads the notify time that the load has
     * just stored.
     */
    public static void handlePreferences(Context c) {
        loadPreferences(c);
        scheduleCheck(c);
    }

    public static void loadPreferences(Context c) {
        // read preference values from settings and store them for global use
        PreferenceManager.setDefaultValues(c, R.xml.preferences, false);
        // Values are read as strings, and a missing key falls back to the matching default string.
        SharedPreferences sp = c.getSharedPreferences(Static.SETTINGS,
                Context.MODE_PRIVATE);
        Static s = getInstance(c);
        s.notifyTime = sp.getString(Static.NOTIFYTIME, s.DEF_NOTIFYTIMESTR);
        // A value that fails to parse leaves the previous number in place, either the init default
        // or what an earlier load stored.
        try {
            s.daysBefore = Integer.parseInt(sp.getString(Static.DAYSBEFORE, s.DEF_DAYSBEFORESTR));
        } catch (Exception ex) {
        }
        try {
            s.daysAfter = Integer.parseInt(sp.getString(Static.DAYSAFTER, s.DEF_DAYSAFTERSTR));
        } catch (Exception ex) {
        }
    }

    public static void scheduleCheck(Context c) {
        // Any failure here, such as a notify time that is not a number, is swallowed and sets no
        // new alarm.
        try {
            Static s = getInstance(c);
            // The notify time is an HHMM number: 730 gives hour 7 and minute 30, and 2215 gives
            // 22:15.
            int nt = Integer.parseInt(s.getNotifyTime());
            final int hour = nt / 100;
            final int min = nt % 100;

            Calendar alarmStartTime = Calendar.getInstance();

            alarmStartTime.set(Calendar.HOUR_OF_DAY, hour);
            alarmStartTime.set(Calendar.MINUTE, min);
            alarmStartTime.set(Calendar.SECOND, 0);
            alarmStartTime.set(Calendar.MILLISECOND, 0);

            Calendar now = Calendar.getInstance();
            long alarmTime = alarmStartTime.getTimeInMillis();

            // If that moment today has passed or is now, the alarm moves to the same time
            // tomorrow; at 08:00 a time of 730 fires tomorrow at 07:30.
            if (now.getTimeInMillis() >= alarmTime)
                alarmStartTime.add(Calendar.DATE, 1);

            alarmTime = alarmStartTime.getTimeInMillis();

            Intent notificationIntent = new Intent(c,
                    NotificationPublisher.class);
            // Lets the broadcast reach the receiver even while the package is in the stopped
            // state.
            notificationIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            notificationIntent.putExtra(
                    NotificationPublisher.NOTIFICATION_ID1,
                    1);
            notificationIntent.putExtra(
                    NotificationPublisher.NOTIFICATION_ID2,
                    2);

            // The fixed request code and FLAG_UPDATE_CURRENT reuse one PendingIntent, so each call
            // replaces the previous alarm instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    c,
                    s.ALARM_REQ_CODE,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager am = (AlarmManager) c.getSystemService(
                    Context.ALARM_SERVICE);
            // RTC_WAKEUP fires at wall-clock time and wakes the device; set schedules a single
            // delivery, not a repeating one.
            am.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);

        } catch(Exception ex){
        }
    }

    /**
     * SETTINGS_REQUEST comes back as the request code in the calling activity's result callback.
     */
    public static void showSettings(Activity act) {
        String title = act.getResources().getString(R.string.title_activity_settings);
        iFunc.ShowSettings(act, Static.SETTINGS_REQUEST, title, Static.SETTINGS, R.xml.preferences);
    }
}
