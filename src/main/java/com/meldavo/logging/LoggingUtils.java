package com.meldavo.logging;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meldavo.MultiEventsApplication;

/**
 * Logging helpers: Google Analytics events and screen views through the application's default
 * tracker (nothing is sent while there is none), and plain messages to the Android log.
 */
public final class LoggingUtils {

    private static final String TAG = "MultiEvents";

    private LoggingUtils() {
    }

    /** Sends an event hit; the label may be null. */
    public static void logEventInGA(String category, String action, String label) {
        Tracker tracker = defaultTracker();
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder(category, action).setLabel(label).build());
        }
    }

    /** Sends a screen view hit for the given screen name. */
    public static void logViewInGA(String screenName) {
        Tracker tracker = defaultTracker();
        if (tracker != null) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /** Writes an app event ("name|meglink://...") to the Android log. */
    public static void logInAnalytics(Context context, String event) {
        Log.i(TAG, "event: " + event);
    }

    /** Writes a message, and the error when there is one, to the Android log. */
    public static void logMessage(String message, Throwable error) {
        if (error != null) {
            Log.w(TAG, message, error);
        } else {
            Log.w(TAG, message);
        }
    }

    /** The default tracker, or null when there is none or it cannot be made. */
    private static Tracker defaultTracker() {
        try {
            return MultiEventsApplication.getInstance().getDefaultTracker();
        } catch (RuntimeException e) {
            Log.w(TAG, "No analytics tracker", e);
            return null;
        }
    }
}
