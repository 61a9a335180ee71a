/*
 * Brings an older workout.db up to the current schema, choosing steps from the old version number,
 * and then always re-runs the bundled import.sql.
 */
package com.mitato.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class WorkoutHelperVersioning {
	
	public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 1) {
			moveMuscleExhaustionToSeparateTable(db);
		}
		if (oldVersion < 5) {
			prepareForCustomExercises(db);
		}
		// Runs on every upgrade, after any schema steps.
		WorkoutHelper.importData(context, db);
	}
	
	/**
	 * Copies each muscle's current_exhaustion from the muscle table into the new muscle_exhaustion
	 * table, then drops the old index. One ContentValues is reused because each pass overwrites
	 * the same two keys.
	 */
	private static void moveMuscleExhaustionToSeparateTable(SQLiteDatabase db) {
		/*Create the table*/
		db.execSQL(WorkoutHelper.CREATE_MUSCLE_EXHAUSTION_TABLE);
		db.execSQL(WorkoutHelper.CREATE_MUSCLEEXHAUSTION_CURRENTEXHAUSTION_INDEX);
		
		/*Import each record*/
		Cursor c = db.query("muscle", new String[] { "_id", "current_exhaustion" }, null, null, null, null, null);
		ContentValues cv = new ContentValues();
		while (c.moveToNext()) {
			cv.put("muscle_id", c.getInt(0));
			cv.put("current_exhaustion", c.getFloat(1));
			db.insert("muscle_exhaustion", null, cv);
		}
		c.close();
		
		/*
		 * Finally, drop the old index for muscle exhaustion. 
		 */
		db.execSQL("DROP INDEX IF EXISTS muscle_currentexhaustion");
	}
	
	private static void prepareForCustomExercises(SQLiteDatabase db) {
		db.execSQL(WorkoutHelper.CREATE_CUSTOM_EXERCISE_TABLE);
		db.execSQL("DROP INDEX IF EXISTS exercise_name");
		
	}
}
