/*
 * Checks that the application is a NextApplication and that home offers to start a workout. The
 * end button is hidden because no workout is in progress.
 */
package com.mitato;

import android.view.View;
import android.widget.Button;

import com.mitato.base.NextApplication;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppSandbox {

    @Test
    public void applicationStartsAndHomeOffersStartWorkout() {
        assertTrue(app instanceof NextApplication);
        HomeActivity home = launch(HomeActivity.class);
        Button start = home.findViewById(R.id.start_workout_button);
        assertEquals("Start workout", start.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.end_workout_button).getVisibility());
    }
}
