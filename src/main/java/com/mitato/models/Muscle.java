package com.mitato.models;

import android.database.Cursor;

public class Muscle {

    public int id;
    public String name;

    /**
     * Expects "_id" and "name" columns in the current row.
     */
    public Muscle(Cursor c) {
        this.id = c.getInt(c.getColumnIndex("_id"));
        this.name = c.getString(c.getColumnIndex("name"));
    }
}
