// Stand-in for the beacon service: a plain replacement that scans for nothing; only the members
// the app uses.
package com.sensorberg.sdk.bootstrapper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells the bootstrapper when the app comes to the foreground (an activity resumes) and goes to
 * the background (no activity resumed for a short while, so switching activities is not a
 * background phase).
 */
public class BackgroundDetector implements Application.ActivityLifecycleCallbacks {

    private static final long BACKGROUND_DELAY_MS = 500;

    private final SensorbergApplicationBootstrapper bootstrapper;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable reportBackground = new Runnable() {
        @Override
        public void run() {
            if (inForeground) {
                inForeground = false;
                bootstrapper.hostApplicationInBackground();
            }
        }
    };
    private int resumedActivities;
    private boolean inForeground;

    public BackgroundDetector(SensorbergApplicationBootstrapper bootstrapper) {
        this.bootstrapper = bootstrapper;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivities++;
        handler.removeCallbacks(reportBackground);
        if (!inForeground) {
            inForeground = true;
            bootstrapper.hostApplicationInForeground();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivities = Math.max(0, resumedActivities - 1);
        if (resumedActivities == 0) {
            handler.postDelayed(reportBackground, BACKGROUND_DELAY_MS);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
