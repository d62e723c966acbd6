/*
 * Wraps ConnectivityManager to report whether the active network is connected.
 */
package com.talbedor.webserviceHelpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class ConnectivityHelper {
    Context context;

    public ConnectivityHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns false when the service or an active network is missing, so a device with no network
     * reads as offline.
     */
    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
