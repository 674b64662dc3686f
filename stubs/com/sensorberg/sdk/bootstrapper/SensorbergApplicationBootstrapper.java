// Stand-in for the beacon service: a plain replacement that scans for nothing; only the members
// the app uses.
package com.sensorberg.sdk.bootstrapper;

import android.app.Application;
import android.util.Log;

import com.sensorberg.sdk.presenter.PresenterConfiguration;

/**
 * Connects the app to the beacon service and is told whether the app is in the foreground. The
 * stand-in only logs this.
 */
public class SensorbergApplicationBootstrapper {

    private static final String TAG = "Beacons";

    protected final Application application;

    public SensorbergApplicationBootstrapper(Application application) {
        this.application = application;
    }

    public void connectToService(String apiKey, PresenterConfiguration presenterConfiguration) {
        Log.d(TAG, "connected with key " + apiKey);
    }

    public void hostApplicationInForeground() {
        Log.d(TAG, "host application in foreground");
    }

    public void hostApplicationInBackground() {
        Log.d(TAG, "host application in background");
    }
}
