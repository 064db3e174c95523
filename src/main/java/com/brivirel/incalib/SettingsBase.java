/*
 * Base for settings holders: the constructor opens the named private SharedPreferences file and
 * keeps the resources, and subclasses supply init and update.
 */
package com.brivirel.incalib;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SettingsBase {

    protected SharedPreferences spref = null;
    protected android.content.res.Resources res = null;

    protected SettingsBase(Context c, String SettingsString){
        res = c.getResources();
        spref = c.getSharedPreferences(SettingsString, Context.MODE_PRIVATE);
    }

    protected abstract void init(Context c);

    public abstract void update();

}
