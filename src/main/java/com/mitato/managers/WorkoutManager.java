/*
 * Runs workout and exercise database work through WorkoutHelper by posting it to the handler from
 * getHandler(). Listener results are posted back through mMainHandler. The workout-in-progress
 * flag lives in the default SharedPreferences and is committed on the calling thread before the
 * database work is posted, so isWorkoutInProgress changes right away. When Google Fit is enabled,
 * starting and ending a workout also start and stop a Google Fit session keyed by the last
 * workout's id. A single ongoing notification, identified by NOTIFICATION_ID_WORKOUT_IN_PROGRESS,
 * shows the workout in progress.
 */
package com.mitato.managers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.mitato.HomeActivity;
import com.mitato.R;
import com.mitato.base.NextManager;
import com.mitato.database.ItemExistsException;
import com.mitato.database.WorkoutHelper;
import com.mitato.models.Equipment;
import com.mitato.models.ExerciseMuscleExhaustion;
import com.mitato.models.Set;
import com.mitato.models.Workout;
import com.mitato.receivers.EndWorkoutReceiver;
import com.mitato.utils.Assert;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class WorkoutManager extends NextManager {

    /**
     * notifyOfOngoingWorkout and removeNotificationOfOngoingWorkout share this id, so the cancel
     * removes exactly the notification that notify posted.
     */
    private static final int NOTIFICATION_ID_WORKOUT_IN_PROGRESS = 1;
    private static WorkoutManager sInstance;
    private final Context mContext;
    private final WorkoutHelper mHelper;

    /**
     * Posts results back to the main thread.
     */
    private final Handler mMainHandler;

    /**
     * Lazily creates the single instance under a class lock. Only the context of the first call is
     * kept, and later calls' contexts are ignored.
     */
    public static WorkoutManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (WorkoutManager.class) {
                if (sInstance == null) {
                    sInstance = new WorkoutManager(context);
                }
            }
        }
        return sInstance;
    }

    private WorkoutManager(Context context) {
        mContext = context;
        mHelper = WorkoutHelper.getInstance(mContext);
        mMainHandler = new Handler(context.getMainLooper());
    }

    @Override
    protected boolean needsHandler() {
        return true;
    }

    /**
     * onError is a no-op by default, so callers only have to implement onDone. Both callbacks are
     * invoked through mMainHandler.
     */
    public abstract static class Listener {
        public void onError(String userFriendlyErrorMessage) { }
        public abstract void onDone();
    }

    /**
     * Add a custom exercise. If the exercise is not present yet {@param listener.onDone}
     * will be called, otherwise {@param listener.onError} will be called with an error
     * string localized to the device's preferred language.
     */
    public void addCustomExercise(final String exerciseName,
                                  final Listener listener) {
        Assert.assertNotEmpty(exerciseName);
        // An empty name returns before anything is posted, so the listener is never called in that
        // case.
        if (TextUtils.isEmpty(exerciseName)) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The flag is a final holder because the result is set in one anonymous Runnable
                // and read in another one that is posted afterwards.
                final AtomicBoolean itemExists = new AtomicBoolean(false);
                try {
                    mHelper.insertCustomExercise(exerciseName);
                } catch (ItemExistsException e) {
                    itemExists.set(true);
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!itemExists.get()) {
                            listener.onDone();
                        } else {
                            listener.onError(mContext.getString(R.string.this_exercise_is_already_present));
                        }
                    }
                });
            }
        });
    }

    public void deleteCustomExercises(ArrayList<Integer> customExerciseIds,
                                      final Listener listener) {
        Assert.assertNotNull(customExerciseIds);
        Assert.assertNotEmpty(customExerciseIds);
        // A null or empty list returns without posting, so the listener gets no callback.
        if (customExerciseIds == null || customExerciseIds.size() == 0) {
            return;
        }
        // Copying the list means changes the caller makes after this call cannot alter which ids
        // get deleted.
        final ArrayList<Integer> finalCustomExerciseIds = new ArrayList<>(customExerciseIds);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mHelper.deleteCustomExercises(finalCustomExerciseIds);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDone();
                    }
                });
            }
        });
    }

    public void saveSet(final Set set, final String exerciseName, final Listener listener) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!mHelper.isWorkoutInProgress()) {
                    Assert.fail();
                    // Start a workout so the set has one to belong to.
                    mHelper.insertWorkoutStartedNow();
                }
                // insertSet returns the new row id. It must be stored on the set before
                // saveToDatastore and before the per-muscle history rows below, which reference
                // set.id.
                set.id = mHelper.insertSet(set);
                set.saveToDatastore(mContext, exerciseName);
                Equipment equipment = mHelper.getEquipment(set.equipmentId);
                // Muscle exhaustion is only tracked for equipment that supports it. Sets on other
                // equipment skip straight to onDone.
                if (equipment.supportsMuscleExhaustion()) {
                    ExerciseMuscleExhaustion[] exerciseMuscleExhaustionArray
                            = mHelper.getExerciseMuscleExhaustion(set.exerciseId);
                    if (exerciseMuscleExhaustionArray != null) {
                        float baseExhaustion = set.getExhaustion();
                        for (ExerciseMuscleExhaustion exerciseMuscleExhaustion
                                : exerciseMuscleExhaustionArray) {
                            // Keep a history of the exhaustion per muscle
                            mHelper.insertSetMuscleExhaustion(set.id,
                                    exerciseMuscleExhaustion.muscle.id,
                                    exerciseMuscleExhaustion.currentExhaustion);
                            // Adds intensity × base exhaustion × equipment weight factor. For
                            // example, with intensity 0.5, base 2.0 and weightFactor 1.5, the
                            // increase is 1.5, so a muscle at 3.0 goes to 4.5. The history row
                            // written just above keeps 3.0, the value before this set.
                            exerciseMuscleExhaustion.currentExhaustion
                                    += exerciseMuscleExhaustion.intensity *
                                    baseExhaustion *
                                    equipment.weightFactor;
                            mHelper.updateMuscleExhaustion(exerciseMuscleExhaustion.muscle.id,
                                    exerciseMuscleExhaustion.currentExhaustion);
                        }
                    }
                }
                // onDone is posted only after the set and all exhaustion updates are written.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDone();
                    }
                });
            }
        });
    }

    /**
     * Reads the preference flag rather than the database. It is false until startWorkout sets it.
     */
    public boolean isWorkoutInProgress() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(mContext.getString(R.string.pref_is_workout_in_progress), false);
    }

    /**
     * Queries WorkoutHelper directly on the calling thread, not through the handler.
     */
    public Workout getLastWorkout() {
        return mHelper.getLastWorkout();
    }

    public void startWorkout() {
        Assert.assertFalse(isWorkoutInProgress());
        // The flag is committed synchronously so isWorkoutInProgress is true as soon as this
        // returns, even before the workout row exists.
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putBoolean(mContext.getString(R.string.pref_is_workout_in_progress), true)
                .commit();
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mHelper.insertWorkoutStartedNow();
                if (SettingsManager.isGoogleFitEnabled(mContext)) {
                    // This runs after insertWorkoutStartedNow in the same Runnable, so
                    // getLastWorkout returns the workout just inserted and its id becomes the Fit
                    // session identifier.
                    GoogleFitManager.startSession(mContext, mHelper.getLastWorkout().id);
                }
            }
        });
    }

    public void endWorkout() {
        Assert.assertTrue(isWorkoutInProgress());
        // Clearing the flag first lets a still-queued notifyOfOngoingWorkout see that the workout
        // ended and skip posting a notification.
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putBoolean(mContext.getString(R.string.pref_is_workout_in_progress), false)
                .commit();
        removeNotificationOfOngoingWorkout();
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mHelper.resetPerMuscleExhaustion();
                mHelper.insertWorkoutEndedNow();
                if (SettingsManager.isGoogleFitEnabled(mContext)) {
                    // Stops the Fit session under the same workout id that startWorkout used as
                    // its identifier.
                    GoogleFitManager.endSession(mContext, mHelper.getLastWorkout().id);
                }
            }
        });
    }

    public void notifyOfOngoingWorkout() {
        Assert.assertTrue(isWorkoutInProgress());
        // The current workout is looked up on the handler's thread.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // A workout that ended after this was posted gets no notification.
                if (!isWorkoutInProgress()) {
                    return;
                }
                Intent continueIntent = new Intent(mContext, HomeActivity.class);
                continueIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                continueIntent.setAction(Intent.ACTION_MAIN);
                // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls update the same
                // PendingIntent instead of creating new ones.
                PendingIntent continuePendingIntent = PendingIntent
                        .getActivity(mContext, 0, continueIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                // Tapping the End workout action broadcasts EndWorkoutReceiver's intent rather
                // than opening an activity.
                PendingIntent endPendingIntent = PendingIntent
                        .getBroadcast(mContext, 0,
                                EndWorkoutReceiver.getEndWorkoutIntent(mContext),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                Workout currentWorkout = mHelper.getLastWorkout();
                Notification notification = new NotificationCompat.Builder(mContext)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_PROGRESS)
                        .setSmallIcon(R.drawable.icon_status_bar_notification)
                        .setContentTitle(mContext.getString(R.string.workout_in_progress))
                        .setContentText(mContext.getString(R.string.touch_to_log_your_sets))
                        .setContentIntent(continuePendingIntent)
                        .setWhen(currentWorkout.startedAt * 1000L)
                        .setUsesChronometer(true)
                        .addAction(0,
                                mContext.getString(R.string.end_workout),
                                endPendingIntent)
                        .setOngoing(true)
                        .setColor(mContext.getResources().getColor(R.color.primary))
                        .build();
                NotificationManager notificationManager =
                        (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(NOTIFICATION_ID_WORKOUT_IN_PROGRESS, notification);
            }
        });
    }

    /**
     * Runs on the calling thread. endWorkout calls it right after clearing the in-progress flag.
     */
    public void removeNotificationOfOngoingWorkout() {
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID_WORKOUT_IN_PROGRESS);
    }
}
