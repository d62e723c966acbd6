/*
 * Runs the chat screens against the stub backend. Each test seeds incoming messages into the local
 * store through a MerchantMainActivity instance, builds a screen with Robolectric, types and sends
 * a message, and then waits until the store shows the server's Id before it reads the list rows.
 * Order chats are reached through the second tab of the order details screen, and the admin chat
 * through ChatMessagesActivity under guid "1". Every controller a test builds is kept in `opened`
 * so that tearDown can close it.
 */
package com.talbedor.ChatFiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talbedor.AppTestSupport;
import com.talbedor.R;
import com.talbedor.activities.MerchantMainActivity;
import com.talbedor.activities.OrderDetailsActivity;
import com.talbedor.stub.BackendServer;
import com.talbedor.utils.ChatMessageEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    Context context;
    /**
     * Used only for its local-store methods (read, add, notify); it is never started as a screen.
     */
    MerchantMainActivity store = new MerchantMainActivity();
    /**
     * A controller that is not added here stays resumed after its test.
     */
    ArrayList<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // The backend starts before sign-in on every test; the true flag is the one LauncherTest
        // uses for a pharmacy that goes straight to its orders.
        AppTestSupport.startBackend();
        context = RuntimeEnvironment.getApplication();
        AppTestSupport.signIn(context, true);
    }

    /** Leaves the screens, so their static "on screen" flags do not reach later tests. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // The calls follow the lifecycle order, so each screen's pause, stop and destroy
            // callbacks all run.
            controller.pause().stop().destroy();
        }
    }

    /** The order's screen on its details tab, then the chat tab chosen as a user does. */
    private OrderDetailsActivity openChatTab(String orderId) {
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        // The extra holds only the OrderId, so the screen's other fields appear only once the full
        // order reaches the store, which the wait below polls for.
        intent.putExtra("SelectedOrder", "{\"OrderId\":\"" + orderId + "\"}");
        // Opening on tab 0 keeps the chat unread, so its count is still in the tab title when it
        // is checked.
        intent.putExtra("TabPosition", 0);
        ActivityController<OrderDetailsActivity> controller = Robolectric.buildActivity(OrderDetailsActivity.class, intent);
        opened.add(controller);
        OrderDetailsActivity activity = controller.setup().get();
        // A non-null TotalAddress shows that the whole order record is stored, so later assertions
        // do not race the load.
        AppTestSupport.idleUntil(() -> store.getActivityAndOwnerName(context, orderId).TotalAddress != null);
        return activity;
    }

    private void selectChat(Activity activity) {
        ((TabLayout) activity.findViewById(R.id.order_details_tabs)).getTabAt(1).select();
        // Selecting the tab posts work to the main looper, and idling runs it so the chat views
        // exist before findViewById.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the message, sends it and waits for the server's Id; returns the chat's rows. */
    private ArrayList<String> send(Activity activity, String guid, String body) {
        ((EditText) activity.findViewById(R.id.chat_message_edit)).setText(body);
        activity.findViewById(R.id.chat_send_button).performClick();
        // stored.get(size - 1) needs at least one message, which the click has just added. A zero
        // Id or a set persistence flag means the server has not yet taken it.
        AppTestSupport.idleUntil(() -> {
            ArrayList<ChatMessageEntity> stored = store.getChatMessages(context, guid);
            ChatMessageEntity last = stored.get(stored.size() - 1);
            return last.Id != 0 && !last.IsPresistanceRequired;
        });
        ListView list = (ListView) activity.findViewById(R.id.chat_list);
        ArrayList<String> rows = new ArrayList<>();
        // Each adapter item is a "Sender: body" string, for example "Me: Ya, tersedia".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private void received(String guid, String senderName, String body) {
        ChatMessageEntity message = new ChatMessageEntity();
        message.ActivityGuid = guid;
        // The Id is fixed and non-zero, since send() treats a zero Id as not yet acknowledged.
        message.Id = 90;
        message.SenderName = senderName;
        message.MessageBody = body;
        store.addsendermessaget(context, message);
    }

    @Test
    public void orderChatShowsUnreadCountStoredMessagesAndSendsANewOne() {
        received("5001", "Andi Wijaya", "Apakah obat tersedia?");
        Bundle push = new Bundle();
        push.putString("OrderId", "5001");
        // The push holds only OrderId; storing it raises this order's unread count to 1, which the
        // tab shows as "Chat (1)".
        store.addNotificationMessage(push, context);
        Activity activity = openChatTab("5001");
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.order_details_tabs);
        assertEquals("Chat (1)", tabs.getTabAt(1).getText().toString());

        selectChat(activity);
        // Showing the chat clears the count from the title.
        assertEquals("Chat", tabs.getTabAt(1).getText().toString());
        ArrayList<String> rows = send(activity, "5001", "Ya, tersedia");
        assertEquals("[Andi Wijaya: Apakah obat tersedia?, Me: Ya, tersedia]", rows.toString());
        // One seeded and one sent message: sending added exactly one row.
        assertEquals(2, store.getChatMessages(context, "5001").size());
        assertTrue(BackendServer.chatsJson().contains("\"ActivityGuid\":\"5001\""));
        assertTrue(BackendServer.chatsJson().contains("Ya, tersedia"));
    }

    @Test
    public void websiteOrderHasNoSendBox() {
        Activity activity = openChatTab("5003");
        selectChat(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.chat_send_layout).getVisibility());
    }

    @Test
    public void adminChatShowsItsMessagesAndSendsOne() {
        // Guid "1" is the admin chat, and a null sender name is shown as "Admin".
        received("1", null, "Selamat datang");
        ActivityController<ChatMessagesActivity> controller = Robolectric.buildActivity(ChatMessagesActivity.class);
        opened.add(controller);
        Activity activity = controller.setup().get();
        ArrayList<String> rows = send(activity, "1", "Halo admin");
        assertEquals("[Admin: Selamat datang, Me: Halo admin]", rows.toString());
        assertTrue(BackendServer.chatsJson().contains("\"ActivityGuid\":\"1\""));
        assertTrue(BackendServer.chatsJson().contains("Halo admin"));
    }
}
