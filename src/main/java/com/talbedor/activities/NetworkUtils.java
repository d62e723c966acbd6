/*
 * Asks a fresh ConnectivityHelper whether the device is online and maps the answer to one of two
 * fixed strings, so callers must match this exact wording.
 */
package com.talbedor.activities;

import android.content.Context;

import com.talbedor.webserviceHelpers.ConnectivityHelper;

/**
 * Describes the connectivity state as text; NetworkChangeReceiver compares the offline text.
 */
public class NetworkUtils {

    public static String getConnectivityStatusString(Context context) {
        if (new ConnectivityHelper(context).isConnected()) {
            return "Connected to Internet";
        }
        return "Not connected to Internet";
    }
}
