/*
 * Drives the merchant's order list against the stub backend, covering its seven status tabs, pull
 * to refresh, search, archives, the active switch, language buttons, the version check and the
 * navigation drawer. The static helpers reach into the screen's pager adapter for each tab page's
 * ListView and read the OrderIds of its order rows. waitForTab idles the main looper until a tab
 * lists exactly the expected ids, in order. The tab layout is read as a static field of
 * MyOrdersActivity rather than through an instance. Each test starts the backend and signs in
 * first.
 */
package com.talbedor.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talbedor.AppTestSupport;
import com.talbedor.ChatFiles.ChatMessagesActivity;
import com.talbedor.Models.LoginCredentials;
import com.talbedor.R;
import com.talbedor.stub.BackendServer;
import com.talbedor.utils.MerchantDBHelper;
import com.talbedor.utils.UserActivityEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersActivityTest {

    Context context;

    @Before
    public void setUp() {
        AppTestSupport.startBackend();
        context = RuntimeEnvironment.getApplication();
        AppTestSupport.signIn(context, true);
    }

    private MyOrdersActivity start() {
        // Builds a new screen through the full create-to-resume setup; the controller is not kept.
        return Robolectric.buildActivity(MyOrdersActivity.class, new Intent(context, MyOrdersActivity.class)).setup().get();
    }

    static ListView list(MyOrdersActivity activity, int tab) {
        // A tab's fragment has no view until the pager creates it, so this returns null and
        // callers poll until it is non-null.
        View page = activity.adapter.getItem(tab).getView();
        return page == null ? null : (ListView) page.findViewById(R.id.lv_my_orders);
    }

    static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<String>();
        // A null or hidden list counts as empty, and rows that are not UserActivityEntity, such as
        // the archive footer, are skipped; a complete tab with one order plus its footer gives
        // ["5007"].
        for (int i = 0; list != null && list.getVisibility() == View.VISIBLE && i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof UserActivityEntity)
                ids.add(((UserActivityEntity) list.getItemAtPosition(i)).OrderId);
        }
        return ids;
    }

    static void waitForTab(final MyOrdersActivity activity, final int tab, String... expected) {
        final List<String> wanted = Arrays.asList(expected);
        // List equality also checks order, so "5001", "5002" must appear in that sequence.
        AppTestSupport.idleUntil(() -> ids(list(activity, tab)).equals(wanted));
    }

    static String tabTitle(int tab) {
        // Titles carry the count once loaded, for example "Pending (2)".
        return MyOrdersActivity.myOrdersTabLayout.getTabAt(tab).getText().toString();
    }

    @Test
    public void eachTabListsItsStatusAndAnOrderOpensItsDetails() {
        // Pharmacy "102" has no orders on the stub, so its first tab shows the empty-list text.
        LoginCredentials.getInstance(context).setPharmacyId("102");
        MyOrdersActivity empty = start();
        AppTestSupport.idleUntil(() -> list(empty, 0) != null);
        TextView noOrder = (TextView) empty.adapter.getItem(0).getView().findViewById(R.id.no_order_TV);
        assertEquals("No pending orders", noOrder.getText().toString());

        AppTestSupport.signIn(context, true);
        MyOrdersActivity activity = start();
        waitForTab(activity, 0, "5001", "5002");
        assertEquals("Pending (2)", tabTitle(0));
        // Position 1 is the second row, order 5002; the intent carries that row as JSON plus the
        // home tab index 0.
        list(activity, 0).performItemClick(null, 1, 1);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getStringExtra("SelectedOrder").contains("\"OrderId\":\"5002\""));
        assertEquals(0, details.getIntExtra("TabPositionHomeScreen", -1));

        // Expected ids for tabs 1 to 6, indexed by tab - 1; only the first four titles are
        // checked, because the tab <= 4 guard leaves the archive tabs' titles unchecked.
        String[][] tabs = {{"5003"}, {"5004"}, {"5005"}, {"5006"}, {"5007"}, {"5009"}};
        String[] titles = {"Confirmed (1)", "Processing (1)", "Dispatched (1)", "Delivered (1)"};
        for (int tab = 1; tab <= 6; tab++) {
            MyOrdersActivity.myOrdersTabLayout.getTabAt(tab).select();
            waitForTab(activity, tab, tabs[tab - 1]);
            if (tab <= 4)
                assertEquals(titles[tab - 1], tabTitle(tab));
        }
        // With only the last flag set, the local store returns 5005, which shows that the tab
        // loads were written to the store.
        List<UserActivityEntity> stored = new MerchantMainActivity().getHomeScreenActivties(context, "101", null,
                false, false, false, false, false, false, true);
        assertEquals("5005", stored.get(0).OrderId);

        // On a new screen the tabs beside the shown one list their stored orders before being shown.
        MyOrdersActivity again = start();
        // Only tab 5 is awaited; tabs 4 and 6 are read once without waiting, so they must already
        // be filled.
        MyOrdersActivity.myOrdersTabLayout.getTabAt(5).select();
        waitForTab(again, 5, "5007");
        assertEquals(Arrays.asList("5006"), ids(list(again, 4)));
        assertEquals(Arrays.asList("5009"), ids(list(again, 6)));
    }

    @Test
    public void pullToRefreshFetchesTheFullListAndReportsAFailedReply() throws Exception {
        MyOrdersActivity activity = start();
        waitForTab(activity, 0, "5001", "5002");
        MerchantDBHelper store = new MerchantDBHelper(context, null, null, 0);
        // With the orders table emptied, the list after refresh can only have come from the
        // server.
        store.getWritableDatabase().delete(MerchantDBHelper.TABLE_ORDERS, null, null);
        store.close();

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeContainer);
        swipe.setRefreshing(true);
        // SwipeRefreshLayout calls its listener only on a real drag, so the private mListener is
        // fetched by reflection and called after setRefreshing(true), as a drag would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppTestSupport.idleUntil(() -> !swipe.isRefreshing());
        waitForTab(activity, 0, "5001", "5002");

        // With the stub set to fail, the refresh must still end, show the check_internet toast and
        // keep the orders already listed.
        BackendServer.failing = true;
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppTestSupport.idleUntil(() -> !swipe.isRefreshing());
        assertEquals(context.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        waitForTab(activity, 0, "5001", "5002");
    }

    @Test
    public void searchReplacesTheTabsWithTheMatchingOrders() {
        MyOrdersActivity activity = start();
        waitForTab(activity, 0, "5001", "5002");
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // submit is false, so the screen reacts to the text alone: one tab, titled with the quoted
        // query, lists only 5002.
        search.setQuery("rina", false);
        AppTestSupport.idleUntil(() -> list(activity, 0) != null);
        assertEquals(1, MyOrdersActivity.myOrdersTabLayout.getTabCount());
        assertTrue(tabTitle(0).endsWith("'rina'"));
        assertEquals(Arrays.asList("5002"), ids(list(activity, 0)));

        search.setQuery("zzz", false);
        AppTestSupport.idleUntil(() -> list(activity, 0) != null);
        TextView noOrder = (TextView) activity.adapter.getItem(0).getView().findViewById(R.id.no_order_TV);
        // A query with no match leaves the single tab with its empty-list text naming the query.
        assertEquals("No order with 'zzz'", noOrder.getText().toString());

        search.setQuery("", false);
        // Clearing the query restores all seven tabs without waiting.
        assertEquals(7, MyOrdersActivity.myOrdersTabLayout.getTabCount());
        waitForTab(activity, 0, "5001", "5002");
    }

    @Test
    public void oldCompleteAndCancelledOrdersGoToTheArchives() {
        MyOrdersActivity activity = start();
        waitForTab(activity, 0, "5001", "5002");
        MyOrdersActivity.myOrdersTabLayout.getTabAt(5).select();
        waitForTab(activity, 5, "5007");
        // The footer is the list's last row, and its label counts the orders archived from this
        // tab, here one.
        assertEquals(context.getString(R.string.arhived_complete) + " (1)", footer(list(activity, 5)));
        MyOrdersActivity.myOrdersTabLayout.getTabAt(6).select();
        waitForTab(activity, 6, "5009");
        assertEquals(context.getString(R.string.archive_cancel) + " (1)", footer(list(activity, 6)));

        ((ListView) activity.findViewById(R.id.list_view)).performItemClick(null, 4, 4);
        Intent archives = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArchivesActivity.class.getName(), archives.getComponent().getClassName());
        ArchivesActivity screen = Robolectric.buildActivity(ArchivesActivity.class, archives).setup().get();
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tabs);
        // The archive tabs list 5008 and 5010, the orders counted in the two footers.
        AppTestSupport.idleUntil(() -> ids(archiveList(screen, 0)).equals(Arrays.asList("5008")));
        tabs.getTabAt(1).select();
        AppTestSupport.idleUntil(() -> ids(archiveList(screen, 1)).equals(Arrays.asList("5010")));
    }

    static String footer(ListView list) {
        // A null convertView makes the adapter inflate a fresh row for the footer.
        return ((TextView) list.getAdapter().getView(list.getCount() - 1, null, list)).getText().toString();
    }

    static ListView archiveList(ArchivesActivity screen, int tab) {
        View page = screen.adapter.getItem(tab).getView();
        return page == null ? null : (ListView) page.findViewById(R.id.lv_my_orders);
    }

    @Test
    public void activeSwitchPostsTheStateAndFlipsBackWhenTheSaltIsRefused() {
        MyOrdersActivity activity = start();
        assertFalse(activity.swich_available.isChecked());
        // One click must store the pharmacy as active once the server accepts it.
        activity.swich_available.performClick();
        AppTestSupport.idleUntil(() -> LoginCredentials.getInstance(context).isActive());

        // A different stored salt makes the server refuse the next post, so the screen must set
        // the switch back on, dismiss its dialog, show the error toast and leave the stored state
        // active.
        LoginCredentials.getInstance(context).setPasswordSalt("another device's salt");
        activity.swich_available.performClick();
        AppTestSupport.idleUntil(() -> activity.swich_available.isChecked() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Something went wrong please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(LoginCredentials.getInstance(context).isActive());

        // With no active network the click is refused at once, so no wait is needed before the
        // checks.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.swich_available.performClick();
        assertTrue(activity.swich_available.isChecked());
        assertEquals(context.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageButtonsSwitchTheScreen() {
        MyOrdersActivity activity = start();
        waitForTab(activity, 0, "5001", "5002");
        ListView drawer = (ListView) activity.findViewById(R.id.list_view);

        // The Bahasa button reloads tab titles and drawer rows in Indonesian, and the pending
        // count stays (2).
        activity.rb_Bahasa.performClick();
        waitForTab(activity, 0, "5001", "5002");
        assertEquals("Tertunda (2)", tabTitle(0));
        assertEquals("Pesanan saya", drawer.getItemAtPosition(1));
        assertEquals("Dikonfirmasi", tabTitle(1));

        activity.rb_English.performClick();
        waitForTab(activity, 0, "5001", "5002");
        assertEquals("Pending (2)", tabTitle(0));
        assertEquals("My orders", drawer.getItemAtPosition(1));
    }

    @Test
    public void newVersionIsReportedOnceAndTheStoredFlagShowsTheUpdateDialog() {
        start();
        // The first start reports version "1.0" for pharmacy 101; reset clears that record.
        AppTestSupport.idleUntil(() -> "1.0".equals(BackendServer.appVersion(101)));
        BackendServer.reset();
        // A null preferences name is written with the VersionControl flag, and on the next start
        // the update dialog shows instead of a version report, so appVersion stays null.
        context.getSharedPreferences((String) null, Context.MODE_PRIVATE).edit().putBoolean("VersionControl", true).commit();
        start();
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(BackendServer.appVersion(101));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.versionUpdateMessage), shadowOf(dialog).getMessage().toString());
        // The dialog's negative button is disabled.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());
    }

    @Test
    public void drawerRowsAndTheRefreshItemOpenTheirScreens() {
        MyOrdersActivity activity = start();
        ListView drawer = (ListView) activity.findViewById(R.id.list_view);
        // Drawer rows 0 to 8 in order; rows 0 and 2 both open ProfileActivity.
        Class<?>[] screens = {ProfileActivity.class, MyOrdersActivity.class, ProfileActivity.class, ReportsActivity.class,
                ArchivesActivity.class, ChatMessagesActivity.class, SuggestedProductActivity.class,
                WebMoCehatActivity.class, SettingActivity.class};
        for (int row = 0; row < screens.length; row++) {
            drawer.performItemClick(null, row, row);
            assertEquals(screens[row].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // The toolbar's refresh item opens the chat screen.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(ChatMessagesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Row 9 signs out: it returns to the sign-in screen and clears the stored pharmacy id.
        drawer.performItemClick(null, 9, 9);
        assertEquals(TwitterLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", LoginCredentials.getInstance(context).getPharmacyId());
    }
}
