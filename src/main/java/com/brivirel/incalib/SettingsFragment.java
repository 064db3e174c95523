package com.brivirel.incalib;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

/**
 * The fragment of def_activity_settings: shows the preferences that iFunc.ShowSettings names,
 * kept under the given shared preferences' name, with the given title.
 */
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getActivity().getIntent().getBundleExtra(iFunc.SETTINGS_BUNDLE);
        getPreferenceManager().setSharedPreferencesName(b.getString(iFunc.SHAREDPREFNAME));
        addPreferencesFromResource(b.getInt(iFunc.PREFRESID));
        getActivity().setTitle(b.getString(iFunc.PREFTITLE));

        // text preferences show their value as summary
        PreferenceGroup g = getPreferenceScreen();
        for (int i = 0; i < g.getPreferenceCount(); i++) {
            Preference p = g.getPreference(i);
            if (p instanceof EditTextPreference) {
                p.setSummary(((EditTextPreference) p).getText());
                p.setOnPreferenceChangeListener(this);
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        preference.setSummary((String) newValue);
        return true;
    }
}
