/*
 * Models a piece of workout equipment with fixed ids for the built-in bodyweight, barbell and
 * dumbbell kinds and a custom kind. Static predicates test a raw id, and the instance predicates
 * pass the object's own id to them, so both forms always agree. An instance is filled from a
 * database cursor row or rebuilt from a Parcel. writeToParcel writes id, name and weightFactor in
 * the same order the Parcel constructor reads them back.
 */
package com.mitato.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Equipment implements Parcelable {

    public static final int BODYWEIGHT_ID = 1;
    public static final int BARBELL_ID = 2;
    public static final int DUMBBELL_ID = 3;
    public static final int CUSTOM_ID = 4;

    public static boolean isBodyweight(int equipmentId) {
        return equipmentId == BODYWEIGHT_ID;
    }
    public static boolean isBarbell(int equipmentId) {
        return equipmentId == BARBELL_ID;
    }
    public static boolean isCustom(int equipmentId) {
        return equipmentId == CUSTOM_ID;
    }
    public static boolean isDumbbell(int equipmentId) {
        return equipmentId == DUMBBELL_ID;
    }
    /**
     * Only barbell (id 2) and dumbbell (id 3) give true; bodyweight, custom and any other id give
     * false.
     */
    public static boolean supportsMuscleExhaustion(int equipmentId) {
        return isBarbell(equipmentId) || isDumbbell(equipmentId);
    }

    public int id;
    public String name;
    public int weightFactor;

    public Equipment() {}

    /**
     * The cursor must sit on a row that has the _id, name and weight_factor columns.
     */
    public Equipment(Cursor c) {
        this.id = c.getInt(c.getColumnIndex("_id"));
        this.name = c.getString(c.getColumnIndex("name"));
        this.weightFactor = c.getInt(c.getColumnIndex("weight_factor"));
    }

    /**
     * The read order must stay id, name, weightFactor to match writeToParcel, or the fields come
     * back shifted.
     */
    private Equipment(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.weightFactor = in.readInt();
    }

    public static final Parcelable.Creator<Equipment> CREATOR = new Parcelable.Creator<Equipment>() {
        public Equipment createFromParcel(Parcel in) {
            return new Equipment(in);
        }

        public Equipment[] newArray(int size) {
            return new Equipment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(weightFactor);
    }

    /**
     * For example, an Equipment with id 3 reports isDumbbell() and supportsMuscleExhaustion() as
     * true.
     */
    public boolean isBodyweight() {
        return Equipment.isBodyweight(id);
    }

    public boolean isBarbell() {
        return Equipment.isBarbell(id);
    }

    public boolean isCustom() {
        return Equipment.isCustom(id);
    }

    public boolean isDumbbell() {
        return Equipment.isDumbbell(id);
    }

    public boolean supportsMuscleExhaustion() {
        return Equipment.supportsMuscleExhaustion(id);
    }
}
