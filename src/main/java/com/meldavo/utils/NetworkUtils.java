/*
 * Reports whether the device has a connected network, returning false when the context, the
 * connectivity service or an active network is missing.
 */
package com.meldavo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helpers.
 */
public class NetworkUtils {

    /** True when the device has an active, connected network. */
    public static boolean isInternetActivated(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting yields false; only a connected one yields true.
        return networkInfo != null && networkInfo.isConnected();
    }
}
