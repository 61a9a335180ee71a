/*
 * Stand-in for Google Play services, which no registry serves: own code with only the members
 * that the app calls. It keeps what the app hands it in memory, so a run can read it.
 */
package com.google.android.gms.fitness.data;

/** The value of one field of a data point; an activity is kept by its name on the point. */
public final class Value {
    private final DataPoint mDataPoint;

    Value(DataPoint dataPoint) {
        mDataPoint = dataPoint;
    }

    public void setActivity(String activity) {
        mDataPoint.activity = activity;
    }
}
