/*
 * Parcelable record of an exercise's id, name and custom flag. writeToParcel and the private
 * Parcel constructor must read and write the same fields in the same order. The boolean travels as
 * an int, where 1 means true.
 */
package com.mitato.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Exercise implements Parcelable {

    public int id;
    public String name;
    public boolean isCustom;

    public Exercise() {}

    /**
     * Fields must be read in the order writeToParcel writes them: id, name, isCustom.
     */
    private Exercise(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        // Only 1 reads back as true; any other int gives false.
        this.isCustom = in.readInt() == 1;
    }

    public static final Parcelable.Creator<Exercise> CREATOR = new Parcelable.Creator<Exercise>() {
        public Exercise createFromParcel(Parcel in) {
            return new Exercise(in);
        }

        public Exercise[] newArray(int size) {
            return new Exercise[size];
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
        // A Parcel has no field for a single boolean here, so it is written as 1 or 0.
        dest.writeInt(isCustom ? 1 : 0);
    }
}
