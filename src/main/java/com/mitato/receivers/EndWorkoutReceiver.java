/*
 * Builds the explicit intent that ends a workout. When that intent arrives, the receiver records
 * the event through TrackerUtils before telling WorkoutManager to end the workout.
 */
package com.mitato.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitato.managers.WorkoutManager;
import com.mitato.utils.TrackerUtils;

public class EndWorkoutReceiver extends BroadcastReceiver {

    private static final String ACTION_END_WORKOUT = "com.mitato.ACTION_END_WORKOUT";

    /**
     * Only builds the intent; the caller decides how and when it is delivered.
     */
    public static Intent getEndWorkoutIntent(Context context) {
        Intent intent = new Intent(context, EndWorkoutReceiver.class);
        intent.setAction(ACTION_END_WORKOUT);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a different action does nothing.
        if(intent != null) {
            String action = intent.getAction();
            if(ACTION_END_WORKOUT.equals(action)) {
                TrackerUtils.sendEndWorkoutFromNotification(context);
                WorkoutManager.getInstance(context).endWorkout();
            }
        }
    }
}
