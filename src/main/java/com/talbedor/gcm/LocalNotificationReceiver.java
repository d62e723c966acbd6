/*
 * Broadcast receiver that asks MerchantMainActivity.getNotificationToDB for a count on each
 * broadcast. If the count is positive, it posts one high-priority notification reading "You have
 * (N) unattended order(s)" that opens MyOrdersActivity, then cancels the alarm whose PendingIntent
 * targets this receiver with request code 0. The received Context is kept in a field so the
 * private helpers can reach it, which means onReceive must set it before sendNotification runs.
 */
package com.talbedor.gcm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.talbedor.R;
import com.talbedor.activities.MerchantMainActivity;
import com.talbedor.activities.MyOrdersActivity;
import com.talbedor.utils.NotificationEntity;

public class LocalNotificationReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "LocalNotification";
    private NotificationManager mNotificationManager;

    NotificationEntity notificationsEntity;
    Context context;
    NotificationCompat.Builder builder;

    MerchantMainActivity mainActivity = null;


    @Override
    public void onReceive(Context cont, Intent intent) {
        Log.i(TAG,"Local notification received");
        try {
            // Must come first: sendNotification and its calls read this field rather than taking a
            // parameter.
            context = cont;
            mainActivity = new MerchantMainActivity();
            int unReadNotification  = mainActivity.getNotificationToDB(context);

            // A count of zero or less posts nothing and leaves the alarm in place, because
            // cancelAlarm is only reached from sendNotification.
            if(unReadNotification > 0){
                sendNotification(unReadNotification);
            }

        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void sendNotification(int notificationCount) {
        try {
            mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Tapping the notification opens MyOrdersActivity, using request code 0 and no
            // PendingIntent flags.
            final PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, MyOrdersActivity.class), 0);

            // Builds an android.resource URI from the package name and raw resource id, so the
            // sound is played from inside this app.
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notifications);

            String orderWord;

            final Notification.Builder notificationBuilder = new Notification.Builder(context);

            // Only a count of exactly 1 takes the singular; zero never gets here, so a count such
            // as 3 gives "orders".
            if (notificationCount == 1){
                orderWord = "order";
            }
            else{
                orderWord = "orders";
            }

            // For a count of 3 this yields "You have (3) unattended orders".
            String fullMsgBody = "You have " + "(" + notificationCount +")" + " unattended " + orderWord ;

            // initialize the notification

            notificationBuilder
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(fullMsgBody)
                    .setSmallIcon(R.drawable.icon)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setSound(soundUri)
                    .setPriority(Notification.PRIORITY_HIGH);


            // BigTextStyle repeats the same text so it shows in full when the notification is
            // expanded.
            final Notification notification = new Notification.BigTextStyle(notificationBuilder)
                    .bigText(fullMsgBody).build();

            // Fixed id 0 means each new notification replaces the previous one instead of
            // stacking.
            mNotificationManager.notify(0, notification);

            // This is in the same try block, so a failure while building or posting skips
            // cancelling the alarm.
            cancelAlarm(context);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }

    private void cancelAlarm(Context context) {
        try{
            Intent intent = new Intent(context, LocalNotificationReceiver.class);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // AlarmManager.cancel matches PendingIntents by equal intent and request code, so this
            // stops any alarm set with an Intent for this receiver and request code 0.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            alarmManager.cancel(pendingIntent);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

}
