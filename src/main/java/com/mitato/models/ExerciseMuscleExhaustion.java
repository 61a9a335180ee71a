/*
 * Holds one muscle's exhaustion row: the Muscle is built from the same cursor, then
 * current_exhaustion and intensity are read.
 */
package com.mitato.models;

import android.database.Cursor;

public class ExerciseMuscleExhaustion {

    public float currentExhaustion;
    public int intensity;
    public Muscle muscle;

    public ExerciseMuscleExhaustion(Cursor cursor) {
        muscle = new Muscle(cursor);
        currentExhaustion = cursor.getFloat(cursor.getColumnIndex("current_exhaustion"));
        intensity = cursor.getInt(cursor.getColumnIndex("intensity"));
    }
}
