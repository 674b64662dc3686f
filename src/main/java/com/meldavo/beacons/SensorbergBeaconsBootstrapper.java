package com.meldavo.beacons;

import android.app.Application;

import com.sensorberg.sdk.bootstrapper.SensorbergApplicationBootstrapper;

/**
 * The app's connection to the beacon service; behaves as the service's default bootstrapper.
 */
public class SensorbergBeaconsBootstrapper extends SensorbergApplicationBootstrapper {

    public SensorbergBeaconsBootstrapper(Application application) {
        super(application);
    }
}
