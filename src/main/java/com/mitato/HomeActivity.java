/*
 * Home screen that starts, continues or ends a workout through the shared WorkoutManager. onResume
 * refreshes the start button's label and the end button's visibility from whether a workout is in
 * progress, so they reflect changes made on other screens. Starting creates a workout only when
 * none is running, then opens the exercise list either way. Ending a workout leads to at most one
 * of three screens: the predictions help, the Google Fit help, or the recap.
 */
package com.mitato;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.mitato.base.NextActivity;
import com.mitato.base.NextHelpActivity;
import com.mitato.managers.SettingsManager;
import com.mitato.managers.WorkoutManager;
import com.mitato.utils.TrackerUtils;

public class HomeActivity extends NextActivity {

    /**
     * Set in onCreate; all three button listeners use it.
     */
    private WorkoutManager mManager = null;
    private Button mStartWorkoutButton = null;
    private Button mEndWorkoutButton = null;

    private final View.OnClickListener mProfileButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            ProfileActivity.start(HomeActivity.this);
        }
    };

    /**
     * When a workout is already running, only a continue event is sent and the existing workout is
     * kept.
     */
    private final View.OnClickListener mStartWorkoutButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!mManager.isWorkoutInProgress()) {
                TrackerUtils.sendStartWorkout(HomeActivity.this);
                mManager.startWorkout();
            } else {
                TrackerUtils.sendContinueWorkout(HomeActivity.this);
            }
            ExerciseListActivity.start(HomeActivity.this);
        }
    };

    /**
     * Ends the workout, then picks one next screen in order. The predictions help opens if it has
     * never been shown; otherwise the Google Fit help opens if Fit is off and that help is unseen;
     * otherwise the recap opens. With predictions help seen and Fit enabled, the recap opens.
     */
    private final View.OnClickListener mEndWorkoutButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            TrackerUtils.sendEndWorkout(HomeActivity.this);
            mManager.endWorkout();

            if (!NextHelpActivity.wasShown(HomeActivity.this, PredictionsHelpActivity.class)) {
                PredictionsHelpActivity.start(HomeActivity.this);
            } else if (!SettingsManager.isGoogleFitEnabled(HomeActivity.this)
                    && !NextHelpActivity.wasShown(HomeActivity.this, ConnectToGoogleFitHelpActivity.class)) {
                ConnectToGoogleFitHelpActivity.startAtEndOfWorkout(HomeActivity.this);
            } else {
                WorkoutRecapActivity.start(HomeActivity.this);
            }
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK clears the current task, so home becomes its root. NEW_TASK
        // also allows starting from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setAllowEnterTransitionOverlap(true);
            getWindow().setAllowReturnTransitionOverlap(true);
        }

        getSupportActionBar().hide();
        setContentView(R.layout.activity_home);

        mManager = WorkoutManager.getInstance(this);

        findViewById(R.id.profile_button).setOnClickListener(mProfileButtonListener);
        mStartWorkoutButton = (Button) findViewById(R.id.start_workout_button);
        mStartWorkoutButton.setOnClickListener(mStartWorkoutButtonListener);
        mEndWorkoutButton = (Button) findViewById(R.id.end_workout_button);
        mEndWorkoutButton.setOnClickListener(mEndWorkoutButtonListener);

        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the exercise list after a start shows "continue"
        // and the end button.
        if (!mManager.isWorkoutInProgress()) {
            mStartWorkoutButton.setText(R.string.start_workout);
            mEndWorkoutButton.setVisibility(View.GONE);
        } else {
            mStartWorkoutButton.setText(R.string.continue_workout);
            mEndWorkoutButton.setVisibility(View.VISIBLE);
        }
    }
}
