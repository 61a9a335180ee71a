/*
 * Manages the app's single SQLite database, workout.db: it creates the workout, set (table zet),
 * custom exercise and muscle exhaustion tables, loads the bundled import.sql asset, and answers
 * the queries the app needs about workouts, sets and exercises. One instance is shared through
 * getInstance, and the query methods open the database through the inherited getReadableDatabase
 * or getWritableDatabase. A workout row with ended_at NULL marks the workout in progress, and its
 * start time bounds which sets count as current. Set suggestions combine logged sets with
 * per-muscle exhaustion, and upgrades are handed to WorkoutHelperVersioning.
 */
package com.mitato.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.mitato.R;
import com.mitato.models.Equipment;
import com.mitato.models.ExerciseMuscleExhaustion;
import com.mitato.models.Set;
import com.mitato.models.Workout;
import com.mitato.utils.Assert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class WorkoutHelper extends SQLiteOpenHelper {
	
	public static final String CREATE_CUSTOM_EXERCISE_TABLE =
			"CREATE TABLE IF NOT EXISTS custom_exercise (_id INTEGER PRIMARY KEY, name TEXT UNIQUE NOT NULL)";
	
	private static final String CREATE_SET_TABLE = 
			"CREATE TABLE IF NOT EXISTS zet (_id INTEGER PRIMARY KEY, exercise_id INTEGER, equipment_id INTEGER, reps INTEGER, weight REAL, created_at INTEGER)";
	
	private static final String CREATE_WORKOUT_TABLE = 
			"CREATE TABLE IF NOT EXISTS workout (_id INTEGER PRIMARY KEY, started_at INTEGER, ended_at INTEGER)";
	
	/**
	 * Holds at most one row per muscle because muscle_id is the key, which lets
	 * updateMuscleExhaustion overwrite a muscle's row with replace.
	 */
	public static final String CREATE_MUSCLE_EXHAUSTION_TABLE =
	"CREATE TABLE IF NOT EXISTS muscle_exhaustion (muscle_id INTEGER PRIMARY KEY, current_exhaustion REAL DEFAULT 0)";
	
	/**
	 * One row per set and muscle, holding that muscle's exhaustion when the set was logged;
	 * getSmartSet compares it with the muscle's current value in muscle_exhaustion.
	 */
	private static final String CREATE_SET_MUSCLE_EXHAUSTION_TABLE = 
	"CREATE TABLE IF NOT EXISTS set_muscle_exhaustion (_id INTEGER PRIMARY KEY, set_id INTEGER, muscle_id INTEGER, exhaustion_at_start REAL)";	

	/**
	 * Indexes for the columns used in joins, filters and ordering.
	 */
	private static final String CREATE_WORKOUT_STARTEDAT_INDEX = 
			"CREATE INDEX IF NOT EXISTS workout_startedat ON workout(started_at)";
	private static final String CREATE_WORKOUT_ENDEDAT_INDEX = 
			"CREATE INDEX IF NOT EXISTS workout_endedat ON workout(ended_at)";
	
	private static final String CREATE_SET_EXERCISEID_EQUIPMENTID_CREATEDAT_INDEX = 
			"CREATE INDEX IF NOT EXISTS set_exerciseid_equipmentid_createdat ON zet(exercise_id, equipment_id, created_at)";
	private static final String CREATE_SET_EQUIPMENTID_CREATEDAT_INDEX = 
			"CREATE INDEX IF NOT EXISTS set_equipmentid_createdat ON zet(equipment_id, created_at)";
	private static final String CREATE_SET_CREATEDAT_INDEX = 
			"CREATE INDEX IF NOT EXISTS set_createdat ON zet(created_at)";
	
	private static final String CREATE_EXERCISEMUSCLE_MUSCLEID_EXERCISEID_INDEX = 
			"CREATE INDEX IF NOT EXISTS exercisemuscle_muscleid_exerciseid ON exercise_muscle(muscle_id, exercise_id)";
	
	private static final String CREATE_EXERCISEEQUIPMENT_EXERCISEID_INDEX = 
			"CREATE INDEX IF NOT EXISTS exerciseequipment_exerciseid ON exercise_equipment(exercise_id, equipment_id)";
	
	private static final String CREATE_EQUIPMENT_NAME_INDEX = 
			"CREATE INDEX IF NOT EXISTS equipment_name ON equipment(name)";
	
	public static final String CREATE_MUSCLEEXHAUSTION_CURRENTEXHAUSTION_INDEX = 
			"CREATE INDEX IF NOT EXISTS muscleexhaustion_currentexhaustion ON muscle_exhaustion(current_exhaustion)";
	
	private static final String CREATE_SETMUSCLEEXHAUSTION_SETID_MUSCLEID_EXHAUSTIONATSTART_INDEX = 
			"CREATE INDEX IF NOT EXISTS setmuscleexhaustion_setid_muscleid_exhaustionatstart ON set_muscle_exhaustion(set_id, muscle_id, exhaustion_at_start)";

	private static final String DATABASE_NAME = "workout.db";
	private static final int DATABASE_VERSION = 5;
	/**
	 * Volatile so the double-checked locking in getInstance cannot hand out a partly built
	 * instance.
	 */
	private static volatile WorkoutHelper sInstance;
	private final Context mContext;

	/**
	 * The context given on the first call is kept for the life of the instance and later ones are
	 * ignored; mContext is used to open assets and read string resources.
	 */
	public static WorkoutHelper getInstance(Context context) {
	    if (sInstance == null) {
	      synchronized (WorkoutHelper.class) {
	        if (sInstance == null) {
	          sInstance = new WorkoutHelper(context);
	        }
	      }
	    }
	    return sInstance;
	}
	
	private WorkoutHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_WORKOUT_TABLE);
		db.execSQL(CREATE_CUSTOM_EXERCISE_TABLE);
		db.execSQL(CREATE_SET_TABLE);
		db.execSQL(CREATE_SET_MUSCLE_EXHAUSTION_TABLE);
		db.execSQL(CREATE_MUSCLE_EXHAUSTION_TABLE);
		// The index statements below name tables that onCreate does not create itself (equipment,
		// exercise_equipment, exercise_muscle), so the import has to run first.
		importData(mContext, db);
		
		db.execSQL(CREATE_EQUIPMENT_NAME_INDEX);
		db.execSQL(CREATE_EXERCISEEQUIPMENT_EXERCISEID_INDEX);
		
		db.execSQL(CREATE_SET_EXERCISEID_EQUIPMENTID_CREATEDAT_INDEX);
		db.execSQL(CREATE_SET_EQUIPMENTID_CREATEDAT_INDEX);
		db.execSQL(CREATE_SET_CREATEDAT_INDEX);
		
		db.execSQL(CREATE_WORKOUT_STARTEDAT_INDEX);
		db.execSQL(CREATE_WORKOUT_ENDEDAT_INDEX);
		
		db.execSQL(CREATE_EXERCISEMUSCLE_MUSCLEID_EXERCISEID_INDEX);
		
		db.execSQL(CREATE_SETMUSCLEEXHAUSTION_SETID_MUSCLEID_EXHAUSTIONATSTART_INDEX);
		
		db.execSQL(CREATE_MUSCLEEXHAUSTION_CURRENTEXHAUSTION_INDEX);
	}
	
	/**
	 * Also re-run by WorkoutHelperVersioning on every upgrade. The text is cut at each semicolon,
	 * so every statement must end in one and no semicolon may appear inside a string literal.
	 */
	public static void importData(Context context, SQLiteDatabase db) {
		try {
			InputStream is = context.getAssets().open("import.sql");
			String content = inputStreamToString(is);
			String[] commands = content.split(";");
			for (final String command : commands) {
				// Skip empty fragments, e.g. after the last semicolon.
				if (!TextUtils.isEmpty(command))
					db.execSQL(command);
			}
		} catch (IOException e) {
			Assert.fail();
		}
	}
	
	private static String inputStreamToString(InputStream is) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(is));
		StringBuilder total = new StringBuilder();
		String line;
		try {
			while ((line = r.readLine()) != null) {
				// readLine drops line ends and nothing is put in their place, so a statement
				// spread over lines needs its own spaces at the line breaks.
				total.append(line);
			}
		} finally {
			// Closing the reader also closes the asset stream beneath it.
			r.close();
		}
		return total.toString();
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		WorkoutHelperVersioning.onUpgrade(mContext, db, oldVersion, newVersion);
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		/*Re-runs the creation statements (which skip existing tables and
		indexes) and re-imports the bundled data.*/
		onCreate(db);
	}
	
	/**
	 * Stores the name trimmed and lower-cased, so " Curl " and "curl" collide on the UNIQUE name
	 * column and raise ItemExistsException.
	 */
	public void insertCustomExercise(String name) throws ItemExistsException {
		name = name.trim().toLowerCase();
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query("custom_exercise", new String[] { "_id" }, 
				null, null, null, null, "_id DESC", "1");
		int newId;
		// Ids are handed out as one past the highest existing id, or MIN_ID when the table is
		// empty; e.g. a highest id of MIN_ID + 2 gives MIN_ID + 3. This keeps custom ids in their
		// own range, which matters because the queries union custom_exercise with exercise and
		// join on _id.
		if (cursor.getCount() == 0) newId = Contract.CustomExerciseEntry.MIN_ID;
		else {
			cursor.moveToFirst();
			newId = cursor.getInt(0) + 1;
		}
		cursor.close();
		Assert.assertTrue(newId >= Contract.CustomExerciseEntry.MIN_ID);
		ContentValues cv = new ContentValues();
		cv.put("_id", newId);
		cv.put("name", name);
		boolean success;
		try {
			// insertOrThrow returns the new row id, which is the _id given, so success means the
			// row landed at or above MIN_ID.
			success = db.insertOrThrow("custom_exercise", null, cv) >= Contract.CustomExerciseEntry.MIN_ID;
		} catch (SQLiteConstraintException e) {
			throw new ItemExistsException();
		}
		Assert.assertTrue(success);
	}
	
	/**
	 * Removes the given custom exercises and every set logged for them, either all together or not
	 * at all.
	 */
	public void deleteCustomExercises(ArrayList<Integer> ids) {
		Assert.assertNotNull(ids);
		Assert.assertNotEmpty(ids);
		if (ids == null || ids.size() == 0) return;
		StringBuilder exerciseWhereQuery = new StringBuilder();
		StringBuilder setWhereQuery = new StringBuilder();
		boolean first = true;
		// Builds clauses such as "_id = a OR _id = b" and "exercise_id = a OR exercise_id = b"
		// from the integer ids; ids below MIN_ID are left out.
		for (Integer id : ids) {
			Assert.assertTrue(id >= Contract.CustomExerciseEntry.MIN_ID);
			if (id < Contract.CustomExerciseEntry.MIN_ID) continue;
			if (!first) {
				exerciseWhereQuery.append("OR ");
				setWhereQuery.append("OR ");
			} else first = false;
			exerciseWhereQuery.append("_id = " + id + " ");
			setWhereQuery.append("exercise_id = " + id + " ");
		}
		
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			int numExercisesDeleted = db.delete("custom_exercise", exerciseWhereQuery.toString(), null);
			Assert.assertTrue(numExercisesDeleted == ids.size());
			// Returning here skips setTransactionSuccessful, so endTransaction rolls the exercise
			// delete back and no sets are touched. This happens when an id no longer exists, was
			// left out for being below MIN_ID, or appears twice, since a duplicate counts twice in
			// ids.size() but deletes one row.
			if (numExercisesDeleted != ids.size()) return;
			db.delete("zet", setWhereQuery.toString(), null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Lists every built-in exercise and equipment pair plus every custom exercise, optionally
	 * filtered by a substring. The filter is wrapped in % signs and escaped with sqlEscapeString;
	 * built-in rows match on exercise or equipment name, custom rows on their name or whenever the
	 * localized custom label itself matches, so typing part of that label lists all custom
	 * exercises. A null or empty filter adds no WHERE clause.
	 */
	public Cursor getExerciseEquipmentCursor(String like) {
		String likeQueryExercise = TextUtils.isEmpty(like) ? 
				"" : "WHERE ex.name LIKE " + DatabaseUtils.sqlEscapeString("%" + like + "%");
		String likeQueryEquipment = TextUtils.isEmpty(like) ? 
				"" : " OR eq.name LIKE " + DatabaseUtils.sqlEscapeString("%" + like + "%") + " ";
		likeQueryExercise += likeQueryEquipment;
		String likeQueryCustomExercise = TextUtils.isEmpty(like) ?
				"" : "WHERE name LIKE " + DatabaseUtils.sqlEscapeString("%" + like + "%") + " OR " +
					DatabaseUtils.sqlEscapeString(mContext.getString(R.string.custom)) + " LIKE " + DatabaseUtils.sqlEscapeString("%" + like + "%") + " ";
		SQLiteDatabase db = getReadableDatabase();
		// The is_custom column is 0 for built-in rows and 1 for custom ones; the two ?
		// placeholders supply the custom rows' equipment id and equipment name.
		String sql = 
				"SELECT " + 
				"ex._id AS exercise_id, eq._id AS equipment_id, ex.name AS exercise_name, eq.name AS equipment_name, 0 AS is_custom " +
				"FROM exercise ex " +
				"JOIN exercise_equipment ee ON ex._id = ee.exercise_id " +
				"JOIN equipment eq ON ee.equipment_id = eq._id " +
				likeQueryExercise +
				"UNION ALL " +
				"SELECT _id, ?, name, ?, 1 FROM custom_exercise " +
				likeQueryCustomExercise +
				"ORDER BY ex.name, eq.name ASC";
		// Custom exercises get equipment id 4 and the "custom" label as equipment name
		return db.rawQuery(sql, new String[] { String.valueOf(Equipment.CUSTOM_ID),  
				mContext.getString(R.string.custom)});
	}
	
	/**
	 * Suggests up to five exercises that most often came right after the exercise of the most
	 * recent set. Each set is paired with the set whose _id is one lower, and a pair counts when
	 * the exercise changes and the earlier one equals the latest exercise. Example: for the log A,
	 * B, A, C, A, B, A, the latest exercise is A, A then B occurs twice and A then C once, so B is
	 * listed before C. A gap in _id breaks a pair.
	 */
	public Cursor getProbableExerciseEquipmentCursor() {
		SQLiteDatabase db = getReadableDatabase();
		String probableSql = "SELECT " +
				"ex._id AS exercise_id, eq._id AS equipment_id, " +
				"ex.name AS exercise_name, eq.name AS equipment_name, " +
				"is_custom, COUNT(1) AS count " +
				"FROM zet s JOIN zet ps ON ps._id + 1 = s._id " +
				"JOIN (SELECT *, 0 AS is_custom FROM exercise UNION ALL SELECT *, 1 FROM custom_exercise) ex " +
				"ON ex._id = s.exercise_id " +
				"JOIN equipment eq ON eq._id = s.equipment_id " +
				"WHERE s.exercise_id != ps.exercise_id " + 
				"AND ps.exercise_id = (SELECT exercise_id FROM zet ORDER BY _id DESC LIMIT 1) " +
				"GROUP BY ex._id ORDER BY count DESC LIMIT 5";
		return db.rawQuery(probableSql, null);
	}
	
	/**
	 * Returns null when no equipment row has this id.
	 */
	public Equipment getEquipment(int equipmentId) {
		Equipment equipment = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query("equipment", new String[] { "_id", "name", "weight_factor" },
				"_id = ?", new String[] { String.valueOf(equipmentId) }, null, null, null);
		try {
			if (!c.moveToFirst()) return equipment;
			equipment = new Equipment(c);
		} finally {
			c.close();
		}
		return equipment;
	}
	
	/**
	 * Returns the new row id, the value set_muscle_exhaustion.set_id refers to;
	 * SQLiteDatabase.insert gives -1 on failure.
	 */
	public long insertSet(Set set) {
		ContentValues cv = new ContentValues();
		cv.put("exercise_id", set.exerciseId);
		cv.put("equipment_id", set.equipmentId);
		cv.put("reps", set.reps);
		cv.put("weight", set.weight);
		cv.put("created_at", set.createdAt);
		return getWritableDatabase().insert("zet", null, cv);
	}
	
	/**
	 * All sets newest first, with the exercise name taken from either the built-in or the custom
	 * exercise table.
	 */
	public Cursor getSetCursor() {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT " + 
				"s._id, reps, weight, equipment_id, created_at, name AS exercise_name " +
				"FROM zet s " +
				"JOIN (SELECT *, 0 AS is_custom FROM exercise UNION ALL SELECT *, 1 FROM custom_exercise) e ON s.exercise_id = e._id " + 
				"ORDER BY s._id DESC";
		return db.rawQuery(sql, null);
	}
	
	/**
	 * Counts sets of this exercise and equipment logged since the open workout started. With no
	 * open workout the subquery yields NULL, the comparison is never true and the count is 0.
	 */
	public int getCurrentSetCount(int exerciseId, int equipmentId) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT _id FROM zet WHERE exercise_id = ? AND equipment_id = ? AND " + 
				"created_at >= (SELECT started_at FROM workout WHERE ended_at IS NULL)";
		String[] selectionArgs = new String[] { String.valueOf(exerciseId), String.valueOf(equipmentId) };
		Cursor c = db.rawQuery(sql, selectionArgs);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
	
	/**
	 * Returns the muscles this exercise works with their intensity and current exhaustion, or null
	 * rather than an empty array when there are none. The LEFT JOIN keeps muscles that have no
	 * muscle_exhaustion row yet, with current_exhaustion NULL.
	 */
	public ExerciseMuscleExhaustion[] getExerciseMuscleExhaustion(long exerciseId) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT m._id, m.name, me.current_exhaustion, em.intensity " +
		"FROM muscle m " +
		"JOIN exercise_muscle em ON m._id = em.muscle_id " +
		"LEFT JOIN muscle_exhaustion me ON m._id = me.muscle_id " + 
		"WHERE em.exercise_id = ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(exerciseId) });
		try {
			int numRecords = c.getCount();
			if (numRecords <= 0) return null;
			ExerciseMuscleExhaustion[] records = new ExerciseMuscleExhaustion[numRecords];
			for (int i = 0; i < numRecords; i++) {
				c.moveToPosition(i);
				records[i] = new ExerciseMuscleExhaustion(c);
			}
			return records;
		} finally {
			c.close();
		}
	}
	
	/**
	 * replace deletes and reinserts on the muscle_id key, so this both creates and updates the
	 * muscle's row.
	 */
	public void updateMuscleExhaustion(long muscleId, float exhaustion) {
		ContentValues cv = new ContentValues();
		cv.put("muscle_id", muscleId);
		cv.put("current_exhaustion", exhaustion);
		getWritableDatabase().replace("muscle_exhaustion", null, cv);
	}
	
	public void insertSetMuscleExhaustion(long setId, long muscleId, float exhaustionAtStart) {
		ContentValues cv = new ContentValues();
		cv.put("set_id", setId);
		cv.put("muscle_id", muscleId);
		cv.put("exhaustion_at_start", exhaustionAtStart);
		getWritableDatabase().insert("set_muscle_exhaustion", null, cv);
	}
	
	/**
	 * Prefers getSmartSet and falls back to the newest set of the exercise; null when neither
	 * finds one.
	 */
	public Set getSuggestedSet(int exerciseId) {
		Set set = getSmartSet(exerciseId);
		if (set == null) set = getLastSet(exerciseId);
		return set;
	}
	
	/**
	 * Picks a past set to repeat based on how tired the exercise's muscles are now. Candidate sets
	 * are reached through the muscles the exercise works, so a set of another exercise on the same
	 * muscle can qualify. A set counts only when its muscle was at least as tired at its start as
	 * now, and when it lies between the start of the workout holding that muscle's latest such set
	 * and the start of the newest workout.
	 */
	public Set getSmartSet(int exerciseId) {
		SQLiteDatabase db = getReadableDatabase();
		// Exhaustion is intensity × reps² × 0.5 × weight × weight_factor; e.g. intensity 1, 10
		// reps, weight 20 and factor 1 give 1 × 100 × 0.5 × 20 = 1000. Per muscle, SQLite's MIN
		// takes the bare columns from the row with the lowest start exhaustion, and the muscle
		// whose row scores lowest wins. Muscles without a muscle_exhaustion row fail the
		// comparison on NULL.
		String sql = 
		"SELECT " + 
		"s._id, s.reps, s.weight, (em.intensity * (s.reps * s.reps * .5 * (s.weight * e.weight_factor))) AS exhaustion, " + 
		"MIN(exhaustion_at_start) " +
		"FROM zet s " +
		"JOIN equipment e ON e._id = s.equipment_id " +
		"JOIN set_muscle_exhaustion sme ON sme.set_id = s._id " +
		"JOIN muscle m ON m._id = sme.muscle_id " + 
		"JOIN exercise_muscle em ON em.muscle_id = m._id " +
		"LEFT JOIN muscle_exhaustion me ON me.muscle_id = m._id " +
		"WHERE em.exercise_id = ? " + 
		"AND " + 
		"me.current_exhaustion <= sme.exhaustion_at_start " + 
		"AND s.created_at <= (SELECT started_at FROM workout ORDER BY started_at DESC LIMIT 1) " +		
		"AND s.created_at >= (SELECT started_at FROM workout " +
				"WHERE started_at <= (SELECT s3.created_at FROM zet " + 
				"s3 JOIN set_muscle_exhaustion sme3 ON sme3.set_id = s3._id WHERE " + 
				"sme3.muscle_id = m._id AND " + 
				"sme3.exhaustion_at_start >= me.current_exhaustion " +
				"ORDER BY s3.created_at DESC LIMIT 1) ORDER BY started_at DESC LIMIT 1) " +			
		"GROUP BY m._id ORDER BY exhaustion ASC LIMIT 1";
		
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(exerciseId) });
		try {
			if (!c.moveToFirst()) return null;
			return new Set(c);
		} finally {
			c.close();
		}
	}
	
	/**
	 * Newest set of the exercise by created_at, or null; the equipment join leaves out sets whose
	 * equipment row is absent.
	 */
	public Set getLastSet(int exerciseId) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = 
		"SELECT " + 
		"s._id, s.reps, s.weight " + 
		"FROM zet s " +
		"JOIN equipment e ON e._id = s.equipment_id " +
		"WHERE s.exercise_id = ? ORDER BY created_at DESC LIMIT 1";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(exerciseId) });
		try {
			if (!c.moveToFirst()) return null;
			return new Set(c);
		} finally {
			c.close();
		}
	}
	
	/**
	 * Zeroes every muscle's exhaustion but keeps the rows.
	 */
	public void resetPerMuscleExhaustion() {
		ContentValues cv = new ContentValues();
		cv.put("current_exhaustion", 0);
		getWritableDatabase().update("muscle_exhaustion", cv, null, null);
	}
	
	public boolean isWorkoutInProgress() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query("workout", new String[] { "_id" }, 
					"ended_at IS NULL", null, null, null, null);
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}
	
	public Workout getLastWorkout() {
		return getNthWorkout(0);
	}
	
	/**
	 * n counts back from the latest start: 0 is the latest workout, 1 the one before; the limit
	 * "n, 1" skips n rows and takes one. Null when fewer than n + 1 workouts exist.
	 */
	private Workout getNthWorkout(int n) {
		Workout workout = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query("workout", new String[] { "_id", "started_at", "ended_at" }, 
				null, null, null, null, "started_at DESC", n + ", 1");
		try {
			if (!c.moveToFirst()) return workout;
			workout = new Workout(c);
		} finally {
			c.close();
		}
		return workout;
	}
	
	/**
	 * Times are whole seconds since the epoch; the new row has ended_at NULL, which marks it as
	 * the workout in progress.
	 */
	public void insertWorkoutStartedNow() {
		long timeInSeconds = System.currentTimeMillis() / 1000;
		ContentValues cv = new ContentValues();
		cv.put("started_at", timeInSeconds);
		getWritableDatabase().insert("workout", null, cv);
	}
	
	/**
	 * Closes every open workout at once, not only the newest.
	 */
	public void insertWorkoutEndedNow() {
		long timeInSeconds = System.currentTimeMillis() / 1000;
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("UPDATE workout SET ended_at = " + timeInSeconds + " " +
				"WHERE ended_at IS NULL");
	}
	
	/**
	 * -1 means no such workout exists, keeping it apart from a workout in which nothing was lifted
	 * (0).
	 */
	public float getWeightLiftedDuringLastWorkout() {
		Workout lastWorkout = getLastWorkout();
		return lastWorkout != null ? getWeightLifted(lastWorkout) : -1;
	}
	
	public float getWeightLiftedDuringSecondToLastWorkout() {
		Workout secondToLastWorkout = getNthWorkout(1);
		return secondToLastWorkout != null ? getWeightLifted(secondToLastWorkout) : -1;
	}
	
	private float getWeightLifted(Workout workout) {
		Assert.assertNotNull(workout);
		SQLiteDatabase db = getReadableDatabase();
		// TOTAL yields 0.0 when no set matches, where SUM would give NULL. An open workout, with
		// endedAt 0 or less, is measured up to now. Example: 10 reps at 20 and 8 reps at 25 give
		// 200 + 200 = 400. The bounds assume created_at uses the same seconds unit as the workout
		// times.
		String sql = "SELECT TOTAL(weight * reps) FROM zet" + 
				" WHERE created_at >= ? AND created_at <= ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(workout.startedAt), 
				String.valueOf(workout.endedAt > 0 ? workout.endedAt : System.currentTimeMillis() / 1000) });
		try {
			if (!c.moveToFirst()) return 0;
			return c.getFloat(0);
		} finally {
			c.close();
		}
	}
}
