/*
 * Provides a preference row that opens a 24-hour time picker dialog and stores the chosen time as
 * an HHMM string, such as "2215" for 22:15. The calendar field holds the shown time.
 * onSetInitialValue fills it from the XML default or from the stored value, onBindDialogView
 * copies it into the picker, and onDialogClosed writes the picked time back to it and to storage.
 * getSummary formats the calendar as hour and minutes.
 */
package com.brivirel.incalib;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePreference extends DialogPreference {
    private TimePicker picker=null;
    /**
     * Only the hour and minute are used; the date part is whatever Calendar.getInstance gave at
     * construction.
     */
    private Calendar calendar;

    /**
     * The fallback time comes from an integer resource and is kept both as a number and as a
     * string.
     */
    public final String DEF_NOTIFYTIMESTR;
    public final Integer DEF_NOTIFYTIME;

    public TimePreference(Context ctxt) {
        this(ctxt, null);
    }

    public TimePreference(Context ctxt, AttributeSet attrs) {
        this(ctxt, attrs, 0);
    }

    public TimePreference(Context ctxt, AttributeSet attrs,
                          int defStyle) {
        super(ctxt, attrs, defStyle);
        setLayoutResource(R.layout.preference);
        Resources r = ctxt.getApplicationContext().getResources();
        DEF_NOTIFYTIME = r.getInteger(R.integer.com_brivirel_incalib_defaultNotifyTime);
        DEF_NOTIFYTIMESTR = DEF_NOTIFYTIME.toString();

        setPositiveButtonText(R.string.set);
        setNegativeButtonText(R.string.cancel);

        calendar = Calendar.getInstance();
    }

    @Override
    protected View onCreateDialogView() {
        // A new picker is built for each dialog and kept so onBindDialogView and onDialogClosed
        // can read it.
        picker = new TimePicker(getContext());
        picker.setIs24HourView(true);
        return(picker);
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            // Encodes the choice as hour * 100 + minute, so 7:05 becomes 705.
            Integer curtime = picker.getCurrentHour() * 100 + picker.getCurrentMinute();
            calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
            calendar.set(Calendar.MINUTE, picker.getCurrentMinute());
            calendar.set(Calendar.SECOND, 0);

            setSummary(getSummary());

            // The value is saved only if the change listener accepts it; the calendar and summary
            // are already updated either way.
            if (callChangeListener(curtime)) {
                persistString(curtime.toString());
                notifyChanged();
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        String s = a.getString(index);
        return(s);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Starts from the resource default. A supplied XML default takes precedence over the
        // stored value, and a string that fails to parse keeps the default.
        int time=DEF_NOTIFYTIME;

        if (defaultValue!=null) {
            try {
                // % 10000 keeps the last four digits, so 12345 becomes 2345, which is 23:45.
                time = Integer.parseInt((String) defaultValue) %  10000 ;
            } catch (Exception ex){
            }
        } else if (restoreValue) {
            try {
                time = Integer.parseInt(getPersistedString(DEF_NOTIFYTIMESTR)) %  10000 ;
            } catch (Exception ex){

            }
        }

        // Splits HHMM back into its parts: 705 gives hour 7 and minute 5.
        calendar.set(Calendar.HOUR_OF_DAY, time / 100);
        calendar.set(Calendar.MINUTE, time % 100);
        calendar.set(Calendar.SECOND, 0);

        setSummary(getSummary());
    }

    @Override
    public CharSequence getSummary() {
        if (calendar == null) {
            return null;
        }

        // "k:mm" shows the hour from 1 to 24 without padding, for example 7:05, so midnight prints
        // as 24:00.
        return DateFormat.format("k:mm", calendar.getTime());
    }
}
