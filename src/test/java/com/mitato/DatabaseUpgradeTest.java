/*
 * Builds the tables of an older schema under the helper's database file, stamps it with an old
 * version number and opens it through WorkoutHelper so the upgrade runs. The checks then confirm
 * that the user's workout and set survive, that the bundled exercises and custom exercises are
 * available, and that per-muscle exhaustion ends up in muscle_exhaustion.
 */
package com.mitato;

import android.database.sqlite.SQLiteDatabase;

import com.mitato.database.WorkoutHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DatabaseUpgradeTest extends AppSandbox {

    /**
     * The statements that are common to versions one and four, with one bundled exercise, one
     * workout and one logged set; each test adds the tables that differ between the versions.
     */
    private static final String[] OLD_SCHEMA = {
            "CREATE TABLE exercise (_id INTEGER PRIMARY KEY, name TEXT NOT NULL)",
            "CREATE INDEX exercise_name ON exercise(name)",
            "CREATE TABLE equipment (_id INTEGER PRIMARY KEY, name TEXT NOT NULL, weight_factor INTEGER NOT NULL)",
            "CREATE TABLE exercise_equipment (exercise_id INTEGER NOT NULL, equipment_id INTEGER NOT NULL, PRIMARY KEY (exercise_id, equipment_id))",
            "CREATE TABLE exercise_muscle (exercise_id INTEGER NOT NULL, muscle_id INTEGER NOT NULL, intensity INTEGER NOT NULL, PRIMARY KEY (exercise_id, muscle_id))",
            "INSERT INTO exercise VALUES (1, 'bench press')",
            "INSERT INTO equipment VALUES (2, 'barbell', 1)",
            "INSERT INTO exercise_equipment VALUES (1, 2)",
            "CREATE TABLE workout (_id INTEGER PRIMARY KEY, started_at INTEGER, ended_at INTEGER)",
            "CREATE TABLE zet (_id INTEGER PRIMARY KEY, exercise_id INTEGER, equipment_id INTEGER, reps INTEGER, weight REAL, created_at INTEGER)",
            "CREATE TABLE set_muscle_exhaustion (_id INTEGER PRIMARY KEY, set_id INTEGER, muscle_id INTEGER, exhaustion_at_start REAL)",
            "INSERT INTO workout VALUES (1, 1700000000, 1700003600)",
            "INSERT INTO zet VALUES (1, 1, 2, 8, 20, 1700000600)",
    };

    private SQLiteDatabase writeOldDatabase(int version, String... schema) {
        // The same file name WorkoutHelper opens, so the helper finds this database instead of
        // creating a new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("workout.db"), null);
        for (String sql : OLD_SCHEMA) {
            old.execSQL(sql);
        }
        for (String sql : schema) {
            old.execSQL(sql);
        }
        // The version goes into the file's user_version, and the helper compares it with its own
        // version to decide to run its upgrade.
        old.setVersion(version);
        old.close();
        // Opening the database through the helper is what runs the upgrade.
        return WorkoutHelper.getInstance(app).getWritableDatabase();
    }

    private void assertUpgradedKeepingTheUsersData(SQLiteDatabase db) {
        // Both starting versions must end at version 5.
        assertEquals(5, db.getVersion());
        assertEquals(1, queryLong("SELECT COUNT(*) FROM workout WHERE ended_at = 1700003600"));
        assertEquals(1, queryLong("SELECT COUNT(*) FROM zet WHERE reps = 8 AND weight = 20"));
        // The old file held 1 exercise; after the upgrade the table holds 17.
        assertEquals(17, queryLong("SELECT COUNT(*) FROM exercise"));
        insertCustomExercise("sled push");
        // After one custom exercise is added, there are 28 exercise-equipment pairs: the 27
        // bundled ones plus the custom one.
        assertEquals(28, WorkoutHelper.getInstance(app).getExerciseEquipmentCursor(null).getCount());
        // The old exercise_name index must be gone after the upgrade.
        assertEquals(0, queryLong("SELECT COUNT(*) FROM sqlite_master WHERE name = 'exercise_name'"));
    }

    @Test
    public void versionOneMovesExhaustionToItsOwnTable() {
        SQLiteDatabase db = writeOldDatabase(1,
                "CREATE TABLE muscle (_id INTEGER PRIMARY KEY, name TEXT NOT NULL, current_exhaustion REAL DEFAULT 0)",
                "CREATE INDEX muscle_currentexhaustion ON muscle(current_exhaustion)",
                "INSERT INTO muscle VALUES (1, 'chest', 12.5), (5, 'triceps', 3)");
        assertUpgradedKeepingTheUsersData(db);
        // Chest was stored as 12.5; reading a REAL as a long truncates it, so the test expects 12.
        assertEquals(12, queryLong("SELECT current_exhaustion FROM muscle_exhaustion WHERE muscle_id = 1"));
        assertEquals(3, queryLong("SELECT current_exhaustion FROM muscle_exhaustion WHERE muscle_id = 5"));
        // The index on the old exhaustion column must be removed along with the column's data
        // move.
        assertEquals(0, queryLong("SELECT COUNT(*) FROM sqlite_master WHERE name = 'muscle_currentexhaustion'"));
        // The two old muscle rows become 12 muscles after the upgrade.
        assertEquals(12, queryLong("SELECT COUNT(*) FROM muscle"));
    }

    @Test
    public void versionFourGainsCustomExercises() {
        // Version four already has muscle_exhaustion, so its stored value 7 must pass through
        // unchanged.
        SQLiteDatabase db = writeOldDatabase(4,
                "CREATE TABLE muscle (_id INTEGER PRIMARY KEY, name TEXT NOT NULL)",
                "CREATE TABLE muscle_exhaustion (muscle_id INTEGER PRIMARY KEY, current_exhaustion REAL DEFAULT 0)",
                "INSERT INTO muscle_exhaustion VALUES (1, 7)");
        assertUpgradedKeepingTheUsersData(db);
        assertEquals(7, queryLong("SELECT current_exhaustion FROM muscle_exhaustion WHERE muscle_id = 1"));
    }
}
