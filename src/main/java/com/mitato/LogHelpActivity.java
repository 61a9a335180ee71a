/*
 * Base for the help screens about logging weights. A subclass supplies the layout through
 * getLayout, and the shared onCreate sets the title, inflates it and wires the "got it" button.
 * The optional equipment passed to start decides where that button goes: it continues to
 * LogActivity for that equipment, or it just closes the help.
 */
package com.mitato;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mitato.base.NextHelpActivity;
import com.mitato.models.ExerciseEquipment;

public abstract class LogHelpActivity extends NextHelpActivity {

    private static final String EXTRA_EXERCISE_EQUIPMENT = "EXTRA_EXERCISE_EQUIPMENT";

    /**
     * The equipment extra is added only when it is non-null. Its presence is what the "got it"
     * handler checks later.
     */
    protected static void start(Activity activity, Class activityClass, ExerciseEquipment exerciseEquipment) {
        final Intent intent = new Intent(activity, activityClass);

        if (exerciseEquipment != null) {
            intent.putExtra(EXTRA_EXERCISE_EQUIPMENT, exerciseEquipment);
        }
        activity.startActivity(intent);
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
        setContentView(getLayout());
        findViewById(R.id.got_it_button).setOnClickListener(mGotItButtonListener);
    }

    protected abstract int getLayout();

    private final View.OnClickListener mGotItButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When started with equipment, this opens the logging screen for it without finishing
            // this one. Otherwise it closes this screen.
            if (getIntent().hasExtra(EXTRA_EXERCISE_EQUIPMENT)) {
                LogActivity.start(LogHelpActivity.this,
                        getIntent().getParcelableExtra(EXTRA_EXERCISE_EQUIPMENT));
            } else {
                finish();
            }
        }
    };
}
