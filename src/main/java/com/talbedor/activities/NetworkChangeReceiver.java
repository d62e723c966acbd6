/*
 * On each broadcast it receives, it checks that a pharmacy id is stored and that the connectivity
 * text from NetworkUtils is not the not-connected message, and then asks a new
 * MerchantMainActivity to persist back-end changes.
 */
package com.talbedor.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talbedor.Models.LoginCredentials;

import org.apache.commons.lang3.StringUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public NetworkChangeReceiver() {
    }

    LoginCredentials loginCredentials;
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            loginCredentials = LoginCredentials.getInstance(context);
            String status = NetworkUtils.getConnectivityStatusString(context);
            // isBlank is true for null, empty or whitespace-only ids, so any of these skips the
            // sync.
            if (!StringUtils.isBlank(loginCredentials.getPharmacyId()) && loginCredentials.getPharmacyId() != null) {
                // Any non-null status other than this exact text, with case ignored, counts as
                // connected.
                if (status != null && !status.equalsIgnoreCase("Not connected to Internet")) {
                    MerchantMainActivity mainActivity = new MerchantMainActivity();
                    mainActivity.PersistBackEndChanges(context, true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
