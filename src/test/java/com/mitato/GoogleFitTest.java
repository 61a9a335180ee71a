/*
 * Runs the Google Fit integration end to end through the settings switch, the connect help screen
 * and the workout lifecycle. Each test drives real activities and then checks three things: the
 * flag stored by SettingsManager, the latest recorded hit, and the calls collected on the Fitness
 * APIs (subscriptions, started, stopped and inserted sessions, and the disable count). Within a
 * test the order matters. The switch shows as checked only after the help screen's result is
 * handed back, and sessions follow workouts only once Google Fit is enabled.
 */
package com.mitato;

import android.app.Activity;
import android.content.Intent;
import android.preference.SwitchPreference;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.mitato.managers.SettingsManager;
import com.mitato.models.Workout;
import com.mitato.database.WorkoutHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoogleFitTest extends AppSandbox {

    /**
     * Finds the switch in the settings fragment by its preference key string. The cast requires
     * that preference to be a SwitchPreference.
     */
    private SwitchPreference fitSwitch(Activity settings) {
        return (SwitchPreference) fragment(settings)
                .findPreference(app.getString(R.string.pref_google_fit_enabled));
    }

    @Test
    public void theSwitchConnectsThroughTheHelpScreenAndSessionsFollowWorkouts() {
        startWorkout();
        Workout workout = WorkoutHelper.getInstance(app).getLastWorkout();
        SettingsActivity settings = launch(SettingsActivity.class);

        // Tapping the switch does not turn it on by itself. It stays unchecked and starts the
        // connect help screen for a result.
        clickPreference(settings, R.string.pref_google_fit_enabled);
        assertFalse(fitSwitch(settings).isChecked());
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // The help screen is built from the exact intent the settings screen started, so it gets
        // the same extras a real launch would.
        ConnectToGoogleFitHelpActivity connect = Robolectric.buildActivity(
                ConnectToGoogleFitHelpActivity.class, request.intent).setup().get();
        settle();

        // Connecting stores the enabled flag at once and finishes with RESULT_OK, before the
        // settings screen hears anything.
        click(connect, R.id.connect_button);
        assertTrue(SettingsManager.isGoogleFitEnabled(app));
        assertTrue(connect.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
        assertEquals("Google Fit/Connected/Done", lastHit());
        assertEquals("yes", hits().get(hits().size() - 1).get("cd8"));
        // The switch becomes checked only when this result is handed back to the settings screen.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(fitSwitch(settings).isChecked());

        // Enabling during a workout subscribes to activity samples and starts a session for that
        // workout. Its identifier is the workout id as a string. Its start is startedAt times
        // 1000, so startedAt is held in seconds.
        assertEquals(DataType.TYPE_ACTIVITY_SAMPLE, Fitness.RecordingApi.subscriptions.get(0));
        Session session = Fitness.SessionsApi.started.get(0);
        assertEquals(String.valueOf(workout.id), session.identifier);
        assertEquals(workout.startedAt * 1000, session.startTimeMillis);

        // Ending stops the session by the same identifier. An hour later the next workout has id +
        // 1 and starts a second session.
        endWorkout();
        assertEquals(String.valueOf(workout.id), Fitness.SessionsApi.stopped.get(0));
        advanceMinutes(60);
        startWorkout();
        assertEquals(2, Fitness.SessionsApi.started.size());
        assertEquals(String.valueOf(workout.id + 1), Fitness.SessionsApi.started.get(1).identifier);
    }

    @Test
    public void switchingOffDisconnectsButIsRefusedDuringAWorkout() {
        // Enabling through SettingsManager starts the test already connected, without the help
        // screen.
        SettingsManager.setGoogleFitEnabled(app, true);
        startWorkout();
        SettingsActivity settings = launch(SettingsActivity.class);

        // While a workout runs, the tap is refused. The switch stays on, a dialog explains why,
        // and disableFitCount stays at 0.
        clickPreference(settings, R.string.pref_google_fit_enabled);
        settle();
        assertTrue(fitSwitch(settings).isChecked());
        assertEquals("End your current workout before disconnecting Google Fit.", latestDialogMessage());
        assertEquals(0, Fitness.ConfigApi.disableFitCount);

        // After the workout ends, the same tap disconnects: the stored flag turns false and
        // disableFitCount counts one call.
        endWorkout();
        clickPreference(settings, R.string.pref_google_fit_enabled);
        settle();
        assertFalse(SettingsManager.isGoogleFitEnabled(app));
        assertEquals(1, Fitness.ConfigApi.disableFitCount);
        assertEquals("Google Fit/Checkbox Press/Disconnect", lastHit());
    }

    private Activity endWorkoutFromHome() {
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.end_workout_button);
        return follow(home);
    }

    @Test
    public void theEndOfAWorkoutOffersGoogleFitOnceSkipOrConnectLeadToTheRecap() {
        // Marking the predictions help as shown makes ending a workout lead straight to the Google
        // Fit offer.
        markHelpShown(PredictionsHelpActivity.class);
        startWorkout();
        saveSet(1, 2, 5, 40f);
        Activity offer = endWorkoutFromHome();
        assertTrue(offer instanceof ConnectToGoogleFitHelpActivity);
        // Skip is an options menu item. onOptionsItemSelected returns true once it is handled, and
        // the skip forwards to the recap.
        assertTrue(offer.onOptionsItemSelected(new RoboMenuItem(R.id.action_skip)));
        assertEquals("Google Fit/Options Menu Press/Skip", lastHit());
        assertTrue(follow(offer) instanceof WorkoutRecapActivity);

        // Shown once: the next end goes to the recap.
        startWorkout();
        assertTrue(endWorkoutFromHome() instanceof WorkoutRecapActivity);

        // Connecting at the end of a workout inserts that workout as a session.
        advanceMinutes(60);
        startWorkout();
        advanceMinutes(30);
        endWorkout();
        Workout workout = WorkoutHelper.getInstance(app).getLastWorkout();
        // The offer has already been used, so the screen is opened by hand with the at-end extra
        // set.
        Intent atEnd = new Intent(app, ConnectToGoogleFitHelpActivity.class).putExtra("EXTRA_AT_END_OF_WORKOUT", true);
        ConnectToGoogleFitHelpActivity connect = Robolectric.buildActivity(
                ConnectToGoogleFitHelpActivity.class, atEnd).setup().get();
        click(connect, R.id.connect_button);
        assertTrue(SettingsManager.isGoogleFitEnabled(app));
        SessionInsertRequest inserted = Fitness.SessionsApi.inserted.get(0);
        assertEquals(String.valueOf(workout.id), inserted.session.identifier);
        assertEquals(workout.startedAt * 1000, inserted.session.startTimeMillis);
        assertEquals(workout.endedAt * 1000, inserted.session.endTimeMillis);
        DataPoint segment = inserted.dataSets.get(0).dataPoints.get(0);
        // The first data point spans the 30 minutes advanced between start and end (30 x 60 x 1000
        // = 1,800,000 ms) and is tagged as weightlifting.
        assertEquals(30 * 60 * 1000, segment.endTimeMillis - segment.startTimeMillis);
        assertEquals(FitnessActivities.WEIGHTLIFTING, segment.activity);
        assertTrue(follow(connect) instanceof WorkoutRecapActivity);
    }

    @Test
    public void aSignInResultThatArrivesAfterARotationConnects() {
        // setup() creates and resumes the screen. recreate() then replaces it with a new instance,
        // as a rotation does.
        ActivityController<ConnectToGoogleFitHelpActivity> controller = Robolectric.buildActivity(
                ConnectToGoogleFitHelpActivity.class).setup();
        controller.recreate();
        // The result with request code 1 reaches only the new instance, which must still connect
        // and finish.
        shadowOf(controller.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        settle();
        assertTrue(SettingsManager.isGoogleFitEnabled(app));
        assertTrue(controller.get().isFinishing());
    }
}
