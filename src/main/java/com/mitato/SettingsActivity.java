/*
 * Hosts SettingsFragment as the whole content of a screen whose action bar has the settings title
 * and an Up arrow; start opens it with an explicit intent.
 */
package com.mitato;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mitato.base.NextActivity;

/**
 * Hosts SettingsFragment: weight unit, Google Fit, help, contact and terms.
 */
public class SettingsActivity extends NextActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After a recreation the fragment manager brings the fragment back itself, so it is added
        // only when there is no saved state; otherwise two copies would overlap.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
