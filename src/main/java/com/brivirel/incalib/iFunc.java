/*
 * Gathers static helpers for screens and services: opening the shared settings activity, checking
 * and splitting a hex-encoded license, reading a device identifier, adjusting the action bar,
 * overflow menu and soft keyboard, waking the device, swapping fragments, trimming number text,
 * truncating calendar times, and showing alert dialogs and toasts. The class keeps only constant
 * keys. Its helpers call one another only in the MsgBoxOK and toastFromService overload chains and
 * in setDateOnly's use of clearTime.
 */
package com.brivirel.incalib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class iFunc {
    /**
     * Keys under which ShowSettings passes the preference file name, title and XML resource id
     * inside one extra.
     */
    final static String SETTINGS_BUNDLE = "settingsbundle";
    final static String SHAREDPREFNAME = "prefname";
    final static String PREFRESID = "prefresid";
    final static String PREFTITLE = "preftitle";

    /**
     * Starts SettingsActivity for a result with requestCode and packs the three values into a
     * Bundle stored under SETTINGS_BUNDLE.
     */
    static public void ShowSettings(Activity act, int requestCode, String title, String sharedPreferencesName, int resId) {
        Intent i = new Intent(act.getApplicationContext(),
                com.brivirel.incalib.SettingsActivity.class);
        Bundle b = new Bundle();
        b.putString(SHAREDPREFNAME, sharedPreferencesName);
        b.putString(PREFTITLE, title);
        b.putInt(PREFRESID, resId);
        i.putExtra(SETTINGS_BUNDLE, b);
        act.startActivityForResult(i, requestCode);
    }

    /**
     * responsible for decoding and decrypting license data
     * @param devid - device's id (imei, serial number, etc)
     * @param license - license data(human readable, hex encoded)
     * @return - parsed lines that belongs to devid, or all lines if devid has no section
     */
    static public String[] GetLicenseData(String devid, String license){
        String []r = null;

        try {
            if (devid != null && license != null){
                license = license.trim();
                byte[] blic = null, bkey = null;
                int leng = license.length();
                // The last 40 hex digits are a 20-byte key and everything before them is payload;
                // 40 characters or fewer yields null.
                if (leng > 40){
                    int rest, len = leng;
                    int idx = 0, idx2 = 0;

                    rest = len - 40;
                    // An odd payload digit count rounds up: 6 digits give 3 bytes, and 5 digits
                    // also give 3.
                    blic = new byte[rest / 2 + (rest % 2)];
                    bkey = new byte[20];
                    rest = leng;
                    // Each step reads two hex digits, or one at an odd-length tail. Steps at
                    // offset leng - 40 or later fill the key and earlier ones fill the payload;
                    // with 46 digits, offsets 0 to 4 make 3 payload bytes and offsets 6 to 44 make
                    // the 20 key bytes.
                    for (int i = 0; i < len; i += 2) {
                        String ss = license.substring(
                                i,
                                i +
                                        (rest >= 2 ? 2 : rest));

                        // A digit that is not hex throws here, and the method then returns null.
                        int val = Integer.parseInt(ss, 16);
                        byte b = (byte) (val & 255);

                        if (i >= leng - 40){
                            bkey[idx2++] = b;
                        } else {
                            blic[idx++] = b;
                        }

                        if (rest >= 2)
                            rest -= 2;
                        else
                            rest = 0;
                    }

                    // XOR with the key
                    int left = blic.length;
                    idx = 0;
                    // The key is applied in 20-byte blocks and i0 restarts at 0 in each block, so
                    // payload byte 25 is XORed with key byte 5.
                    while (left > 0){
                        int xorlen = left >= 20 ? 20 : left;
                        int endidx = idx + xorlen;
                        int i0;

                        for (i0 = 0; idx < endidx; idx++){
                            blic[idx] ^= bkey[i0++];
                        }

                        if (left >= 20)
                            left -= 20;
                        else
                            left = 0;
                    }

                    // create hash from blic
                    {
                        // The SHA-1 of the decoded payload must equal the 20 key bytes; if it does
                        // not, r stays null.
                        MessageDigest md = MessageDigest.getInstance("SHA-1");
                        byte[] hash;
                        boolean b = false;
                        md.update(blic); // request hashing
                        hash = md.digest(); // get hash

                        len = bkey.length;
                        if (len == hash.length){
                            b = true;
                            for (int i = 0; i < len ; i++){
                                if (bkey[i] != hash[i]){
                                    b = false;
                                    break;
                                }
                            }
                        }

                        if (b) {
                            // The decoded text is split on newlines, and each line is trimmed
                            // before matching.
                            String s = new String(blic, "UTF-8");
                            r = s.split("\n");

                            if (r != null){
                                ArrayList<String> lst = null;
                                for (int i = 0; i < r.length; i++){
                                    r[i] = r[i].trim();
                                    // A line exactly equal to "[devid]" starts collecting and the
                                    // next bracketed line ends it. With lines "[A]", "x", "[B]",
                                    // "y", devid B gives only "y", and devid C returns all four
                                    // lines.
                                    if (r[i].equals("[" + devid + "]")){
                                        // save all next lines until next "[" symbol
                                        lst = new ArrayList<String>();
                                    } else if (lst != null) {
                                        if (r[i].startsWith("[") && r[i].endsWith("]"))
                                            break;

                                        lst.add(r[i]);
                                    }
                                }

                                // A missing or empty section keeps the full array of trimmed
                                // lines.
                                if (lst != null && lst.size() > 0)
                                    r = lst.toArray(new String[lst.size()]);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex){
            // Any exception, including an unsupported digest or encoding, makes the result null.
            ex.printStackTrace();
            r = null;
        }

        return r;
    }

    /**
     * Reads the ro.serialno system property by reflection on the SystemProperties class, with
     * "unknown" as the default.
     */
    static public String getSerialOrDeviceId(Context cxt){
        String s = null;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            s = (String) (get.invoke(c, "ro.serialno", "unknown" ));
        } catch (Exception ex){
        }

        // A null, empty or "unknown" value in any letter case falls back to the Android ID.
        if (s == null || s.length() == 0 || s.equalsIgnoreCase("unknown")){
            // fall back to the android id
            s = Settings.Secure.getString(cxt.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return s;
    }

    // forces the overflow menu to be shown even on devices with a hardware menu key
    static public void FixOverflowMenu(Context cxt){
        try {
            ViewConfiguration config =
                    ViewConfiguration.get(cxt);

            // getDeclaredField throws when the field is absent, and the catch then leaves the menu
            // behaviour as it was.
            Field menuKeyField =
                    ViewConfiguration.class.getDeclaredField(
                            "sHasPermanentMenuKey");

            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                // Forcing the private flag to false on this configuration instance makes it report
                // no hardware menu key.
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex){
        }
    }

    /**
     * Enables the home button and title and sets the given icon resource on the support action
     * bar.
     */
    public static void prepActionBar(AppCompatActivity act, int iconid){
        ActionBar ab = act.getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setIcon(iconid);
    }

    // hide virtual keyboard
    public static void hideSoftKeyboard(View v) {
        // A null view is ignored; otherwise the keyboard is hidden for the window that holds the
        // view.
        if (v != null){
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    // show virtual keyboard
    public static void showSoftKeyboard(View tv){
        InputMethodManager imm = (InputMethodManager) tv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first so the keyboard attaches to this view.
        tv.requestFocus();
        imm.showSoftInput(tv, 0);
    }

    /**
     * Disables the keyguard through a new lock and acquires a wake lock that releases itself after
     * 10 * 1000 ms, which is 10 seconds.
     */
    public static void unlockDevice(Context cxt){
        KeyguardManager km = (KeyguardManager) cxt.getSystemService(Activity.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("MyKeyguardLock");
        kl.disableKeyguard();

        PowerManager pm = (PowerManager) cxt.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at once, and ON_AFTER_RELEASE keeps it lit for
        // a short time after release.
        PowerManager.WakeLock wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "MyWakeLock");
        wakeLock.acquire(10 * 1000);
    }

    public static void ShowFragment(FragmentActivity activity, Fragment f, int target) {

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Replaces whatever is in the target container. The back stack entry is named by
        // f.toString(), so Back restores the previous fragment.
        ft.replace(target, f).addToBackStack(f.toString()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }


    /**
     * Drops a fraction made only of zeros from the Double.toString text. 3.0 gives "3", 2.5 stays
     * "2.5", and 1.0E10 is unchanged because the E is not a zero.
     */
    public static String ShortFormatDouble(double d) {
        boolean cut = false;
        String q = Double.valueOf(d).toString();

        // The later of '.' and ',' is taken as the separator; when neither occurs, as in "NaN",
        // the text is returned as it is.
        int idx = q.lastIndexOf(".");
        int idx2 = q.lastIndexOf(",");

        if (idx > idx2)
            idx2 = idx;

        if (idx2 > -1){
            int l = q.length();
            int x;

            cut = true;
            for (x = idx2 + 1; x < l; x++){
                if (q.charAt(x) != '0'){
                    cut = false;
                    break;
                }
            }
        }

        if (cut)
            q = q.substring(0, idx2);

        return q;
    }
    /**
     * clears the time (hours, minutes, seconds, milliseconds) from the provided calendar object
     * note, it returns the same object but changed
     * */
    public static Calendar clearTime(Calendar date) {
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    /**
     * Sets the Date into the Calendar and then truncates the time parts
     */
    public static void setDateOnly(Calendar cal, Date date){
        // After setTime the whole time of day is cleared, leaving midnight of that day in the
        // calendar's own time zone.
        cal.setTime(date);
        clearTime(cal);
    }

    public static void MsgBoxOK(Context cxt, String title, String msg) {
        MsgBoxOK(cxt, title, msg, 0);
    }

    public static void MsgBoxOK(Context cxt, String title, String msg, int icon) {
        MsgBoxOK(cxt, title, msg, icon, null);
    }

    /**
     * An icon of 0 or less shows no icon, and a null cl lets the OK button just close the dialog.
     */
    public static void MsgBoxOK(Context cxt, String title, String msg, int icon, DialogInterface.OnClickListener cl) {
        AlertDialog.Builder b = new AlertDialog.Builder(cxt);
        b.setTitle(title).setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(cxt.getResources().getString(android.R.string.ok), cl);

        if (icon > 0)
            b.setIcon(icon);

        b.create().show();
    }

    public static void MsgBoxOK(Context cxt, int title, int msg){
        MsgBoxOK(cxt, title, msg, 0, null);
    }

    public static void MsgBoxOK(Context cxt, int title, int msg, int icon) {
        MsgBoxOK(cxt, title, msg, icon, null);
    }

    /**
     * Resolves both string resource ids and hands them to the String overload.
     */
    public static void MsgBoxOK(Context cxt, int title, int msg, int icon, DialogInterface.OnClickListener cl) {
        Resources res = cxt.getResources();
        MsgBoxOK(cxt,
                res.getString(title),
                res.getString(msg),
                icon, cl);
    }

    public static void toastFromService(final Service service, int id) {
        toastFromService(service, service.getResources().getString(id));
    }

    /**
     * Posting to the main looper lets a service thread show the toast, which uses the service as
     * its context and LENGTH_LONG.
     */
    public static void toastFromService(final Service service, final String msg) {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(service, msg, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
