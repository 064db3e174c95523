/*
 * Shows a settings screen from a fixed layout and turns the action bar's up button into a back
 * press, leaving every other menu item to the default handling.
 */
package com.brivirel.incalib;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * A default settings activity.
 */

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.def_activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true when the home item is handled here; otherwise the superclass result is
        // returned.
        boolean r = true;
        if(item.getItemId() == android.R.id.home) {
                super.onBackPressed();
        } else
            r = super.onOptionsItemSelected(item);
        return r;
    }
}
