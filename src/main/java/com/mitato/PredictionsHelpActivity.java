/*
 * Help screen about predictions, opened from LogActivity when a workout ends and this help has not
 * been shown before. It fades in and out, can't be skipped, and its "got it" button moves on to
 * the workout recap.
 */
package com.mitato;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mitato.base.NextHelpActivity;

public class PredictionsHelpActivity extends NextHelpActivity {

    /**
     * Protected, so it can only be started from this package or a subclass. It uses the same fade
     * both ways as setupBackTransition.
     */
    protected static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PredictionsHelpActivity.class));
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected boolean skipEnabled() {
        return false;
    }

    @Override
    public boolean isAuthorized() {
        return true;
    }

    @Override
    public void setupBackTransition() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.logging_weights);
        setContentView(R.layout.activity_help_predictions);
        findViewById(R.id.got_it_button).setOnClickListener(mGotItButtonListener);
    }

    private final View.OnClickListener mGotItButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the recap screen without finishing this help screen.
            WorkoutRecapActivity.start(PredictionsHelpActivity.this);
        }
    };
}
