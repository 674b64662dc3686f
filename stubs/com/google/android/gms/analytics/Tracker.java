// Stand-in for the analytics service: a plain replacement that sends nothing; only the members
// the app uses.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracker of the analytics stand-in: hits are written to the debug log instead of being sent.
 */
public class Tracker {

    private static final String TAG = "Analytics";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Accepted for the callers; the stand-in reports no exceptions. */
    public void enableExceptionReporting(boolean enable) {
    }

    /** Accepted for the callers; the stand-in collects no advertising id. */
    public void enableAdvertisingIdCollection(boolean enable) {
    }

    /** Accepted for the callers; the stand-in tracks no activities by itself. */
    public void enableAutoActivityTracking(boolean enable) {
    }

    /** The screen name added to the hits sent after this call. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Logs the hit (plus the current screen name) instead of sending it. */
    public void send(Map<String, String> hit) {
        Map<String, String> fields = new HashMap<>(hit);
        if (screenName != null) {
            fields.put("screen", screenName);
        }
        Log.d(TAG, trackingId + " " + fields);
    }
}
