/*
 * Stand-in for Google Play services, which no registry serves: own code with only the members
 * that the app calls. It keeps what the app hands it in memory, so a run can read it.
 */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class DataPoint {
    public long startTimeMillis;
    public long endTimeMillis;
    public String activity;

    DataPoint() {
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
        startTimeMillis = timeUnit.toMillis(startTime);
        endTimeMillis = timeUnit.toMillis(endTime);
        return this;
    }

    public Value getValue(Field field) {
        return new Value(this);
    }
}
