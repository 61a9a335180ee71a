/*
 * Fixed screen. start opens it with an explicit intent, and onCreate sets the title, enables Up
 * and inflates a layout, with no further logic.
 */
package com.mitato;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mitato.base.NextActivity;

/**
 * Shows the terms and conditions text.
 */
public class TermsAndConditionsActivity extends NextActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, TermsAndConditionsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.terms_and_conditions);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_terms_and_conditions);
    }
}
