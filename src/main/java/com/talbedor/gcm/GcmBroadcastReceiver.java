package com.talbedor.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a
 * partial wake lock for your app. It passes off the work of processing the GCM
 * message to an {@code IntentService}, while ensuring that the device does not go
 * back to sleep in the transition.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "GcmBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG,"gcm recieved");
        try {
            // Points the incoming GCM intent at BMNotificationIntentService in this package, so
            // the service receives the same extras.
            ComponentName comp = new ComponentName(context.getPackageName(), BMNotificationIntentService.class.getName());
            // Start the service, keeping the device awake while it is launching.
            startWakefulService(context, intent.setComponent(comp));
            // Marks the broadcast as handled. Any exception is only logged, never rethrown, so the
            // result code may stay unset.
            setResultCode(Activity.RESULT_OK);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
