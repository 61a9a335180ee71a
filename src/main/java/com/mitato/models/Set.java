/*
 * Represents one logged set of an exercise, built from a cursor row that may lack some columns. It
 * derives an exhaustion score from weight and reps, queues an upload of the set through Parse, and
 * compares sets field by field.
 */
package com.mitato.models;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mitato.base.NextApplication;
import com.parse.ParseObject;

public class Set {

    public long id;
    public int exerciseId;
    public String exerciseName;
    public int equipmentId;
    public int reps;
    public float weight;
    public long createdAt;

    public static long getCreatedAt(Cursor c) {
        return c.getLong(c.getColumnIndex("created_at"));
    }

    public Set() {}

    /**
     * The _id, reps and weight columns are required; exercise_id, exercise_name, equipment_id and
     * created_at are read only when present, otherwise they stay 0 or null.
     */
    public Set(Cursor c) {
        this.id = c.getInt(c.getColumnIndex("_id"));
        int index = c.getColumnIndex("exercise_id");
        if(index > -1) {
            this.exerciseId = c.getInt(index);
        }
        index = c.getColumnIndex("exercise_name");
        if(index > -1) {
            this.exerciseName = c.getString(index);
        }
        index = c.getColumnIndex("equipment_id");
        if(index > -1) {
            this.equipmentId = c.getInt(index);
        }

        this.reps = c.getInt(c.getColumnIndex("reps"));
        this.weight = c.getFloat(c.getColumnIndex("weight"));
        index = c.getColumnIndex("created_at");
        if(index > -1) {
            this.createdAt = c.getLong(index);
        }
    }

    /**
     * Grows with the square of reps: weight 20 and 5 reps give 1 + 0.5 * 20 * 25 = 251, while zero
     * weight or zero reps gives 1.
     */
    public float getExhaustion() {
        return 1 + (0.50f * this.weight * this.reps * this.reps);
    }

    /**
     * saveEventually queues the save so it can finish later; the custom name and a true isCustom
     * flag are sent only when the equipment id is the custom one.
     */
    public void saveToDatastore(Context context, String customExerciseName) {
        ParseObject set = new ParseObject("Set");
        set.put("installId", NextApplication.getInstallId(context));
        set.put("exerciseId", exerciseId);
        if(equipmentId == Equipment.CUSTOM_ID) {
            set.put("exerciseName", customExerciseName);
        }
        set.put("equipmentId", equipmentId);
        set.put("repCount", reps);
        set.put("weight", weight);
        set.put("isCustom", equipmentId == Equipment.CUSTOM_ID);
        set.saveEventually();
    }

    /**
     * All seven fields must match; the names go through TextUtils.equals, so two null names count
     * as equal.
     */
    @Override
    public boolean equals(Object object) {
        return object != null && object instanceof Set &&
               this.id == ((Set)object).id &&
               this.exerciseId == ((Set)object).exerciseId &&
               TextUtils.equals(this.exerciseName, ((Set) object).exerciseName) &&
               this.equipmentId == ((Set)object).equipmentId &&
               this.reps == ((Set)object).reps &&
               this.weight == ((Set)object).weight &&
               this.createdAt == ((Set)object).createdAt;
    }
}
