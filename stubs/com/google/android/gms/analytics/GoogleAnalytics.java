// Stand-in for the analytics service: a plain replacement that sends nothing; only the members
// the app uses.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Entry point of the analytics stand-in: hands out trackers.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Accepted for the callers; nothing is queued or dispatched. */
    public void setLocalDispatchPeriod(int seconds) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
