/*
 * Runs the set-logging screen for one exercise and equipment pair during a workout. The user picks
 * reps and weight and saves a set, which plays a "Set Saved" animation and hands the set to the
 * workout manager. When the save finishes, a background task reloads the suggested next set and
 * the count of sets already logged. The suggestion scrolls the pickers, and the count moves the
 * set label forward. The set number, picker values and save animators are shared between the click
 * handlers and that task, all on the main thread except the database reads.
 */
package com.mitato;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mitato.base.NextActivity;
import com.mitato.base.NextHelpActivity;
import com.mitato.database.WorkoutHelper;
import com.mitato.managers.SettingsManager;
import com.mitato.managers.WorkoutManager;
import com.mitato.models.ExerciseEquipment;
import com.mitato.models.Set;
import com.mitato.utils.AnimationUtils;
import com.mitato.utils.TrackerUtils;
import com.mitato.utils.WordUtils;
import com.mitato.widgets.RepCountPicker;
import com.mitato.widgets.WeightPicker;

public class LogActivity extends NextActivity {

    private static final String EXTRA_EXERCISE_EQUIPMENT = "EXTRA_EXERCISE_EQUIPMENT";

    private static final String STATE_NEXT_SET_NUMBER = "state_next_set_number";
    private static final String STATE_REP_COUNT_VALUE = "state_rep_count_value";
    private static final String STATE_WEIGHT_VALUE = "state_weight_value";

    /**
     * Puts the equipment in the intent. On Lollipop and later it starts the screen with a scene
     * transition; on older versions it uses a fade, which setupBackTransition repeats on the way
     * back.
     */
    public static void start(Activity activity, ExerciseEquipment exerciseEquipment) {
        final Intent intent = new Intent(activity, LogActivity.class);
        intent.putExtra(EXTRA_EXERCISE_EQUIPMENT, exerciseEquipment);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.startActivity(
                    intent,
                    ActivityOptions.makeSceneTransitionAnimation(activity).toBundle()
            );
        } else {
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    private WorkoutManager mManager;

    private TextView mSetNumberView;
    private RepCountPicker mRepCountPicker;
    private WeightPicker mWeightPicker;

    /**
     * Comes from the intent extra; onCreate dereferences it with no null check, so callers must
     * always pass one.
     */
    private ExerciseEquipment mExerciseEquipment;
    /**
     * The latest suggestion from LoadSetValuesTask, kept even when it is null. Saves compare
     * against it, and it gates later auto-scrolling.
     */
    private Set mSuggestedSet;
    /**
     * True when the last saved set matched the suggestion exactly, which lets the next suggestion
     * move the pickers again.
     */
    private boolean mUsedSuggestedSet;
    /**
     * The number shown for the next set. Starts at 0, so the first setSetNumber call with any
     * positive value takes effect.
     */
    private int mSetNumber;

    // prevent saving another set while animating save set
    private AnimatorSet mRepCountAnimatorSet;
    private AnimatorSet mWeightAnimatorSet;
    // keeps the set number text from updating while animating
    private AnimatorSet mSetCountAnimatorSet;

    @Override
    public boolean isAuthorized() {
        // The screen is authorized only while a workout is in progress.
        return WorkoutManager.getInstance(this).isWorkoutInProgress();
    }

    @Override
    public void setupBackTransition() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mManager = WorkoutManager.getInstance(this);
        mExerciseEquipment = getIntent().getParcelableExtra(EXTRA_EXERCISE_EQUIPMENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setAllowEnterTransitionOverlap(true);
            getWindow().setAllowReturnTransitionOverlap(true);
            getWindow().setEnterTransition(new Fade());
        }

        // Bodyweight equipment gets its own layout. Both layouts must provide every view id looked
        // up below.
        if (mExerciseEquipment.equipment.isBodyweight()) {
            setContentView(R.layout.activity_log_bodyweight);
        } else {
            setContentView(R.layout.activity_log);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(WordUtils.capitalize(mExerciseEquipment.exercise.name));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mSetNumberView = (TextView) findViewById(R.id.set_count);
        mSetNumberView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

        mWeightPicker = (WeightPicker) findViewById(R.id.weight_picker);
        mWeightPicker.setAlign(Paint.Align.RIGHT);
        mRepCountPicker = (RepCountPicker) findViewById(R.id.rep_count_picker);
        mRepCountPicker.setAlign(Paint.Align.LEFT);

        Button saveSetButton = (Button) findViewById(R.id.save_set_button);
        saveSetButton.setOnClickListener(mSaveSetListener);

        Button nextExerciseButton = (Button) findViewById(R.id.next_exercise_button);
        nextExerciseButton.setOnClickListener(mChangeExerciseListener);

        // After recreation, the saved number and picker values are restored and no reload runs. On
        // a fresh start the label shows the 1st set until the task reports the real count.
        if (savedInstanceState != null) {
            setSetNumber(savedInstanceState.getInt(STATE_NEXT_SET_NUMBER));
            mRepCountPicker.setSelectedValue(savedInstanceState.getInt(STATE_REP_COUNT_VALUE));
            mWeightPicker.setSelectedWeight(savedInstanceState.getFloat(STATE_WEIGHT_VALUE));
        } else {
            setSetNumber(1);
            new LoadSetValuesTask().execute();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(STATE_NEXT_SET_NUMBER, mSetNumber);
        outState.putInt(STATE_REP_COUNT_VALUE, mRepCountPicker.getSelectedValue());
        outState.putFloat(STATE_WEIGHT_VALUE, mWeightPicker.getSelectedWeight());
    }

    /**
     * Only raises the number, never lowers it. For example, with mSetNumber at 3 and a reload
     * reporting 1 logged set, setSetNumber(2) is ignored.
     */
    private void setSetNumber(int set) {
        if (set > mSetNumber) {
            mSetNumber = set;
            invalidateSetNumberView(false);
        }
    }

    /**
     * Skips the text update while the set-count animation runs, so the "Set Saved" label is not
     * overwritten mid-animation. The slide-in animator passes true to force the update.
     */
    private void invalidateSetNumberView(boolean forceInvalidate) {
        if (forceInvalidate || mSetCountAnimatorSet == null || !mSetCountAnimatorSet.isStarted()) {
            mSetNumberView.setText(ordinal(mSetNumber) + " Set");
        }
    }

    /**
     * For example, 112 gives 112 % 100 = 12, so the result is "112th". 23 gives 23 % 10 = 3, so
     * the result is "23rd". 1 gives "1st".
     */
    private static String ordinal(int i) {
        String[] suffixes = new String[]{"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        switch (i % 100) {
            case 11:
            case 12:
            case 13:
                return i + "th";
            default:
                return i + suffixes[i % 10];

        }
    }

    private View.OnClickListener mSaveSetListener = new View.OnClickListener() {

        public void onClick(View v) {
            // A second tap is ignored while either picker's save animation is still running.
            if ((mRepCountAnimatorSet != null && mRepCountAnimatorSet.isStarted())
                    || (mWeightAnimatorSet != null && mWeightAnimatorSet.isStarted())) {
                return;
            }

            final Set set = getSet();

            // The set number is reported before it is incremented, so the tracker receives the
            // number of the set just saved.
            TrackerUtils.sendSaveSet(LogActivity.this, mExerciseEquipment, mSuggestedSet, set, mSetNumber);

            // Incremented directly rather than through setSetNumber, so the label keeps showing
            // "Set Saved" and only picks up the new number when the slide-in starts.
            mSetNumber++;

            final float startSetCountX = mSetNumberView.getX();
            final float startSetCountY = mSetNumberView.getY();
            // Used below as the upward lift. The integer division halves it, so 45 pixels gives a
            // 22-pixel lift.
            final int setCountSize = getResources().getDimensionPixelSize(R.dimen.number_picker_number_text);
            mSetCountAnimatorSet = new AnimatorSet();

            final Display display = getWindowManager().getDefaultDisplay();
            final Point screenSize = new Point();
            display.getSize(screenSize);

            // Slides the label in from just off the left edge back to its start position. It
            // begins at 900 ms and lasts 300 ms.
            final ObjectAnimator left = AnimationUtils.withStartDelay(
                    ObjectAnimator.ofFloat(
                            mSetNumberView,
                            "x",
                            -mSetNumberView.getWidth(),
                            startSetCountX
                    )
                            .setDuration(300),
                    900
            );
            left.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    invalidateSetNumberView(true);
                }
            });
            // Timeline: the label rises for 300 ms, then from 800 ms slides one screen width to
            // the left. At 900 ms it snaps back to its original y and the slide-in starts.
            mSetCountAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat(
                            mSetNumberView,
                            "y",
                            startSetCountY,
                            startSetCountY - setCountSize / 2
                    )
                            .setDuration(300),
                    AnimationUtils.withStartDelay(
                            ObjectAnimator.ofFloat(
                                    mSetNumberView,
                                    "x",
                                    startSetCountX,
                                    startSetCountX - screenSize.x
                            )
                                    .setDuration(300),
                            800
                    ),
                    AnimationUtils.withStartDelay(
                            ObjectAnimator.ofFloat(
                                    mSetNumberView,
                                    "y",
                                    startSetCountY
                            ).setDuration(0),
                            900
                    ),
                    left
            );
            mSetCountAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mSetNumberView.setText("Set Saved");
                }
            });
            mSetCountAnimatorSet.start();

            // The weight animation is offset by 100 relative to the reps animation. Both returned
            // animators gate the next tap.
            mRepCountAnimatorSet = mRepCountPicker.animateSaveSet(0);
            mWeightAnimatorSet = mWeightPicker.animateSaveSet(100);

            // Weight is compared as an exact float. Any change to either picker makes this false,
            // so the next suggestion leaves the user's values alone.
            mUsedSuggestedSet =
                    mSuggestedSet != null && set.weight == mSuggestedSet.weight && set.reps == mSuggestedSet.reps;

            // Once the set is stored, the suggestion and set count are reloaded, which moves the
            // label to the count plus one.
            mManager.saveSet(set, mExerciseEquipment.exercise.name, new WorkoutManager.Listener() {
                @Override
                public void onDone() {
                    new LoadSetValuesTask().execute();
                }
            });
        }
    };

    private View.OnClickListener mChangeExerciseListener = new View.OnClickListener() {

        public void onClick(View v) {
            TrackerUtils.sendChangeExercise(LogActivity.this);
            ExerciseListActivity.start(LogActivity.this);
        }
    };

    /**
     * Reads the suggested set and the current set count off the main thread, then applies them in
     * onPostExecute on the main thread.
     */
    private class LoadSetValuesTask extends AsyncTask<Void, Void, Void> {

        int setCount;
        Set set;

        @Override
        protected Void doInBackground(Void... voids) {
            final WorkoutHelper helper = WorkoutHelper.getInstance(LogActivity.this);
            set = helper.getSuggestedSet(mExerciseEquipment.exercise.id);
            setCount = helper.getCurrentSetCount(mExerciseEquipment.exercise.id, mExerciseEquipment.equipment.id);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (set != null) {
                // only scroll to the suggestion if the user hasn't picked different values
                if (mSuggestedSet == null || mUsedSuggestedSet) {
                    // If the weight picker is still animating a save, the scroll waits for that
                    // animation to end or be cancelled, and the listener then removes itself.
                    if (!mWeightPicker.isAnimationRunning()) {
                        mWeightPicker.scrollToWeight(set.weight);
                        mRepCountPicker.scrollToValue(set.reps);

                    } else {
                        mWeightPicker.setSaveSetAnimatorListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {}

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mWeightPicker.scrollToWeight(set.weight);
                                mRepCountPicker.scrollToValue(set.reps);
                                mWeightPicker.setSaveSetAnimatorListener(null);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                mWeightPicker.scrollToWeight(set.weight);
                                mRepCountPicker.scrollToValue(set.reps);
                                mWeightPicker.setSaveSetAnimatorListener(null);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        });
                    }
                }
            }

            mSuggestedSet = set;
            // For example, 2 sets logged gives setSetNumber(3), which only takes effect if the
            // label is not already further ahead.
            setSetNumber(setCount + 1);
        }
    }

    private Set getSet() {
        final Set ret = new Set();
        ret.exerciseId = mExerciseEquipment.exercise.id;
        ret.equipmentId = mExerciseEquipment.equipment.id;
        ret.reps = mRepCountPicker.getSelectedValue();
        ret.weight = mWeightPicker.getSelectedWeight();
        // The timestamp is stored in seconds, not milliseconds.
        ret.createdAt = System.currentTimeMillis() / 1000;
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.workout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean ret;

        switch (item.getItemId()) {
            // Ends the workout, then opens one of three screens. The predictions help comes first
            // if it has never been shown. Next is the Google Fit help, if that sync is off and its
            // help has not been shown. Otherwise the workout recap opens.
            case R.id.action_end_workout:
                TrackerUtils.sendEndWorkoutFromOptionsMenu(this);
                mManager.endWorkout();

                if (!NextHelpActivity.wasShown(this, PredictionsHelpActivity.class)) {
                    PredictionsHelpActivity.start(this);
                } else if (!SettingsManager.isGoogleFitEnabled(this)
                        && !NextHelpActivity.wasShown(this, ConnectToGoogleFitHelpActivity.class)) {
                    ConnectToGoogleFitHelpActivity.startAtEndOfWorkout(this);
                } else {
                    WorkoutRecapActivity.start(this);
                }

                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

}
