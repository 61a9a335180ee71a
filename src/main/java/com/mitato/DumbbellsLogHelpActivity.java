/*
 * Help screen for logging dumbbell exercises: start opens it through the shared LogHelpActivity
 * launcher, and getLayout supplies the dumbbell layout.
 */
package com.mitato;

import android.app.Activity;

import com.mitato.models.ExerciseEquipment;

public class DumbbellsLogHelpActivity extends LogHelpActivity {
	public static void start(Activity activity, ExerciseEquipment exerciseEquipment) {
		start(activity, DumbbellsLogHelpActivity.class, exerciseEquipment);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_help_log_dumbbells;
	}
}
