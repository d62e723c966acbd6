/*
 * Drives the order details screen against the stub backend. open() first writes an order row into
 * the local store with one Option flag set, and then starts the screen with that row as JSON, as a
 * click on a home tab would. save() picks a status, fills the reason and presses save. The tests
 * check what the screen shows, what the local store records and what reaches the server, including
 * a change made offline and sent once connectivity returns.
 */
package com.talbedor.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talbedor.AppTestSupport;
import com.talbedor.R;
import com.talbedor.stub.BackendServer;
import com.talbedor.utils.UserActivityEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailsActivityTest {

    Context context;
    MerchantMainActivity store = new MerchantMainActivity();
    /**
     * tearDown closes every controller listed here.
     */
    ArrayList<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        AppTestSupport.startBackend();
        context = RuntimeEnvironment.getApplication();
        AppTestSupport.signIn(context, true);
    }

    /** Leaves the screens, so their static "on screen" flags do not reach later tests. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /** The order as its row of a home tab (Option flag 1..7), opened the way the row's click opens it. */
    private OrderDetailsActivity open(String orderId, int option, int homeTab) throws Exception {
        UserActivityEntity row = new UserActivityEntity();
        row.OrderId = orderId;
        // The flag field is chosen by name, so option 3 sets Option3Value to 1; getField throws
        // when the number has no such field.
        UserActivityEntity.class.getField("Option" + option + "Value").setInt(row, 1);
        // The row is stored before the screen opens, as if the home list had loaded it.
        store.addUpdateHomeScreenActivityDB(context, row);
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        intent.putExtra("SelectedOrder", new Gson().toJson(row));
        intent.putExtra("TabPosition", 0);
        // The home tab index is the tab the screen reopens after a save.
        intent.putExtra("TabPositionHomeScreen", homeTab);
        ActivityController<OrderDetailsActivity> controller = Robolectric.buildActivity(OrderDetailsActivity.class, intent);
        opened.add(controller);
        final OrderDetailsActivity activity = controller.setup().get();
        // A non-empty address shows that the server's details are displayed.
        AppTestSupport.idleUntil(() -> text(activity, R.id.details_address).length() > 0);
        return activity;
    }

    /** Chooses a status and presses save. */
    private void save(OrderDetailsActivity activity, int position, String reason) {
        ((Spinner) activity.findViewById(R.id.details_status_spinner)).setSelection(position);
        // Idling runs the spinner's selection callback before the reason is set and save is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.details_cancel_reason)).setText(reason);
        activity.findViewById(R.id.details_save_button).performClick();
    }

    private String text(OrderDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOrderFromTheServerAndClearsItsNotifications() throws Exception {
        Bundle push = new Bundle();
        push.putString("OrderId", "5001");
        push.putString("MessageBody", "Halo");
        // A stored notification for 5001, which opening the order must clear to 0.
        store.addNotificationMessage(push, context);

        OrderDetailsActivity activity = open("5001", 1, 0);
        // The prescription image becomes visible later than the text fields, so it is awaited
        // separately.
        AppTestSupport.idleUntil(() -> activity.findViewById(R.id.details_prescription_image).getVisibility() == View.VISIBLE);
        assertEquals("Andi Wijaya", text(activity, R.id.details_customer_name));
        assertEquals("081311110001", text(activity, R.id.details_phone));
        assertEquals("Jl. Merdeka No. 10, Jakarta Pusat", text(activity, R.id.details_address));
        assertEquals("Paracetamol 500mg x 2, Amoxicillin 500mg x 1", text(activity, R.id.details_items));
        assertEquals("54000", text(activity, R.id.details_total));
        assertEquals("Tolong cepat", text(activity, R.id.details_note));
        assertEquals(0, store.GetChatActivityMessageNotification(context, "5001"));
    }

    @Test
    public void cancellingSendsStatusAndReasonThenReopensTheHomeTab() throws Exception {
        OrderDetailsActivity activity = open("5004", 3, 2);
        // Position 6 is the cancel status; an empty reason stops the save with a toast.
        save(activity, 6, "");
        assertEquals(context.getString(R.string.details_cancel_reason_required), ShadowToast.getTextOfLatestToast());

        save(activity, 6, "Stok habis");
        AppTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyOrdersActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(2, home.getIntExtra("TabPositionHomeScreen", -1));
        // After a successful save the stored row no longer needs persisting, and the order appears
        // under another status query.
        assertFalse(store.getActivityAndOwnerName(context, "5004").IsActivityPersistanceRequired);
        assertEquals(0, store.getHomeScreenActivties(context, "101", null,
                false, false, true, false, false, false, false).size());
        assertEquals("5004", store.getHomeScreenActivties(context, "101", null,
                false, false, false, false, true, false, false).get(0).OrderId);
        // The cancel feedback reaches the stub asynchronously, so the test waits before checking
        // its order id.
        AppTestSupport.idleUntil(() -> BackendServer.cancelFeedbackJson().contains("Stok habis"));
        assertTrue(BackendServer.cancelFeedbackJson().contains("5004"));

        // Reopened from the cancelled tab, the screen shows the status the server now holds.
        Spinner status = (Spinner) open("5004", 5, 6).findViewById(R.id.details_status_spinner);
        // Position 6 matches the status saved above.
        assertEquals(6, status.getSelectedItemPosition());
    }

    @Test
    public void offlineStatusChangeIsSentWhenTheNetworkReturns() throws Exception {
        OrderDetailsActivity activity = open("5001", 1, 0);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no network, save keeps the change locally, flagged for persisting, and shows the
        // offline toast.
        shadowOf(manager).setActiveNetworkInfo(null);
        save(activity, 1, "");
        assertEquals(context.getString(R.string.details_saved_offline), ShadowToast.getTextOfLatestToast());
        assertTrue(store.getActivityAndOwnerName(context, "5001").IsActivityPersistanceRequired);

        shadowOf(manager).setActiveNetworkInfo(online);
        // The connectivity broadcast, with the network restored, sends the pending change and
        // clears the flag; no screen is started by it.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.idleUntil(() -> !store.getActivityAndOwnerName(context, "5001").IsActivityPersistanceRequired);
        assertNull(shadowOf(activity).getNextStartedActivity());

        Spinner status = (Spinner) open("5001", 2, 1).findViewById(R.id.details_status_spinner);
        // Reopened, the screen shows status 1, so the offline change reached the server.
        assertEquals(1, status.getSelectedItemPosition());
    }
}
