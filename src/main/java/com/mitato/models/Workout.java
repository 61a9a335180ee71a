/*
 * Holds one immutable workout row read from the cursor's _id, started_at and ended_at columns.
 */
package com.mitato.models;

import android.database.Cursor;

public class Workout {

    public final int id;
    public final long startedAt;
    public final long endedAt;

    public Workout(Cursor c) {
        this.id = c.getInt(c.getColumnIndex("_id"));
        this.startedAt = c.getLong(c.getColumnIndex("started_at"));
        this.endedAt = c.getLong(c.getColumnIndex("ended_at"));
    }
}
