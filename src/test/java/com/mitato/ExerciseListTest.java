/*
 * Drives ExerciseListActivity. The list's adapter is read through the list view; row renders one
 * position the way the screen does, with headers as "# Title" and items as "Exercise (Equipment)".
 * The tests cover the bundled list and the prediction section built from logged sets, search
 * filtering with its delayed tracker report, adding and deleting custom exercises, and the help
 * screen that comes before the log screen on the first pick.
 */
package com.mitato;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mitato.models.ExerciseEquipment;
import com.mitato.services.SearchTrackerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExerciseListTest extends AppSandbox {

    /**
     * The number of bundled exercise-equipment rows with no history and no custom exercises.
     */
    private static final int BUNDLED_PAIRS = 27;

    private ExerciseListActivity openList() {
        startWorkout();
        return launch(ExerciseListActivity.class);
    }

    private static ListView listView(ExerciseListActivity list) {
        return list.findViewById(android.R.id.list);
    }

    private static ExerciseAdapter adapter(ExerciseListActivity list) {
        return (ExerciseAdapter) listView(list).getAdapter();
    }

    private static String row(ExerciseListActivity list, int position) {
        // A fresh view is built for the position, with no recycled view, so it reflects the
        // adapter's current data.
        View view = adapter(list).getView(position, null, listView(list));
        TextView title = view.findViewById(R.id.title);
        if (title != null) {
            return "# " + title.getText();
        }
        return ((TextView) view.findViewById(R.id.exercise_name)).getText() + " ("
                + ((TextView) view.findViewById(R.id.equipment_name)).getText() + ")";
    }

    /**
     * Section headers are disabled positions and are skipped. Names are matched as stored, in
     * lower case, together with the equipment id. The test fails when there is no match.
     */
    private static int positionOf(ExerciseListActivity list, String exercise, int equipmentId) {
        ExerciseAdapter adapter = adapter(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.isEnabled(i)) {
                ExerciseEquipment item = (ExerciseEquipment) adapter.getItem(i);
                if (item.exercise.name.equals(exercise) && item.equipment.id == equipmentId) {
                    return i;
                }
            }
        }
        throw new AssertionError(exercise + " is not listed");
    }

    @Test
    public void theListShowsBundledExercisesAndPredictionsComeFirst() {
        ExerciseListActivity list = openList();
        ExerciseAdapter adapter = adapter(list);
        // With no logged sets, the adapter has only the bundled rows, with no headers.
        assertEquals(BUNDLED_PAIRS, adapter.getCount());
        assertEquals("Bench Press (Barbell)", row(list, 0));
        assertEquals("Bench Press (Dumbbell)", row(list, 1));
        assertEquals("Tricep Extension (Dumbbell)", row(list, BUNDLED_PAIRS - 1));
        assertFalse(adapter.hasPredictions());
        // Section 2 starts at row 6, and row 6 maps back to section 2.
        assertEquals(6, adapter.getPositionForSection(2));
        assertEquals(2, adapter.getSectionForPosition(6));

        // bench, squat, bench, squat, bench, deadlift, bench: squat followed bench most often.
        int[] exercises = {1, 2, 1, 2, 1, 3, 1};
        for (int exercise : exercises) {
            saveSet(exercise, 2, 5, 40f);
        }
        // Predictions are computed when the list loads, so a new launch is needed to see them.
        list = launch(ExerciseListActivity.class);
        adapter = adapter(list);
        assertTrue(adapter.hasPredictions());
        // 2 predictions + the Predictions header + 27 bundled rows + the All header = 31.
        assertEquals(2 + 1 + BUNDLED_PAIRS + 1, adapter.getCount());
        assertEquals("# Predictions", row(list, 0));
        // After bench, squat followed twice and deadlift once, so squat ranks first.
        assertEquals("Squat (Barbell)", row(list, 1));
        assertEquals("Deadlift (Barbell)", row(list, 2));
        assertEquals("# All", row(list, 3));
        assertEquals("Bench Press (Barbell)", row(list, 4));
        assertTrue(adapter.isPrediction(2));
        assertFalse(adapter.isPrediction(4));
        // Header rows cannot be clicked or checked.
        assertFalse(adapter.isEnabled(3));
        // Sections: the two categories, then the letters of the full list.
        assertEquals(0, adapter.getSectionForPosition(2));
        assertEquals(1, adapter.getSectionForPosition(3));
        assertEquals(3, adapter.getSectionForPosition(4));
        assertEquals(3, adapter.getPositionForSection(1));
        assertEquals(4, adapter.getPositionForSection(3));
        // Section 3 starts at the first bundled row, Bench Press, so its letter is "B".
        assertEquals("B", adapter.getSections()[3]);
    }

    private static SearchView searchView(ExerciseListActivity list) {
        // The search menu item is private, so it is read reflectively; expanding it creates its
        // SearchView.
        MenuItem search = ReflectionHelpers.getField(list, "mSearchMenuItem");
        search.expandActionView();
        return (SearchView) MenuItemCompat.getActionView(search);
    }

    /**
     * Drains the queue of started services and returns the most recent one, or null if none;
     * draining means the next call sees only newer starts.
     */
    private Intent lastStartedService() {
        Intent last = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            last = next;
        }
        return last;
    }

    @Test
    public void searchingFiltersTheListAndReportsWhatWasTyped() {
        ExerciseListActivity list = openList();
        insertCustomExercise("zercher carry");
        SearchView search = searchView(list);

        // Each query change starts the search tracker service; the intents for "dumb" and
        // "dumbbell" are kept for the service below.
        search.setQuery("dumb", false);
        settle();
        Intent first = lastStartedService();
        search.setQuery("dumbbell", false);
        settle();
        Intent second = lastStartedService();
        // Nine rows have "dumbbell" in them, with the bench press first.
        assertEquals(9, adapter(list).getCount());
        assertEquals("Bench Press (Dumbbell)", row(list, 0));

        search.setQuery("custom", false);
        settle();
        // "custom" matches the equipment name shown for the one custom exercise.
        assertEquals(1, adapter(list).getCount());
        assertEquals("Zercher Carry (Custom)", row(list, 0));

        search.setQuery("zzz", false);
        settle();
        // A query with no matches hides the list and shows the no_results view.
        assertEquals(View.GONE, listView(list).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_results).getVisibility());

        // The tracker reports "dumbbell" once its alarm finds it was not extended in time.
        SearchTrackerService service = Robolectric.buildService(SearchTrackerService.class).create().get();
        AlarmManager alarms = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        int hitsBefore = hits().size();
        // Each start schedules an alarm; the alarm's saved intent is taken back so it can be
        // delivered by hand.
        service.onStartCommand(first, 0, 1);
        Intent firstAlarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        service.onStartCommand(second, 0, 2);
        Intent secondAlarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        // Ten seconds pass before either alarm is delivered.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        service.onStartCommand(firstAlarm, 0, 3);
        // The "dumb" alarm sends nothing, because a longer query followed it.
        assertEquals(hitsBefore, hits().size());
        service.onStartCommand(secondAlarm, 0, 4);
        assertEquals(hitsBefore + 1, hits().size());
        assertEquals("Exercise/Search/dumbbell", lastHit());
    }

    @Test
    public void addingACustomExerciseReloadsTheListAtItAndADuplicateIsRefused() {
        ExerciseListActivity list = openList();
        searchView(list);

        list.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        // The text is typed with extra spaces and mixed case; it is stored trimmed and in lower
        // case.
        submit("  Zercher Carry ");
        settle();
        assertEquals("Exercise added", ShadowToast.getTextOfLatestToast());
        // The first custom exercise gets id 10000.
        assertEquals(10000, queryLong("SELECT _id FROM custom_exercise WHERE name = 'zercher carry'"));
        assertEquals(BUNDLED_PAIRS + 1, adapter(list).getCount());
        // Custom exercises are paired with equipment 4, which the rows show as Custom.
        int position = positionOf(list, "zercher carry", 4);
        assertEquals("Zercher Carry (Custom)", row(list, position));
        // After reloading, the list is positioned on the new exercise.
        assertEquals(position, listView(list).getSelectedItemPosition());
        assertEquals("Exercise/Add/zercher carry", lastHit());

        list.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        // Only the case differs from the stored name, so the insert is refused as a duplicate.
        submit("zercher CARRY");
        settle();
        assertEquals("This exercise is already present", ShadowToast.getTextOfLatestToast());

        // Toasts are cleared so the check below proves that a blank name shows no toast at all.
        ShadowToast.reset();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        submit("   ");
        settle();
        assertNull(ShadowToast.getLatestToast());
        // The duplicate and the blank name added nothing.
        assertEquals(1, queryLong("SELECT COUNT(*) FROM custom_exercise"));
    }

    @Test
    public void onlyCustomExercisesCanBeCheckedAndDeletedWithTheirSets() {
        // Inserted in this order, the three customs get ids 10000, 10001 and 10002, which the
        // saved sets below use.
        insertCustomExercise("zercher carry");
        insertCustomExercise("sled push");
        insertCustomExercise("farmer walk");
        ExerciseListActivity list = openList();
        saveSet(10000, 4, 5, 60f);
        saveSet(10001, 4, 5, 80f);
        saveSet(1, 2, 5, 40f);
        list = launch(ExerciseListActivity.class);
        ListView listView = listView(list);

        listView.setItemChecked(positionOf(list, "bench press", 2), true);
        // Checking a bundled exercise is refused, so nothing is checked.
        assertEquals(0, listView.getCheckedItemCount());
        listView.setItemChecked(positionOf(list, "zercher carry", 4), true);
        listView.setItemChecked(positionOf(list, "sled push", 4), true);
        // The ListView keeps its multi-choice action mode in a private field, so it is read
        // reflectively.
        ActionMode mode = ReflectionHelpers.getField(listView, "mChoiceActionMode");
        assertEquals("2 selected", mode.getTitle().toString());

        // Delete first asks for confirmation; nothing is removed until the positive button is
        // pressed.
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("All logged information about these exercises will be deleted.", latestDialogMessage());
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals("2 deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, queryLong("SELECT COUNT(*) FROM custom_exercise"));
        // Both deleted customs lose their sets; the farmer walk row and the bench set remain.
        assertEquals(0, queryLong("SELECT COUNT(*) FROM zet WHERE exercise_id >= 10000"));
        assertEquals(1, queryLong("SELECT COUNT(*) FROM zet"));
        assertEquals("Exercise/Delete/Done", lastHit());
    }

    /**
     * Clicks the row, then starts the activity the click launched and returns it.
     */
    private Activity pick(ExerciseListActivity list, String exercise, int equipmentId) {
        int position = positionOf(list, exercise, equipmentId);
        listView(list).performItemClick(null, position, 0);
        settle();
        return follow(list);
    }

    @Test
    public void pickingAnExerciseShowsItsLoggingHelpTheFirstTimeThenTheLogScreen() {
        ExerciseListActivity list = openList();

        Activity help = pick(list, "bench press", 2);
        assertTrue(help instanceof BarbellsLogHelpActivity);
        Map<String, String> hit = hits().get(hits().size() - 1);
        assertEquals("Exercise/List Item Press/bench press", lastHit());
        // The list-item hit carries cd5 = "no".
        assertEquals("no", hit.get("cd5"));
        // Dismissing the barbell help opens the log screen, titled with the capitalised exercise
        // name.
        click(help, R.id.got_it_button);
        LogActivity log = (LogActivity) follow(help);
        assertEquals("Bench Press", log.getSupportActionBar().getTitle().toString());

        // The barbell help was already seen, so squat on a barbell opens the log screen directly.
        assertTrue(pick(list, "squat", 2) instanceof LogActivity);
        assertTrue(pick(list, "bench press", 3) instanceof DumbbellsLogHelpActivity);
        assertTrue(pick(list, "push up", 1) instanceof BodyweightLogHelpActivity);
        // The second bodyweight pick skips the help that was shown the first time.
        assertTrue(pick(list, "push up", 1) instanceof LogActivity);
    }
}
