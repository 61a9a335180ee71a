/*
 * Pairs an Exercise with an Equipment, built either from one joined query row or from a Parcel.
 * The Parcel form nests both objects as their own Parcelables, so the same order must be kept when
 * writing and reading.
 */
package com.mitato.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class ExerciseEquipment implements Parcelable {

    public Exercise exercise;
    public Equipment equipment;

    public ExerciseEquipment() {}

    /**
     * Reads only the prefixed join columns, so the equipment's weightFactor stays 0 and fields of
     * either object not listed here keep their defaults.
     */
    public ExerciseEquipment(Cursor c) {
        exercise = new Exercise();
        exercise.id = c.getInt(c.getColumnIndex("exercise_id"));
        exercise.name = c.getString(c.getColumnIndex("exercise_name"));
        // The flag is stored as an integer, and only the value 1 maps to true.
        exercise.isCustom = c.getInt(c.getColumnIndex("is_custom")) == 1;

        equipment = new Equipment();
        equipment.id = c.getInt(c.getColumnIndex("equipment_id"));
        equipment.name = c.getString(c.getColumnIndex("equipment_name"));
    }

    /**
     * Exercise is read before equipment, matching the write order in writeToParcel.
     */
    private ExerciseEquipment(Parcel in) {
        exercise = in.readParcelable(Exercise.class.getClassLoader());
        equipment = in.readParcelable(Equipment.class.getClassLoader());
    }

    public static final Parcelable.Creator<ExerciseEquipment> CREATOR = new Parcelable.Creator<ExerciseEquipment>() {
        public ExerciseEquipment createFromParcel(Parcel in) {
            return new ExerciseEquipment(in);
        }

        public ExerciseEquipment[] newArray(int size) {
            return new ExerciseEquipment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(exercise, 0);
        dest.writeParcelable(equipment, 0);
    }
}
