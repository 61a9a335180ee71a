/*
 * Stand-in for Google Play services, which no registry serves: own code with only the members
 * that the app calls. It keeps what the app hands it in memory, so a run can read it.
 */
package com.google.android.gms.fitness.data;

public class DataType {
    public static final DataType TYPE_ACTIVITY_SAMPLE = new DataType("activity.sample");
    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("activity.segment");

    public final String name;

    private DataType(String name) {
        this.name = name;
    }
}
