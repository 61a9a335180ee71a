/*
 * Covers the set logging screen. Saving a set stores it, raises muscle exhaustion, records a hit
 * and uploads it to a local Parse server, which is started before each test and stopped after it.
 * launchLog opens the screen the way the exercise list's pick does and then drives frames so the
 * pickers settle. awaitUploadedSet polls the server's received objects until this install's set
 * appears. launchLog is static and takes the test as a parameter so that WorkoutTest can reuse it.
 */
package com.mitato;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mitato.base.NextApplication;
import com.mitato.models.Equipment;
import com.mitato.models.Exercise;
import com.mitato.models.ExerciseEquipment;
import com.mitato.widgets.BodyWeightPicker;
import com.mitato.widgets.RepCountPicker;
import com.mitato.widgets.WeightPicker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Map;

import parse.ParseServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogTest extends AppSandbox {

    private ParseServer mServer;

    @Before
    public void startParseServer() throws Exception {
        mServer = ParseServer.start("http://127.0.0.1:1337/parse/");
    }

    @After
    public void stopParseServer() {
        mServer.stop();
    }

    /** Opens the log screen for an exercise as the list's pick does. */
    static LogActivity launchLog(AppSandbox test, int exerciseId, String name, int equipmentId) {
        ExerciseEquipment exerciseEquipment = new ExerciseEquipment();
        exerciseEquipment.exercise = new Exercise();
        exerciseEquipment.exercise.id = exerciseId;
        exerciseEquipment.exercise.name = name;
        // isCustom follows the equipment id: it is true only for Equipment.CUSTOM_ID.
        exerciseEquipment.exercise.isCustom = equipmentId == Equipment.CUSTOM_ID;
        exerciseEquipment.equipment = new Equipment();
        exerciseEquipment.equipment.id = equipmentId;
        Intent intent = new Intent(test.app, LogActivity.class).putExtra("EXTRA_EXERCISE_EQUIPMENT", exerciseEquipment);
        // visible() attaches the window so the pickers can be drawn below. settle() runs pending
        // work before the frames start.
        LogActivity log = Robolectric.buildActivity(LogActivity.class, intent).setup().visible().get();
        test.settle();
        // The pickers scroll to the suggested set as they are drawn; Robolectric draws no frames.
        drawFrames(log.findViewById(R.id.rep_count_picker), log.findViewById(R.id.weight_picker));
        return log;
    }

    private static void drawFrames(View... views) {
        // One 100 x 100 bitmap is reused as the canvas for every draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // 60 steps of 16 ms advance the main looper by 960 ms in total. Each view is drawn after
        // every step so its scroll can move forward frame by frame.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            for (View view : views) {
                view.draw(canvas);
            }
        }
    }

    private static String setCount(LogActivity log) {
        return ((TextView) log.findViewById(R.id.set_count)).getText().toString();
    }

    /** The set that this install sent; Parse of earlier tests may still be sending theirs. */
    private JSONObject awaitUploadedSet() throws Exception {
        String installId = NextApplication.getInstallId(app);
        // Up to 200 passes with a 100 ms wait each, so it gives up after roughly 20 seconds.
        for (int i = 0; i < 200; i++) {
            // wait needs the list's monitor and releases it while blocked, so the list can grow
            // meanwhile. Each pass rescans the whole list.
            synchronized (mServer.objects) {
                for (JSONObject object : mServer.objects) {
                    if (installId.equals(object.getString("installId"))) {
                        return object;
                    }
                }
                mServer.objects.wait(100);
            }
        }
        throw new AssertionError("no set arrived from " + installId);
    }

    @Test
    public void savingASetStoresItRaisesExhaustionAndUploadsIt() throws Exception {
        startWorkout();
        LogActivity log = launchLog(this, 1, "bench press", Equipment.BARBELL_ID);
        // The title is the exercise name in title case, although it was passed in lower case.
        assertEquals("Bench Press", log.getSupportActionBar().getTitle().toString());
        assertEquals("1st Set", setCount(log));
        RepCountPicker reps = log.findViewById(R.id.rep_count_picker);
        WeightPicker weight = log.findViewById(R.id.weight_picker);
        reps.setSelectedValue(8);
        weight.setSelectedWeight(20f);

        click(log, R.id.save_set_button);
        // The stored row has equipment_id 2, so this assertion requires Equipment.BARBELL_ID to be
        // 2.
        assertEquals(1, queryLong("SELECT COUNT(*) FROM zet WHERE exercise_id = 1 AND equipment_id = 2 AND reps = 8 AND weight = 20"));
        // Three per-muscle rows are added, each starting from zero because nothing was logged
        // before.
        assertEquals(3, queryLong("SELECT COUNT(*) FROM set_muscle_exhaustion WHERE exhaustion_at_start = 0"));
        // intensity 3 (chest) x (1 + 0.5 x 20 x 8 x 8) x weight factor 1
        assertEquals(1923, queryLong("SELECT current_exhaustion FROM muscle_exhaustion WHERE muscle_id = 1"));
        Map<String, String> hit = hits().get(hits().size() - 1);
        assertEquals("Set/Button Press/Save", lastHit());
        // The hit's custom fields are compared as strings, so a numeric one reads 8.0 rather than
        // 8.
        assertEquals("1", hit.get("cd3"));
        assertEquals("8.0", hit.get("cm2"));

        // The counter moves on only after three seconds of main looper time, so it is read after
        // that idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
        assertEquals("2nd Set", setCount(log));

        // The uploaded fields mirror the saved set, with isCustom false for a barbell exercise.
        JSONObject uploaded = awaitUploadedSet();
        assertEquals("Set", uploaded.getString("className"));
        assertEquals(1, uploaded.getInt("exerciseId"));
        assertEquals(2, uploaded.getInt("equipmentId"));
        assertEquals(8, uploaded.getInt("repCount"));
        assertEquals(20.0, uploaded.getDouble("weight"), 0.001);
        assertEquals(false, uploaded.getBoolean("isCustom"));
    }

    @Test
    public void aCustomExercisesSetIsUploadedWithItsNameAndNoExhaustion() throws Exception {
        startWorkout();
        // The custom exercise row must exist before the screen opens for id 10000 with the custom
        // equipment id.
        insertCustomExercise("Zercher Carry");
        LogActivity log = launchLog(this, 10000, "zercher carry", Equipment.CUSTOM_ID);
        click(log, R.id.save_set_button);
        JSONObject uploaded = awaitUploadedSet();
        // The name is uploaded in lower case, exactly as passed to launchLog, and a custom
        // exercise writes no exhaustion rows.
        assertEquals("zercher carry", uploaded.getString("exerciseName"));
        assertEquals(true, uploaded.getBoolean("isCustom"));
        assertEquals(0, queryLong("SELECT COUNT(*) FROM set_muscle_exhaustion"));
    }

    @Test
    public void theNextLoadPreselectsTheSuggestedSet() {
        startWorkout();
        advanceMinutes(1);
        // After one saved set, the screen counts the second set and preselects that set's 6 reps
        // and 30.
        saveSet(1, 2, 6, 30f);
        LogActivity log = launchLog(this, 1, "bench press", Equipment.BARBELL_ID);
        assertEquals("2nd Set", setCount(log));
        assertEquals(6, (int) ((RepCountPicker) log.findViewById(R.id.rep_count_picker)).getSelectedValue());
        assertEquals(30f, ((WeightPicker) log.findViewById(R.id.weight_picker)).getSelectedWeight(), 0.001f);

        // The next workout suggests from the exhaustion history of the workout before.
        advanceMinutes(1);
        saveSet(1, 2, 10, 25f);
        advanceMinutes(1);
        endWorkout();
        advanceMinutes(60);
        startWorkout();
        advanceMinutes(1);
        // A different exercise in a new workout an hour later still gets 6 x 30, not the later 10
        // x 25.
        log = launchLog(this, 4, "overhead press", Equipment.BARBELL_ID);
        assertEquals("1st Set", setCount(log));
        assertEquals(6, (int) ((RepCountPicker) log.findViewById(R.id.rep_count_picker)).getSelectedValue());
        assertEquals(30f, ((WeightPicker) log.findViewById(R.id.weight_picker)).getSelectedWeight(), 0.001f);
    }

    @Test
    public void bodyweightExercisesUseTheBodyweightPickerAndChangeExerciseGoesBack() {
        startWorkout();
        LogActivity log = launchLog(this, 10, "push up", Equipment.BODYWEIGHT_ID);
        // Bodyweight equipment uses BodyWeightPicker. The cast below succeeds, so it is a
        // WeightPicker, and it starts at 0.
        assertTrue(log.findViewById(R.id.weight_picker) instanceof BodyWeightPicker);
        assertEquals(0f, ((WeightPicker) log.findViewById(R.id.weight_picker)).getSelectedWeight(), 0f);

        // Changing exercise opens the exercise list and records a hit of its own.
        click(log, R.id.next_exercise_button);
        assertEquals(ExerciseListActivity.class.getName(),
                shadowOf(log).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Exercise/Button Press/Change", lastHit());
    }

    @Test
    public void aLongPressTypesACustomValueAndABadOneIsRefused() {
        startWorkout();
        LogActivity log = launchLog(this, 1, "bench press", Equipment.BARBELL_ID);
        RepCountPicker reps = log.findViewById(R.id.rep_count_picker);
        WeightPicker weight = log.findViewById(R.id.weight_picker);

        // A long press with no MotionEvent is enough to open typed entry, and submit answers that
        // prompt.
        reps.onLongPress(null);
        submit("77");
        assertEquals(77, (int) reps.getSelectedValue());

        weight.onLongPress(null);
        submit("7");
        assertEquals(7f, weight.getSelectedWeight(), 0f);

        reps.onLongPress(null);
        // Zero, empty and non-numeric input all get the same refusal, and the last accepted 77
        // reps stays selected.
        submit("0");
        assertEquals("Please enter a valid number that is not too big.", latestDialogMessage());
        reps.onLongPress(null);
        submit("");
        assertEquals("Please enter a valid number that is not too big.", latestDialogMessage());
        weight.onLongPress(null);
        submit("heavy");
        assertEquals("Please enter a valid number that is not too big.", latestDialogMessage());
        assertEquals(77, (int) reps.getSelectedValue());
    }
}
