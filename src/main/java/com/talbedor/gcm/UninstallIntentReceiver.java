package com.talbedor.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talbedor.R;

/**
 * Clears the stored credentials when a broadcast lists this app's package name.
 */
public class UninstallIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String[] packageNames = intent.getStringArrayExtra("android.intent.extra.PACKAGES");

            // Broadcasts without the package array are ignored, and null entries are skipped.
            if (packageNames != null) {
                for (String packageName : packageNames) {
                    if (packageName != null && packageName.equals(
                            "com.talbedor")) {
                        //Context.MODE_PRIVATE is a constant in Android. It means
                        // that only the application that has created the SharedPreferences
                        // can access the data in SharedPreferences.

                        SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_credentials), Context.MODE_PRIVATE);
                        // commit() writes synchronously, so the clear finishes before onReceive
                        // returns.
                        pref.edit().clear().commit();
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
