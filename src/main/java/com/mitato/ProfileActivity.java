/*
 * Lists logged sets with a ProfileCursorAdapter bound to the layout's list view. onCreate creates
 * the adapter with no cursor, each onResume gives it a fresh set cursor from WorkoutHelper, and
 * onDestroy takes the cursor away. The options menu leads to SettingsActivity, and other items
 * fall through to NextActivity.
 */
package com.mitato;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.mitato.base.NextActivity;
import com.mitato.database.WorkoutHelper;

/**
 * The history of logged sets, newest first. Its menu opens the settings.
 */
public class ProfileActivity extends NextActivity {

    private ProfileCursorAdapter mAdapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ProfileActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_profile);

        // There is no data yet; the first cursor arrives in onResume, which runs after onCreate.
        mAdapter = new ProfileCursorAdapter(this, null);
        ((ListView) findViewById(android.R.id.list)).setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every return, so new sets and a changed weight unit show.
        mAdapter.changeCursor(WorkoutHelper.getInstance(this).getSetCursor());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // CursorAdapter.changeCursor closes the cursor it replaces, so passing null here releases
        // the last query's cursor.
        mAdapter.changeCursor(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            SettingsActivity.start(this);
            return true;
        }
        // Up and any other item go on to NextActivity, which gives ActivityUtils the first chance
        // to handle them.
        return super.onOptionsItemSelected(item);
    }
}
