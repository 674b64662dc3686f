package com.meldavo.nativenetworking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldavo.MultiEventsApplication;

/**
 * Tracks whether the device is online. It listens for connectivity changes on the application
 * context and, whenever the state changes, remembers the state before the change and sends the
 * broadcast "BROADCAST_NETWORK_STATE_CHANGED".
 */
public class NetworkStateManager {

    public enum NetworkState {
        Online, Offline
    }

    private static NetworkStateManager instance;

    private NetworkState currentNetworkState;
    private NetworkState previousNetworkState;
    private Context context;

    private NetworkStateManager() {
    }

    /**
     * The first call made once the application context exists (after MultiEventsApplication's
     * onCreate) starts listening for connectivity changes.
     */
    public static synchronized NetworkStateManager getInstance() {
        if (instance == null) {
            instance = new NetworkStateManager();
        }
        if (instance.context == null) {
            instance.register(MultiEventsApplication.getAppContext());
        }
        return instance;
    }

    public synchronized NetworkState getCurrentNetworkState() {
        if (currentNetworkState == null) {
            return NetworkState.Online;
        }
        return currentNetworkState;
    }

    /**
     * The state just before the last change; the current state while there was no change yet.
     */
    public synchronized NetworkState getPreviousNetworkState() {
        if (previousNetworkState == null) {
            return getCurrentNetworkState();
        }
        return previousNetworkState;
    }

    private void register(Context appContext) {
        if (appContext == null) {
            return;
        }
        context = appContext;
        synchronized (this) {
            currentNetworkState = readNetworkState(context);
            previousNetworkState = currentNetworkState;
        }
        context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static NetworkState readNetworkState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return NetworkState.Online;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected()) ? NetworkState.Online : NetworkState.Offline;
    }

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            NetworkState newState = readNetworkState(context);
            boolean changed;
            synchronized (NetworkStateManager.this) {
                changed = newState != currentNetworkState;
                if (changed) {
                    previousNetworkState = currentNetworkState;
                    currentNetworkState = newState;
                }
            }
            // The sticky broadcast delivered on registration repeats the known state and is not
            // reported.
            if (changed) {
                context.sendBroadcast(new Intent("BROADCAST_NETWORK_STATE_CHANGED"));
            }
        }
    };
}
