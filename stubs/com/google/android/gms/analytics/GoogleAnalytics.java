/*
 * Stand-in for Google Play services, which no registry serves: own code with only the members
 * that the app calls. It keeps what the app hands it in memory, so a run can read it.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One per process; every tracker it makes sends its hits into {@link #hits}. */
public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    public final List<Map<String, String>> hits = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(this);
    }
}
