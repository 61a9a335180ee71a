/*
 * Help screen for logging bodyweight exercises: start opens it through the shared LogHelpActivity
 * launcher, and getLayout supplies the bodyweight layout.
 */
package com.mitato;

import android.app.Activity;

import com.mitato.models.ExerciseEquipment;

public class BodyweightLogHelpActivity extends LogHelpActivity {
	public static void start(Activity activity, ExerciseEquipment exerciseEquipment) {
		start(activity, BodyweightLogHelpActivity.class, exerciseEquipment);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_help_log_bodyweight;
	}
}
