/*
 * Lets the app report moving to the foreground or background by broadcasting explicit intents to
 * this receiver. Going to the foreground removes the ongoing-workout notification. Going to the
 * background posts that notification, but only while a workout is in progress.
 */
package com.mitato.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitato.managers.WorkoutManager;

public class AppStatusReceiver extends BroadcastReceiver {

    private static final String ACTION_TO_FOREGROUND = "com.mitato.ACTION_TO_FOREGROUND";
    private static final String ACTION_TO_BACKGROUND = "com.mitato.ACTION_TO_BACKGROUND";

    /**
     * The intent names this receiver class, so the broadcast is addressed to this component.
     */
    public static void toForeground(Context context) {
        Intent intent = new Intent(context, AppStatusReceiver.class);
        intent.setAction(ACTION_TO_FOREGROUND);
        context.sendBroadcast(intent);
    }

    public static void toBackground(Context context) {
        Intent intent = new Intent(context, AppStatusReceiver.class);
        intent.setAction(ACTION_TO_BACKGROUND);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored.
        if(intent != null) {
            String action = intent.getAction();
            if(ACTION_TO_FOREGROUND.equals(action)) {
                onForeground(context);
            } else if(ACTION_TO_BACKGROUND.equals(action)) {
                onBackground(context);
            }
        }
    }

    private void onForeground(Context context) {
        WorkoutManager.getInstance(context).removeNotificationOfOngoingWorkout();
    }

    private void onBackground(Context context) {
        WorkoutManager manager = WorkoutManager.getInstance(context);
        if(manager.isWorkoutInProgress()) {
            manager.notifyOfOngoingWorkout();
        }
    }
}
