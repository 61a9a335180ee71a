/*
 * Follows a workout through its lifecycle. It covers starting from home, continuing, and ending
 * from home, from the log screen's menu or from the ongoing notification, then checks which
 * screens follow. Assertions check the workout table, WorkoutManager's in-progress flag, the
 * latest hit and the next started activity. recap() and workoutThenRecap() turn the recap screen
 * into one string, so workouts an hour apart can be compared.
 */
package com.mitato;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mitato.database.WorkoutHelper;
import com.mitato.managers.WorkoutManager;
import com.mitato.receivers.EndWorkoutReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPendingIntent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WorkoutTest extends AppSandbox {

    @Test
    public void startingAWorkoutOpensTheListAndHomeThenOffersContinueAndEnd() {
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.start_workout_button);

        // Starting inserts one open workout row, with ended_at null, and opens the exercise list.
        assertTrue(WorkoutManager.getInstance(app).isWorkoutInProgress());
        assertEquals(1, queryLong("SELECT COUNT(*) FROM workout WHERE ended_at IS NULL"));
        assertEquals(ExerciseListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Workout/Button Press/Start", lastHit());

        // A fresh home screen reflects the running workout. The same button now continues it
        // instead of inserting a second row.
        home = launch(HomeActivity.class);
        assertEquals("Continue workout", ((Button) home.findViewById(R.id.start_workout_button)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.end_workout_button).getVisibility());
        click(home, R.id.start_workout_button);
        assertEquals(1, queryLong("SELECT COUNT(*) FROM workout"));
        assertEquals("Workout/Button Press/Continue", lastHit());
    }

    @Test
    public void endingFromHomeShowsThePredictionsHelpFirstThenTheRecap() {
        startWorkout();
        saveSet(1, 2, 5, 40f);
        // Exhaustion is first raised above zero, so the zero count after ending shows that ending
        // reset it.
        assertTrue(queryLong("SELECT COUNT(*) FROM muscle_exhaustion WHERE current_exhaustion > 0") > 0);

        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.end_workout_button);
        assertFalse(WorkoutManager.getInstance(app).isWorkoutInProgress());
        assertEquals(0, queryLong("SELECT COUNT(*) FROM workout WHERE ended_at IS NULL"));
        assertEquals(0, queryLong("SELECT COUNT(*) FROM muscle_exhaustion WHERE current_exhaustion > 0"));
        assertEquals("Workout/Button Press/End", lastHit());

        Activity help = follow(home);
        // With neither help shown yet, the predictions help comes before the recap.
        assertTrue(help instanceof PredictionsHelpActivity);
        click(help, R.id.got_it_button);
        assertTrue(follow(help) instanceof WorkoutRecapActivity);

        // Later the recap comes directly (Google Fit was offered once already).
        markHelpShown(ConnectToGoogleFitHelpActivity.class);
        startWorkout();
        home = launch(HomeActivity.class);
        click(home, R.id.end_workout_button);
        assertTrue(follow(home) instanceof WorkoutRecapActivity);
    }

    @Test
    public void endingFromTheLogScreensMenuOffersGoogleFitOnceThenShowsTheRecap() {
        markHelpShown(PredictionsHelpActivity.class);
        // Each pass starts, logs and ends a workout. The first end offers Google Fit, and because
        // it is offered once, the second goes to the recap.
        for (Class<?> next : new Class<?>[] {ConnectToGoogleFitHelpActivity.class, WorkoutRecapActivity.class}) {
            startWorkout();
            LogActivity log = LogTest.launchLog(this, 1, "bench press", 2);
            assertTrue(log.onOptionsItemSelected(new RoboMenuItem(R.id.action_end_workout)));
            settle();
            assertFalse(WorkoutManager.getInstance(app).isWorkoutInProgress());
            assertEquals("Workout/Options Menu Press/End", lastHit());
            assertEquals(next, follow(log).getClass());
        }
    }

    @Test
    public void theOngoingNotificationShowsInTheBackgroundAndItsActionEndsTheWorkout() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        startWorkout();
        long startedAt = WorkoutHelper.getInstance(app).getLastWorkout().startedAt;

        // No notification is posted while home is in the foreground. Stopping home posts
        // notification id 1.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        assertEquals(0, shadowOf(notifications).size());
        home.pause().stop();
        settle();

        Notification notification = shadowOf(notifications).getNotification(1);
        assertNotNull(notification);
        assertEquals("Workout in progress", shadowOf(notification).getContentTitle().toString());
        // The notification time is the workout start in milliseconds, since startedAt is held in
        // seconds.
        assertEquals(startedAt * 1000, notification.when);
        assertEquals("End workout", notification.actions[0].title.toString());

        // Returning to the foreground cancels the notification, and stopping again brings it back
        // for the action check.
        home.restart();
        settle();
        assertNull(shadowOf(notifications).getNotification(1));

        home.stop();
        settle();
        // The end action is a broadcast PendingIntent. Its saved intent is delivered by calling
        // EndWorkoutReceiver directly.
        ShadowPendingIntent endAction = shadowOf(shadowOf(notifications).getNotification(1).actions[0].actionIntent);
        assertTrue(endAction.isBroadcast());
        Intent endIntent = endAction.getSavedIntent();
        new EndWorkoutReceiver().onReceive(app, endIntent);
        settle();

        // The receiver ends the workout, closes its row, removes the notification and records its
        // own hit.
        assertFalse(WorkoutManager.getInstance(app).isWorkoutInProgress());
        assertEquals(0, queryLong("SELECT COUNT(*) FROM workout WHERE ended_at IS NULL"));
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals("Workout/Notification Action Press/End", lastHit());
    }

    @Test
    public void aScreenThatNeedsAWorkoutSendsTheUserHomeWithoutOne() {
        // Without a workout in progress, the exercise list sends the user home.
        ExerciseListActivity list = launch(ExerciseListActivity.class);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    private String recap() {
        WorkoutRecapActivity recap = launch(WorkoutRecapActivity.class);
        // Formats the screen as weight, unit, a slash and the description, matching the expected
        // strings below.
        return ((TextView) recap.findViewById(R.id.weight)).getText() + " "
                + ((TextView) recap.findViewById(R.id.weight_unit)).getText() + " / "
                + ((TextView) recap.findViewById(R.id.description)).getText();
    }

    /** A workout of one set of ten reps an hour after the last, then its recap. */
    private String workoutThenRecap(float weight) {
        advanceMinutes(60);
        startWorkout();
        advanceMinutes(1);
        saveSet(2, 2, 10, weight);
        advanceMinutes(1);
        endWorkout();
        return recap();
    }

    @Test
    public void theRecapComparesTheWeightLiftedWithTheWorkoutBefore() {
        startWorkout();
        advanceMinutes(1);
        saveSet(1, 2, 10, 50f);
        saveSet(1, 2, 5, 20f);
        advanceMinutes(1);
        endWorkout();
        // First workout: 10 x 50 + 5 x 20 = 600, with nothing earlier to compare against.
        assertEquals("600 KGS / Keep logging workouts to see your progress.", recap());
        // 10 x 70 = 700 is 100 more than 600. Then 10 x 50 = 500 is 200 less than 700.
        assertEquals("700 KGS / That's 100 more than your last workout!", workoutThenRecap(70f));
        assertEquals("500 KGS / That's 200 less than your last workout.", workoutThenRecap(50f));
        // 10 x 50.05 = 500.5 is only 0.5 above 500, and the expected text makes no comparison.
        assertEquals("500.5 KGS / Keep logging workouts to see your progress.", workoutThenRecap(50.05f));
    }

    @Test
    public void theRecapGoesStraightHomeWhenNothingWasLifted() {
        startWorkout();
        advanceMinutes(1);
        endWorkout();
        // With no sets logged, the recap starts the home screen at once.
        WorkoutRecapActivity recap = launch(WorkoutRecapActivity.class);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(recap).getNextStartedActivity().getComponent().getClassName());
    }
}
