// Stand-in for the beacon service: a plain replacement that scans for nothing; only the members
// the app uses.
package com.sensorberg.sdk.presenter;

/**
 * How beacon notifications would be shown: the icon they use.
 */
public class PresenterConfiguration {

    private final int iconResId;

    public PresenterConfiguration(int iconResId) {
        this.iconResId = iconResId;
    }
}
