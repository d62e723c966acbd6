/*
 * Robolectric tests of how the app handles GCM pushes for the signed-in pharmacy. push() sends the
 * broadcast, lets the receiver start BMNotificationIntentService, runs its onHandleIntent directly
 * and drains the main looper. Each test then checks the result in one of these places: the local
 * store (through MerchantMainActivity's database methods), LoginCredentials, the notifications
 * posted under a given id, an open chat list, or the orders the backend holds (through a direct
 * HTTP call). Pushes whose TypeofApp or EmailId are not this pharmacy's are expected to change
 * nothing.
 */
package com.talbedor.gcm;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.talbedor.AppTestSupport;
import com.talbedor.ChatFiles.ChatMessagesActivity;
import com.talbedor.Models.Constants;
import com.talbedor.Models.LoginCredentials;
import com.talbedor.R;
import com.talbedor.activities.MerchantMainActivity;
import com.talbedor.activities.MyOrdersActivity;
import com.talbedor.activities.OrderDetailsActivity;
import com.talbedor.utils.UserActivityEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    Application context;
    LoginCredentials credentials;
    MerchantMainActivity store;
    ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        AppTestSupport.startBackend();
        context = RuntimeEnvironment.getApplication();
        credentials = AppTestSupport.signIn(context, true);
        store = new MerchantMainActivity();
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Delivers a GCM message of this pharmacy (extras as name, value pairs; later pairs override
     * TypeofApp and EmailId) as Android would, and runs the service it starts.
     */
    private void push(String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName());
        intent.putExtra("TypeofApp", "MCMerchant").putExtra("EmailId", "apotek.sehat@example.com");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(context).getNextStartedService();
        // onHandleIntent runs on the test thread, so all of its work is done before the looper
        // drain below runs whatever it posted to the main thread.
        Robolectric.buildIntentService(BMNotificationIntentService.class, started).create().get().onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        Notification notification = notifications.getNotification(id);
        // null means that nothing was posted under that id; EXTRA_TEXT is the content text the
        // assertions compare.
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * A pending order in the local store, as the orders list stores it.
     */
    private void storePendingOrder(String orderId) {
        UserActivityEntity order = new UserActivityEntity();
        order.OrderId = orderId;
        // Status 10 with Option1Value 1 is how a pending order is stored, matching option(10) == 1
        // in the backend's status-to-tab table.
        order.OrderStatusId = "10";
        order.Option1Value = 1;
        store.addUpdateHomeScreenActivityDB(context, order);
    }

    private static String serverOrders() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Constants.WEB_API_URL + "api/orders").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // A POST to api/orders with APIFor GetOrders is routed to getOrders rather than
            // treated as an update. Any failure, including a refused request, yields an empty
            // string, so a caller polling through idleUntil simply tries again.
            connection.getOutputStream().write("{\"StoreId\":\"101\",\"PasswordSalt\":\"s101\",\"APIFor\":\"GetOrders\"}".getBytes("UTF-8"));
            return new String(connection.getInputStream().readAllBytes(), "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    @Test
    public void activeStatusIsStoredOnlyFromAPushForThisPharmacy() {
        // Each of these pushes differs from this pharmacy in one field only, the email or the app
        // type, so each filter is checked on its own.
        push("EmailId", "apotek.baru@example.com", "APIFor", "ActiveStatus", "IsActive", "true");
        push("TypeofApp", "MCCustomer", "APIFor", "ActiveStatus", "IsActive", "true");
        assertFalse(credentials.isActive());

        push("APIFor", "ActiveStatus", "IsActive", "true");
        assertTrue(credentials.isActive());
    }

    @Test
    public void versionControlMakesTheOrdersScreenAskForTheUpdate() {
        push("APIFor", "VersionControl");
        Robolectric.buildActivity(MyOrdersActivity.class).setup();
        String asked = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The update dialog is told apart from the other shown dialogs by its disabled
            // negative button.
            if (dialog instanceof AlertDialog && !((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled())
                asked = shadowOf((AlertDialog) dialog).getMessage().toString();
        }
        assertEquals(context.getString(R.string.versionUpdateMessage), asked);
    }

    @Test
    public void unPublishNotifiesAndSignsOut() {
        push("APIFor", "UnPublish");
        // Id 15 carries the unpublish notice, and the pharmacy id is emptied, as it is at logout.
        assertEquals("Your Pharmacy has been UnPublished", text(15));
        assertEquals("", credentials.getPharmacyId());
    }

    @Test
    public void newOrderIsStoredMarkedReceivedOnTheServerAndNotified() {
        push("OrderId", "5001", "SenderId", "9001", "SenderName", "Andi Wijaya",
                "MessageBody", "Order 5001 has arrived", "DeliveryFee", "5000");
        // The push is stored as a notification message under the order id, and notification 12
        // counts it.
        assertEquals("5001", store.getAllNotificationMessages(context).get(0).ActivityId);
        assertEquals("1 new messages", text(12));
        // Receipt is reported to the backend, where the order's status becomes 20; option() still
        // files that status under the pending tab. [^}]* keeps the match inside that order's own
        // JSON object.
        AppTestSupport.idleUntil(() -> serverOrders().matches(".*\"OrderId\":\"5001\"[^}]*\"OrderStatusId\":\"20\".*"));
    }

    @Test
    public void statusChangeMovesTheOrderToItsTabAndNotifies() {
        storePendingOrder("5001");
        push("OrderId", "5001", "SenderId", "9001", "MessageBody", "Order 5001 is confirmed", "OrderStatusToId", "30");
        // Status 30 moves the order from the pending tab (first flag) to the confirmed tab (second
        // flag), matching option(30) == 2 on the backend.
        assertTrue(store.getHomeScreenActivties(context, "101", null, true, false, false, false, false, false, false).isEmpty());
        assertEquals("5001", store.getHomeScreenActivties(context, "101", null, false, true, false, false, false, false, false).get(0).OrderId);
        assertEquals("1 new messages", text(12));
    }

    @Test
    public void orderChatGoesLiveIntoItsOpenChatElseIsCountedInTheNotification() {
        Intent open = new Intent(context, OrderDetailsActivity.class)
                .putExtra("SelectedOrder", "{\"OrderId\":\"5003\"}").putExtra("TabPosition", 1);
        // The details screen of order 5003 is built and resumed, so the chat push below can reach
        // its list.
        ActivityController<OrderDetailsActivity> details = Robolectric.buildActivity(OrderDetailsActivity.class, open).setup();
        push("OrderId", "5003", "SenderId", "9003", "SenderName", "Dewi Lestari", "MessageType", "Message", "MessageBody", "Is it ready?");
        ListView chat = (ListView) details.get().findViewById(R.id.chat_list);
        assertEquals("Dewi Lestari: Is it ready?", chat.getAdapter().getItem(chat.getCount() - 1));
        // A message shown live posts no notification.
        assertNull(notifications.getNotification(12));

        push("OrderId", "5004", "SenderId", "9004", "SenderName", "Agus", "MessageType", "Message", "MessageBody", "Hello");
        push("OrderId", "5004", "SenderId", "9004", "SenderName", "Agus", "MessageType", "Message", "MessageBody", "Still there?");
        // Messages for an order whose chat is not open add up in one notification: two pushes give
        // 2.
        assertEquals("2 new messages", text(12));
        details.pause();
    }

    @Test
    public void adminChatGoesLiveIntoTheOpenAdminChatElseIsNotified() {
        ActivityController<ChatMessagesActivity> chat = Robolectric.buildActivity(ChatMessagesActivity.class).setup();
        push("APIFor", "AdminChatWithPharma", "SenderId", "1", "MessageType", "Message", "MessageBody", "Welcome");
        ListView list = (ListView) chat.get().findViewById(R.id.chat_list);
        // A message with APIFor AdminChatWithPharma is shown under the admin label from the app's
        // strings.
        assertEquals(context.getString(R.string.details_chat_admin) + ": Welcome", list.getAdapter().getItem(list.getCount() - 1));
        assertNull(notifications.getNotification(11));

        // Once paused, the admin chat no longer counts as open, so the next message posts
        // notification 11 with the message body as its text.
        chat.pause();
        push("APIFor", "AdminChatWithPharma", "SenderId", "1", "MessageType", "Message", "MessageBody", "Please update stock");
        assertEquals("Please update stock", text(11));
    }

    @Test
    public void reminderCountsUnattendedOrdersThenStops() {
        push("OrderId", "5003", "SenderId", "9003", "MessageType", "Message", "MessageBody", "Hi");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The chat push schedules the reminder alarm. Fired while no pending order is stored, it
        // posts nothing under id 0.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(0));

        storePendingOrder("5001");
        storePendingOrder("5002");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You have (2) unattended orders", text(0));
        // With two pending orders stored, the reminder reports that count, and afterwards no alarm
        // remains scheduled.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void packageRestartOfThisAppOnlyClearsTheCredentials() {
        // The other package is tried first, so the credentials are still set when this app's own
        // restart has to clear them.
        for (String packageName : new String[]{"com.other.app", context.getPackageName()}) {
            // Robolectric drops the manifest filter's <data> scheme, so the broadcast is addressed
            // to the receiver the manifest names.
            context.sendBroadcast(new Intent("android.intent.action.QUERY_PACKAGE_RESTART", Uri.parse("package:" + packageName))
                    .setClass(context, UninstallIntentReceiver.class)
                    .putExtra("android.intent.extra.PACKAGES", new String[]{packageName}));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(packageName.equals("com.other.app") ? "101" : "", credentials.getPharmacyId());
        }
    }
}
