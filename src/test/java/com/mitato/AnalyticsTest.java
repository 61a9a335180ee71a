/*
 * Checks the analytics plumbing. The first test checks that the install id is a UUID, is cached
 * and is stored in default preferences. The second drives TrackerUtils from a launched
 * HomeActivity and reads the custom dimension and metric fields of the last recorded hit.
 */
package com.mitato;

import android.preference.PreferenceManager;

import com.mitato.base.NextApplication;
import com.mitato.models.Equipment;
import com.mitato.models.Exercise;
import com.mitato.models.ExerciseEquipment;
import com.mitato.models.Set;
import com.mitato.utils.TrackerUtils;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AnalyticsTest extends AppSandbox {

    @Test
    public void eachInstallHasOneRandomInstallId() {
        String id = NextApplication.getInstallId(app);
        // Parsing the id and printing it again must give the same text, so the id is a well-formed
        // UUID string.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, PreferenceManager.getDefaultSharedPreferences(app).getString("pref_unique_id", null));

        // Clearing only the static cache makes getInstallId read the stored preference, which must
        // give back the same id.
        ReflectionHelpers.setStaticField(NextApplication.class, "sUniqueId", null);
        assertEquals(id, NextApplication.getInstallId(app));

        ReflectionHelpers.setStaticField(NextApplication.class, "sUniqueId", null);
        // With both the cache and the preference gone, a new random id is generated.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        assertNotEquals(id, NextApplication.getInstallId(app));
    }

    /**
     * Fields of the newest hit; hits are appended, so the last index is the most recent.
     */
    private Map<String, String> lastHitFields() {
        return hits().get(hits().size() - 1);
    }

    @Test
    public void selectAndSaveEventsCarryTheirDimensionsAndMetrics() {
        NextApplication application = (NextApplication) app;
        // getTracker returns one shared tracker rather than building a new one on each call.
        assertSame(application.getTracker(), application.getTracker());
        assertTrue(application.getTracker().advertisingIdCollection);
        HomeActivity activity = launch(HomeActivity.class);
        ExerciseEquipment squat = new ExerciseEquipment();
        squat.exercise = new Exercise();
        squat.exercise.name = "squat";
        squat.equipment = new Equipment();
        squat.equipment.id = Equipment.BARBELL_ID;

        TrackerUtils.sendSelectExercise(activity, squat, true, true, "squ");
        Map<String, String> hit = lastHitFields();
        assertEquals("yes", hit.get("cd5"));
        assertEquals("yes", hit.get("cd2"));
        assertEquals("yes", hit.get("cd9"));
        assertEquals("squ", hit.get("cd4"));
        assertEquals("no", hit.get("cd10"));
        // With both flags false and an empty query, cd5 reads "no" and cd2 and cd4 are left out of
        // the hit.
        TrackerUtils.sendSelectExercise(activity, squat, false, false, "");
        hit = lastHitFields();
        assertEquals("no", hit.get("cd5"));
        assertFalse(hit.containsKey("cd2"));
        assertFalse(hit.containsKey("cd4"));

        Set predicted = new Set();
        predicted.reps = 8;
        predicted.weight = 50f;
        Set actual = new Set();
        actual.reps = 6;
        actual.weight = 52.5f;
        // Predicted 8 reps at 50 against actual 6 reps at 52.5: cm4 expects 52.5 − 50 = 2.5 and
        // cm5 expects 6 − 8 = −2.0.
        TrackerUtils.sendSaveSet(activity, squat, predicted, actual, 3);
        hit = lastHitFields();
        assertEquals("Set/Button Press/Save", lastHit());
        assertEquals("squat", hit.get("cd1"));
        assertEquals("3", hit.get("cd3"));
        assertEquals("no", hit.get("cd2"));
        assertEquals("no", hit.get("cd6"));
        assertEquals("yes", hit.get("cd5"));
        assertEquals("2.5", hit.get("cm4"));
        assertEquals("-2.0", hit.get("cm5"));
        assertEquals("2.0", hit.get("cm7"));
        // With no predicted set, cd5 turns to "no" and the metric built from the prediction, cm4,
        // is left out.
        TrackerUtils.sendSaveSet(activity, squat, null, actual, 1);
        assertEquals("no", lastHitFields().get("cd5"));
        assertFalse(lastHitFields().containsKey("cm4"));

        // The label is trimmed and lower-cased, so "  Sled Push " is reported as "sled push".
        TrackerUtils.sendAddCustomExercises(activity, "  Sled Push ");
        assertEquals("Exercise/Add/sled push", lastHit());
    }
}
