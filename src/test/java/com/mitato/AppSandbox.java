/*
 * Base of the Robolectric tests. Before each test it takes the application, fixes the locale and
 * sets the clock to START_MILLIS. Tests drive screens with launch, follow, click, submit and
 * clickPreference, and each of these lets queued work run before returning. After each test,
 * settle drains pending work and then the app's static singletons, the Parse state and the
 * recorded Fitness and Analytics fields are reset, so no state carries over to the next test.
 * Helpers such as saveSet and startWorkout call WorkoutManager directly and settle, so the
 * database is up to date when the assertions run.
 */
package com.mitato;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.fitness.Fitness;
import com.mitato.base.NextApplication;
import com.mitato.database.ItemExistsException;
import com.mitato.database.WorkoutHelper;
import com.mitato.managers.GoogleFitManager;
import com.mitato.managers.WorkoutManager;
import com.mitato.models.Set;
import com.parse.Parse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric as Android would: NextApplication first (TestNextApplication, with
 * the manifest's permissions granted). The app's singletons and Parse keep static state, so each
 * test starts them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppSandbox {

    /** Thursday 17 December 2026, 10:00 UTC. */
    protected static final long START_MILLIS = 1797501600000L;

    /**
     * The application Robolectric created for this test; set in setUpApplication.
     */
    protected Application app;

    @Before
    public void setUpApplication() {
        app = RuntimeEnvironment.getApplication();
        // A fixed locale keeps the formatted numbers, dates and letter sections the tests compare
        // the same on any machine.
        Locale.setDefault(Locale.UK);
        // The app reads Robolectric's clock (robolectric.properties instruments com.mitato).
        SystemClock.setCurrentTimeMillis(START_MILLIS);
    }

    @After
    public void resetStaticState() {
        // Pending database and background work runs before the singletons are cleared, so it
        // cannot touch state the next test starts anew.
        settle();
        ReflectionHelpers.callStaticMethod(Parse.class, "destroy");
        ReflectionHelpers.setStaticField(WorkoutManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WorkoutHelper.class, "sInstance", null);
        // The Fit client and its queued runnables are static, so both are cleared.
        ReflectionHelpers.setStaticField(GoogleFitManager.class, "sFitClient", null);
        ReflectionHelpers.<ArrayList<?>>getStaticField(GoogleFitManager.class, "sRunnables").clear();
        ReflectionHelpers.setStaticField(NextApplication.class, "sUniqueId", null);
        ReflectionHelpers.setStaticField(GoogleAnalytics.class, "sInstance", null);
        // The Fitness API fields record subscriptions, sessions and disable calls across tests, so
        // they are emptied and zeroed here.
        Fitness.RecordingApi.subscriptions.clear();
        Fitness.SessionsApi.started.clear();
        Fitness.SessionsApi.stopped.clear();
        Fitness.SessionsApi.inserted.clear();
        Fitness.ConfigApi.disableFitCount = 0;
    }

    /** Lets the database thread, the AsyncTasks and the main looper run until all is done. */
    protected void settle() {
        // Four rounds, because work finishing on one queue can post more work to another: a
        // database task may post to the main looper, which may start an AsyncTask.
        for (int i = 0; i < 4; i++) {
            // WorkoutManager is read reflectively because it exists only once some code has asked
            // for it.
            Object manager = ReflectionHelpers.getStaticField(WorkoutManager.class, "sInstance");
            if (manager != null) {
                Handler handler = ReflectionHelpers.getField(manager, "mHandler");
                // The handler's post serves as an Executor. Waiting for a countdown posted behind
                // the queued messages means everything queued before it has run.
                await(handler::post);
            }
            // AsyncTasks run one at a time on the serial executor, so a countdown queued there
            // runs after every earlier task.
            await(AsyncTask.SERIAL_EXECUTOR);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Queues a latch countdown on the executor and blocks for up to ten seconds until it has run.
     */
    private static void await(Executor executor) {
        CountDownLatch latch = new CountDownLatch(1);
        executor.execute(latch::countDown);
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> T launch(Class<T> activityClass) {
        // setup takes the activity through create, start, post-create, resume and becoming visible
        // before the queues are drained.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        settle();
        return controller.get();
    }

    /** Starts the activity that the given one started last, as Android would. */
    protected Activity follow(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // followed once.
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing was started from " + from);
        }
        // The intent is passed on, so the new activity sees the extras the previous one put in.
        Activity next = Robolectric.buildActivity(activityClassOf(intent), intent).setup().get();
        settle();
        return next;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClassOf(android.content.Intent intent) {
        try {
            // The activity class is taken from the intent's explicit component name.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected void click(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        view.performClick();
        settle();
    }

    protected java.util.List<Map<String, String>> hits() {
        // The list of hits recorded by the GoogleAnalytics instance, oldest first.
        return GoogleAnalytics.getInstance(app).hits;
    }

    /** The last analytics hit, as category/action/label. */
    protected String lastHit() {
        // Fails on an empty list; category, action and label are joined with "/", such as
        // "Exercise/Add/sled push".
        Map<String, String> hit = hits().get(hits().size() - 1);
        return hit.get("category") + "/" + hit.get("action") + "/" + hit.get("label");
    }

    protected SQLiteDatabase db() {
        return WorkoutHelper.getInstance(app).getWritableDatabase();
    }

    protected long queryLong(String sql, String... args) {
        // DatabaseUtils.longForQuery returns the first column of the first row as a long.
        return DatabaseUtils.longForQuery(db(), sql, args);
    }

    protected void startWorkout() {
        WorkoutManager.getInstance(app).startWorkout();
        settle();
    }

    protected void endWorkout() {
        WorkoutManager.getInstance(app).endWorkout();
        settle();
    }

    /** Moves the clock on; the app's times are read from it. */
    protected void advanceMinutes(long minutes) {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
    }

    /** Logs a set as LogActivity's save does, through WorkoutManager.saveSet. */
    protected void saveSet(int exerciseId, int equipmentId, int reps, float weight) {
        Set set = new Set();
        set.exerciseId = exerciseId;
        set.equipmentId = equipmentId;
        set.reps = reps;
        set.weight = weight;
        // createdAt is in seconds, read from the same clock that advanceMinutes moves.
        set.createdAt = ShadowSystem.currentTimeMillis() / 1000;
        // The name argument is "exercise " plus the id; the listener does nothing, because settle
        // already waits for the save to finish.
        WorkoutManager.getInstance(app).saveSet(set, "exercise " + exerciseId, new WorkoutManager.Listener() {
            @Override
            public void onDone() {
            }
        });
        settle();
    }

    protected void insertCustomExercise(String name) {
        try {
            // A duplicate name fails the test instead of being ignored.
            WorkoutHelper.getInstance(app).insertCustomExercise(name);
        } catch (ItemExistsException e) {
            throw new AssertionError(e);
        }
    }

    /** Types into the open InputDialog and presses its positive button. */
    protected static void submit(String text) {
        // Expects the latest dialog to be an AppCompat AlertDialog with an edittext view.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(text);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the click's callbacks posted to the main looper; background work still needs
        // settle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static PreferenceFragment fragment(Activity activity) {
        // The preference screens are placed in android.R.id.content, as SettingsActivity does.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    protected static void clickPreference(Activity activity, int keyId) {
        PreferenceFragment fragment = fragment(activity);
        // Clicks the preference whose key is the string with the given resource id, as if it were
        // tapped on the fragment's screen.
        fragment.findPreference(activity.getString(keyId)).performClick(fragment.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void markHelpShown(Class<?> helpClass) {
        // The key is the pref_was_x_help_screen_shown format filled with the help class's full
        // name; storing true marks that help as already seen.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_was_x_help_screen_shown, helpClass.getName()), true).commit();
    }
}
