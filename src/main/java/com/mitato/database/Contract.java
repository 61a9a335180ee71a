/*
 * Database schema names: each nested class holds the table name and column names for one table.
 * Every entry implements BaseColumns and so also inherits its _ID and _COUNT names. Besides the
 * basic tables for muscles, exercises, custom exercises, equipment and workouts, link tables pair
 * exercises with muscles and with equipment, and further tables record muscle exhaustion and
 * logged sets.
 */
package com.mitato.database;

import android.provider.BaseColumns;

public final class Contract
{
	public Contract()
	{
	}

	public static abstract class MuscleEntry implements BaseColumns
	{
		public static final String TABLE = "muscle";
		public static final String COLUMN_NAME = "name";
	}

	public static abstract class ExerciseEntry implements BaseColumns
	{
		public static final String TABLE = "exercise";
		public static final String COLUMN_NAME = "name";
	}

	public static abstract class CustomExerciseEntry implements BaseColumns
	{
		public static final String TABLE = "custom_exercise";
		public static final String COLUMN_NAME = "name";

		/**
		 * Fixed lower bound kept with the custom exercise entry.
		 */
		public static final int MIN_ID = 10000;
	}

	/**
	 * Link table pairing an exercise id with a muscle id and storing an intensity for the pair.
	 */
	public static abstract class ExerciseMuscleEntry implements BaseColumns
	{
		public static final String TABLE = "exercise_muscle";
		public static final String COLUMN_EXERCISE_ID = "exercise_id";
		public static final String COLUMN_MUSCLE_ID = "muscle_id";
		public static final String COLUMN_INTENSITY = "intensity";
	}

	/**
	 * Link table pairing exercise ids with equipment ids.
	 */
	public static abstract class ExerciseEquipmentEntry implements BaseColumns
	{
		public static final String TABLE = "exercise_equipment";
		public static final String COLUMN_EXERCISE_ID = "exercise_id";
		public static final String COLUMN_EQUIPMENT_ID = "equipment_id";

		/**
		 * The ALIAS_ constants are separate from the COLUMN_ names and are not columns of this
		 * table.
		 */
		public static final String ALIAS_EXERCISE_NAME = "exercise_name";
		public static final String ALIAS_EQUIPMENT_NAME = "equipment_name";
		public static final String ALIAS_EXERCISE_IS_CUSTOM = "is_custom";
	}

	public static abstract class EquipmentEntry implements BaseColumns
	{
		public static final String TABLE = "equipment";
		public static final String COLUMN_NAME = "name";
		/**
		 * Each piece of equipment carries a weight factor.
		 */
		public static final String COLUMN_WEIGHT_FACTOR = "weight_factor";
	}

	/**
	 * Stores the current exhaustion value per muscle id.
	 */
	public static abstract class MuscleExhaustionEntry implements BaseColumns
	{
		public static final String TABLE = "muscle_exhaustion";
		public static final String COLUMN_MUSCLE_ID = "muscle_id";
		public static final String COLUMN_CURRENT_EXHAUSTION = "current_exhaustion";
	}

	/**
	 * Stores, per set id and muscle id, the exhaustion value at the start of that set.
	 */
	public static abstract class SetMuscleExhaustionEntry implements BaseColumns
	{
		public static final String TABLE = "set_muscle_exhaustion";
		public static final String COLUMN_SET_ID = "set_id";
		public static final String COLUMN_MUSCLE_ID = "muscle_id";
		public static final String COLUMN_EXHAUSTION_AT_START = "exhaustion_at_start";
	}

	/**
	 * A workout row holds its start and end times.
	 */
	public static abstract class WorkoutEntry implements BaseColumns
	{
		public static final String TABLE = "workout";
		public static final String COLUMN_STARTED_AT = "started_at";
		public static final String COLUMN_ENDED_AT = "ended_at";
	}

	public static abstract class SetEntry implements BaseColumns
	{
		/**
		 * Sets live in the table named "zet"; queries must use this constant rather than "set".
		 */
		public static final String TABLE = "zet";
		public static final String COLUMN_EXERCISE_ID = "exercise_id";
		public static final String COLUMN_EQUIPMENT_ID = "equipment_id";
		public static final String COLUMN_REPS = "reps";
		public static final String COLUMN_WEIGHT = "weight";
		public static final String COLUMN_CREATED_AT = "created_at";

		/**
		 * Alias name, distinct from the COLUMN_ names.
		 */
		public static final String ALIAS_EXERCISE_NAME = "exercise_name";
	}
}
