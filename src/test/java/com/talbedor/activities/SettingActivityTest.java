/*
 * Checks that the tone and volume picked for each of three notification kinds on the settings
 * screen are what the next push of that kind uses. The settings screen is opened from the orders
 * screen's drawer, and each tone comes back through a faked ringtone-picker result. push() then
 * sends a GCM broadcast, runs BMNotificationIntentService on the intent the receiver started and
 * returns the notification posted with id 12.
 */
package com.talbedor.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;

import com.talbedor.AppTestSupport;
import com.talbedor.R;
import com.talbedor.gcm.BMNotificationIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    Application context;
    NotificationManager notificationManager;

    @Before
    public void setUp() {
        AppTestSupport.startBackend();
        context = RuntimeEnvironment.getApplication();
        AppTestSupport.signIn(context, true);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Delivers a GCM message of this pharmacy as Android would, starts the service and waits for
     * the order notification it posts.
     */
    private Notification push(String... extras) {
        // Clearing id 12 first means the wait below can only be ended by the notification of this
        // push, not by one left over from the previous kind.
        notificationManager.cancel(12);
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("TypeofApp", "MCMerchant").putExtra("EmailId", "apotek.sehat@example.com");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildIntentService(BMNotificationIntentService.class, shadowOf(context).getNextStartedService())
                .create().startCommand(0, 1);
        AppTestSupport.idleUntil(() -> shadowOf(notificationManager).getNotification(12) != null);
        return shadowOf(notificationManager).getNotification(12);
    }

    @Test
    public void chosenTonesAndVolumesAreUsedByTheNextNotificationOfTheirKind() {
        Activity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        ((ListView) orders.findViewById(R.id.list_view)).performItemClick(null, 8, 8);
        // The drawer click at position 8 is expected to start the settings screen, and the intent
        // it started is handed to buildActivity.
        Activity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();

        int[] buttons = {R.id.btn_chat_tone, R.id.btn_new_order_tone, R.id.btn_update_order_tone};
        int[] volumes = {R.id.seek_chat_volume, R.id.seek_new_order_volume, R.id.seek_update_order_volume};
        // Each pass sets one kind's tone and volume. The picked URI is first registered with the
        // MediaPlayer shadow, which plays only data sources registered through addMediaInfo. The
        // volume is set to kind + 2, that is 2, 3 and 4, so each later check can tell the kinds
        // apart.
        for (int kind = 0; kind < 3; kind++) {
            // The device has the tone the picker returns.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, tone(kind)), new ShadowMediaPlayer.MediaInfo());
            settings.findViewById(buttons[kind]).performClick();
            Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
            assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
            shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone(kind)));
            ((SeekBar) settings.findViewById(volumes[kind])).setProgress(kind + 2);
        }

        // Each row is one kind, in the order of the buttons: a chat message (MessageType Message),
        // a new order (with a DeliveryFee) and a status change (OrderStatusToId 50).
        String[][] pushes = {
                {"OrderId", "5003", "SenderId", "9003", "MessageType", "Message", "MessageBody", "Is it ready?"},
                {"OrderId", "5001", "SenderId", "9001", "MessageBody", "Order 5001 has arrived", "DeliveryFee", "5000"},
                {"OrderId", "5004", "SenderId", "9004", "MessageBody", "Order 5004 is dispatched", "OrderStatusToId", "50"}};
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        for (int kind = 0; kind < 3; kind++) {
            assertEquals(tone(kind), push(pushes[kind]).sound);
            // The ring-stream volume is read right after each push, so it must be the volume
            // chosen for that kind: 2 for the chat, 4 for the status change.
            assertEquals(kind + 2, audioManager.getStreamVolume(AudioManager.STREAM_RING));
        }
    }

    /**
     * Each kind gets its own content URI, ending in 11, 12 or 13, so a tone used for the wrong
     * kind fails the sound check.
     */
    private static Uri tone(int kind) {
        return Uri.parse("content://media/internal/audio/media/" + (kind + 11));
    }
}
