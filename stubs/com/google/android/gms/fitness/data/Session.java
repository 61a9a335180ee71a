/*
 * Stand-in for Google Play services, which no registry serves: own code with only the members
 * that the app calls. It keeps what the app hands it in memory, so a run can read it.
 */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

/**
 * Keeps a session's name, identifier, description, activity and millisecond times as the builder
 * set them; build() here checks nothing, unlike Google Play services, which throws without a start
 * time.
 */
public class Session {
    public final String name;
    public final String identifier;
    public final String description;
    public final String activity;
    public final long startTimeMillis;
    public final long endTimeMillis;

    private Session(Builder builder) {
        name = builder.mName;
        identifier = builder.mIdentifier;
        description = builder.mDescription;
        activity = builder.mActivity;
        startTimeMillis = builder.mStartTimeMillis;
        endTimeMillis = builder.mEndTimeMillis;
    }

    public static class Builder {
        private String mName;
        private String mIdentifier;
        private String mDescription;
        private String mActivity;
        private long mStartTimeMillis;
        private long mEndTimeMillis;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setIdentifier(String identifier) {
            mIdentifier = identifier;
            return this;
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setActivity(String activity) {
            mActivity = activity;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit timeUnit) {
            mStartTimeMillis = timeUnit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit timeUnit) {
            mEndTimeMillis = timeUnit.toMillis(time);
            return this;
        }

        public Session build() {
            return new Session(this);
        }
    }
}
