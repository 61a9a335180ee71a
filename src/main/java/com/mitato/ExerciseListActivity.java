/*
 * Shows the exercise list during a workout. The adapter splits the list into a predictions
 * category, used only when there is no search text, and an all-exercises category, both loaded off
 * the UI thread by LoadExercisesTask. Search text changes, state restore, and adding or deleting
 * custom exercises all end by starting a new LoadExercisesTask, which reads mSearchString and can
 * scroll to a saved position or a named exercise. In multi-choice mode only custom exercises can
 * stay checked; their ids are collected in mCheckedExerciseIds and deleted through WorkoutManager
 * after confirmation. Tapping a row opens a one-time help screen for its equipment type, or else
 * the log screen.
 */
package com.mitato;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.transition.Explode;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.mitato.base.NextActivity;
import com.mitato.base.NextHelpActivity;
import com.mitato.database.WorkoutHelper;
import com.mitato.managers.WorkoutManager;
import com.mitato.models.ExerciseEquipment;
import com.mitato.services.SearchTrackerService;
import com.mitato.utils.Assert;
import com.mitato.utils.TrackerUtils;
import com.mitato.widgets.InputDialog;

import java.util.ArrayList;

public class ExerciseListActivity extends NextActivity implements SearchView.OnQueryTextListener {

    /**
     * Caps the length of a custom exercise name; the add dialog enforces it and onSubmit asserts
     * it again.
     */
    private static final int MAX_CUSTOM_EXERCISE_NAME_LENGTH = 64;
    private static final String STATE_POSITION = "state_position";
    private static final String STATE_SEARCH_STRING = "state_search_string";
    private static final String STATE_SEARCH_VIEW_EXPANDED = "state_search_view_expanded";

    /**
     * Ids of the custom exercises checked in the current action mode. The contains check keeps it
     * free of duplicates. It is cleared when the mode ends and after a deletion is confirmed.
     */
    private ArrayList<Integer> mCheckedExerciseIds;

    private ExerciseAdapter mAdapter;
    private MenuItem mSearchMenuItem;
    /**
     * Current search query. It is null until the user types or a saved query is restored, and
     * LoadExercisesTask reads it on its background thread to filter the list.
     */
    private String mSearchString;
    @InjectView(android.R.id.list)
    ListView mListView;
    @InjectView(R.id.no_results)
    TextView mNoResultsView;
    /**
     * Values restored in onCreate. The position is used by the first load, while the two search
     * fields wait for onCreateOptionsMenu, because the SearchView exists only from then on.
     */
    private int mSavedStatePosition;
    private String mSavedStateSearchString;
    private boolean mSavedStateSearchViewExpanded;

    /**
     * Opens the list with a fade. FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the back
     * stack by finishing the activities above it, instead of stacking a second list.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ExerciseListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Grants access to this screen only while WorkoutManager reports a workout in progress.
     */
    @Override
    public boolean isAuthorized() {
        return WorkoutManager.getInstance(this).isWorkoutInProgress();
    }

    @Override
    public void setupBackTransition() {
        // Uses the same fade as start() when this screen is left.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 when the key is absent. A negative value is reset to 0
            // below, so a stored -3 restores to the top of the list.
            mSavedStatePosition = savedInstanceState.getInt(STATE_POSITION);
            Assert.assertTrue(mSavedStatePosition >= 0);
            if (mSavedStatePosition < 0) {
                mSavedStatePosition = 0;
            }

            // getString returns null when the key is absent; onCreateOptionsMenu treats null and
            // empty text alike, as no saved query.
            mSavedStateSearchString = savedInstanceState.getString(STATE_SEARCH_STRING);
            mSavedStateSearchViewExpanded = savedInstanceState.getBoolean(STATE_SEARCH_VIEW_EXPANDED);
        }

        // Window transitions such as Explode exist only from API 21, so older devices keep the
        // default exit animation.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setAllowReturnTransitionOverlap(true);
            getWindow().setExitTransition(new Explode());
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.exercises));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_exercise_list);
        // Injection must follow setContentView, because the ids are looked up in the inflated
        // layout; before that, mListView and mNoResultsView are null.
        ButterKnife.inject(this);

        mAdapter = new ExerciseAdapter(this);
        // CHOICE_MODE_MULTIPLE_MODAL starts the contextual action mode on a long press and routes
        // each check change to mMultiChoiceModeListener.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(mMultiChoiceModeListener);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(findViewById(android.R.id.empty));

        mCheckedExerciseIds = new ArrayList<Integer>();

        // After a restore, the load scrolls back to the saved first visible row. A fresh start
        // uses position -1, which equals AdapterView.INVALID_POSITION, so no scroll happens.
        if (savedInstanceState != null) {
            new LoadExercisesTask(mSavedStatePosition).execute();
        } else {
            new LoadExercisesTask().execute();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the first visible row, not a checked item. Reading mSearchMenuItem assumes
        // onCreateOptionsMenu has already run and set it.
        outState.putInt(STATE_POSITION, mListView.getFirstVisiblePosition());
        outState.putString(STATE_SEARCH_STRING, mSearchString);
        outState.putBoolean(STATE_SEARCH_VIEW_EXPANDED, mSearchMenuItem.isActionViewExpanded());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Empties the adapter's categories, which hold the cursors that LoadExercisesTask handed
        // over.
        mAdapter.clearCategories();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.exercise_list, menu);

        // The search item is kept so that onSaveInstanceState and the add action can read or
        // collapse its expansion state.
        mSearchMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
        searchView.setQueryHint(getString(R.string.exercises_search_hint));
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);     // Hide submit (arrow) icon

        // Saved search state is applied here because the SearchView exists only after inflation.
        // The view is expanded before the query text is set, and mSearchString is assigned
        // directly so that any load reads the restored query.
        if (mSavedStateSearchViewExpanded) {
            mSearchMenuItem.expandActionView();
        }
        if (!TextUtils.isEmpty(mSavedStateSearchString)) {
            mSearchString = mSavedStateSearchString;
            searchView.setQuery(mSavedStateSearchString, false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as handled; only ids other than search and add fall through to the base class.
        boolean processed = true;
        switch (item.getItemId()) {
            case R.id.search:
                TrackerUtils.sendSearchFromOptionsMenu(this);
                break;

            case R.id.add:
                TrackerUtils.sendStartAddCustomExercises(this);
                // Collapses the search view before the add dialog opens.
                mSearchMenuItem.collapseActionView();
                showAddCustomExerciseDialog();
                break;

            default:
                processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    /**
     * Returns false, which leaves a submit to the SearchView's default handling; the list is
     * already filtered on every change.
     */
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Every change, including clearing the text, records the string and starts a fresh load.
     * Several loads can be in flight at once, and each one's onPostExecute replaces the adapter's
     * categories.
     */
    public boolean onQueryTextChange(String newText) {
        mSearchString = newText;
        SearchTrackerService.trackSuccessiveSearchString(this, newText);
        new LoadExercisesTask().execute();
        return true;
    }

    /**
     * Trims the dialog input and ignores blank names. Once WorkoutManager has added the exercise,
     * the list reloads and scrolls to it by name; for example, "  Squat " is stored and looked up
     * as "Squat".
     */
    private final InputDialog.OnSubmitListener mSubmitListener = new InputDialog.OnSubmitListener() {
        public void onSubmit(final String inputString) {
            final String finalInput = inputString.trim();
            if (!TextUtils.isEmpty(finalInput)) {
                Assert.assertTrue(finalInput.length() <= MAX_CUSTOM_EXERCISE_NAME_LENGTH);
                WorkoutManager.getInstance(ExerciseListActivity.this).addCustomExercise(finalInput,
                        new WorkoutManager.Listener() {
                            public void onDone() {
                                TrackerUtils.sendAddCustomExercises(ExerciseListActivity.this, finalInput);
                                Toast.makeText(ExerciseListActivity.this, R.string.exercise_added,
                                        Toast.LENGTH_LONG).show();
                                // Passes the trimmed name, which onPostExecute resolves to a row
                                // with getExercisePosition after the reload.
                                new LoadExercisesTask(finalInput).execute();
                            }

                            public void onError(String errorMessage) {
                                Toast.makeText(ExerciseListActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }
    };

    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows the adapter reports as disabled ignore taps.
            if (mAdapter.isEnabled(position)) {
                ExerciseEquipment selectedExerciseEquipment = (ExerciseEquipment) mAdapter.getItem(position);
                // The tracking event records whether predictions are shown, whether this row is
                // one of them, and the current search text.
                TrackerUtils.sendSelectExercise(ExerciseListActivity.this, selectedExerciseEquipment, mAdapter.hasPredictions(),
                        mAdapter.isPrediction(position), mSearchString);

                // Checks barbell, then dumbbell, then bodyweight. The first matching type whose
                // help has not been shown opens that help. A barbell exercise whose help was
                // already shown falls through to the later checks and, if none match, to
                // LogActivity.
                if (selectedExerciseEquipment.equipment.isBarbell() && !NextHelpActivity.wasShown(ExerciseListActivity.this,
                        BarbellsLogHelpActivity.class)) {
                    BarbellsLogHelpActivity.start(ExerciseListActivity.this, selectedExerciseEquipment);
                } else if (selectedExerciseEquipment.equipment.isDumbbell() && !NextHelpActivity.wasShown(ExerciseListActivity.this,
                        DumbbellsLogHelpActivity.class)) {
                    DumbbellsLogHelpActivity.start(ExerciseListActivity.this, selectedExerciseEquipment);
                } else if (selectedExerciseEquipment.equipment.isBodyweight() && !NextHelpActivity.wasShown(ExerciseListActivity.this,
                        BodyweightLogHelpActivity.class)) {
                    BodyweightLogHelpActivity.start(ExerciseListActivity.this, selectedExerciseEquipment);
                } else {
                    LogActivity.start(ExerciseListActivity.this, selectedExerciseEquipment);
                }
            }
        }
    };

    /**
     * Lets only custom exercises stay checked. Checking a built-in one is undone at once,
     * unchecking always removes the id, and the title shows the count while at least one item is
     * checked.
     */
    private final AbsListView.MultiChoiceModeListener mMultiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                              boolean checked) {
            ExerciseEquipment selectedExerciseEquipment = (ExerciseEquipment) mAdapter.getItem(position);
            Assert.assertNotNull(selectedExerciseEquipment);
            Assert.assertNotNull(selectedExerciseEquipment.exercise);
            if (selectedExerciseEquipment != null && selectedExerciseEquipment.exercise != null) {
                // Entered for any uncheck, and for a check of a custom exercise.
                if (selectedExerciseEquipment.exercise.isCustom || !checked) {
                    if (checked && !mCheckedExerciseIds.contains(selectedExerciseEquipment.exercise.id)) {
                        mCheckedExerciseIds.add(selectedExerciseEquipment.exercise.id);
                    } else if (!checked) {
                        // Wrapping the id in an Integer makes remove(Object) remove by value; a
                        // plain int would be taken as an index.
                        mCheckedExerciseIds.remove(new Integer(selectedExerciseEquipment.exercise.id));
                    }

                    // When the count drops to 0, the previous title stays.
                    if (mCheckedExerciseIds.size() != 0) {
                        mode.setTitle(String.format(getString(R.string.x_selected), mCheckedExerciseIds.size()));
                    }
                } else if (!selectedExerciseEquipment.exercise.isCustom && checked) {
                    // Unchecking here calls this listener again with checked false. The id was
                    // never added, so that remove finds nothing.
                    mListView.setItemChecked(position, false);
                }
            }
        }

        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            boolean processed;
            switch (item.getItemId()) {
                case R.id.delete:
                    TrackerUtils.sendStartDeleteCustomExercises(ExerciseListActivity.this);
                    // The action mode stays open until the user confirms; cancelling keeps the
                    // current selection.
                    showDeletionConfirmationDialog(mode);
                    processed = true;
                    break;

                default:
                    processed = false;
            }
            return processed;
        }

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.exercise_list_contextual, menu);
            return true;
        }

        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, whether from back, a finish after deletion, or an empty
            // selection, so no stale ids carry over to the next mode.
            mCheckedExerciseIds.clear();
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the contextual menu never changes after creation.
            return false;
        }
    };

    private void showAddCustomExerciseDialog() {
        InputDialog dialog = new InputDialog(this);
        dialog.setTitle(R.string.add_exercise);
        dialog.setHint(R.string.name);
        // Limits typed input to the same cap that onSubmit asserts.
        dialog.setMaxLength(MAX_CUSTOM_EXERCISE_NAME_LENGTH);
        dialog.setPositiveLabel(R.string.add);
        dialog.setSubmitListener(mSubmitListener);
        dialog.show();
    }

    /**
     * Pluralises the title and message by the checked count; an empty list just ends the mode. On
     * OK, the ids are handed to WorkoutManager and the mode finishes right away, while the toast
     * and the reload wait for onDone.
     */
    private void showDeletionConfirmationDialog(final ActionMode mode) {
        Assert.assertNotNull(mCheckedExerciseIds);
        Assert.assertTrue(mCheckedExerciseIds.size() > 0);
        if (mCheckedExerciseIds == null || mCheckedExerciseIds.size() == 0) {
            mode.finish();
        } else {
            // The count is copied here because the list is cleared before onDone shows the toast.
            final int numCheckedExercises = mCheckedExerciseIds.size();
            new AlertDialog.Builder(ExerciseListActivity.this)
                    .setTitle(getResources().getQuantityString(R.plurals.delete_this_exercise,
                            numCheckedExercises))
                    .setMessage(getResources().getQuantityString(R.plurals.all_logged_information_will_,
                            numCheckedExercises))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            TrackerUtils.sendDeleteCustomExercises(ExerciseListActivity.this);
                            WorkoutManager.getInstance(ExerciseListActivity.this).deleteCustomExercises(mCheckedExerciseIds,
                                    new WorkoutManager.Listener() {
                                        @Override
                                        public void onDone() {
                                            Toast.makeText(ExerciseListActivity.this,
                                                    String.format(getString(R.string.x_deleted), numCheckedExercises),
                                                    Toast.LENGTH_LONG).show();
                                            new LoadExercisesTask().execute();
                                        }
                                    });
                            mCheckedExerciseIds.clear();
                            mode.finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Queries cursors on a background thread and rebuilds the adapter on the UI thread. Each
     * constructor sets at most one scroll target: a name, a position, or neither (-1, which equals
     * INVALID_POSITION).
     */
    private class LoadExercisesTask extends AsyncTask<Void, Void, Void> {

        private final String aGoToExerciseName;
        private final int aGoToPosition;
        /**
         * Each cursor is either handed to the adapter or closed in onPostExecute.
         */
        private Cursor aAllCursor;
        private Cursor aProbableCursor;

        public LoadExercisesTask() {
            this.aGoToExerciseName = null;
            this.aGoToPosition = -1;
        }

        public LoadExercisesTask(String goToExerciseName) {
            aGoToExerciseName = goToExerciseName;
            aGoToPosition = -1;
        }

        public LoadExercisesTask(int goToPosition) {
            aGoToExerciseName = null;
            aGoToPosition = goToPosition;
        }

        @Override
        protected Void doInBackground(Void... params) {
            WorkoutHelper helper = WorkoutHelper.getInstance(ExerciseListActivity.this);

            // Predictions are queried only when the search text is empty. During a search,
            // aProbableCursor stays null and only the filtered all-exercises list is shown.
            if (TextUtils.isEmpty(mSearchString)) {
                aProbableCursor = helper.getProbableExerciseEquipmentCursor();
            }
            aAllCursor = helper.getExerciseEquipmentCursor(mSearchString);

            return null;
        }

        // Running in UI thread
        @Override
        protected void onPostExecute(Void result) {
            // Old categories are removed before fresh ones are added, so results never pile up
            // across loads.
            mAdapter.clearCategories();

            if (aProbableCursor != null) {
                if (aProbableCursor.getCount() > 0) {
                    mAdapter.addPredictionsCategory(aProbableCursor);
                } else {
                    aProbableCursor.close();
                }
            }

            // An empty cursor is closed rather than added, so the adapter never holds an empty
            // category.
            if (aAllCursor.getCount() > 0) {
                mAdapter.addAllExercisesCategory(aAllCursor);
            } else {
                aAllCursor.close();
            }

            mAdapter.notifyDataSetChanged();

            int selectedPosition;
            // A name takes priority over a position. After an add, the new exercise's row is
            // looked up by name; after a restore, the saved index is used.
            if (!TextUtils.isEmpty(aGoToExerciseName)) {
                selectedPosition = mAdapter.getExercisePosition(aGoToExerciseName);
                Assert.assertFalse(AdapterView.INVALID_POSITION == selectedPosition);
            } else {
                selectedPosition = aGoToPosition;
            }

            // A value of -1 skips scrolling. The selection is posted so it runs after this
            // callback returns, following the data change.
            if (selectedPosition != AdapterView.INVALID_POSITION) {
                mListView.clearFocus();
                final int position = selectedPosition;
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.requestFocusFromTouch();
                        mListView.setSelection(position);
                        mListView.requestFocus();
                    }
                });
            }

            // Shows the no-results text in place of the list whenever the adapter has no rows, for
            // example when a search matches nothing.
            boolean empty = mAdapter.getCount() == 0;
            mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
            mNoResultsView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }
}
