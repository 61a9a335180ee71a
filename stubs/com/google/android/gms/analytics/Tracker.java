/*
 * Stand-in for Google Play services, which no registry serves: own code with only the members
 * that the app calls. It keeps what the app hands it in memory, so a run can read it.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics mAnalytics;
    public boolean advertisingIdCollection;

    Tracker(GoogleAnalytics analytics) {
        mAnalytics = analytics;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void send(Map<String, String> hit) {
        synchronized (mAnalytics) {
            mAnalytics.hits.add(new HashMap<>(hit));
        }
    }
}
