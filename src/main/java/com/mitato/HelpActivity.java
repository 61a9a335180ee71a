/*
 * Shows HelpFragment as the whole content of a screen whose action bar has the help title and an
 * Up arrow; start opens it with an explicit intent.
 */
package com.mitato;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mitato.base.NextActivity;

/**
 * Hosts HelpFragment: the barbell and dumbbell logging help screens.
 */
public class HelpActivity extends NextActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, HelpActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // When the activity is recreated, the fragment manager restores the fragment itself, so
        // adding it only on first creation keeps a second copy from stacking on top.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HelpFragment())
                    .commit();
        }
    }
}
