/*
 * Robolectric tests of three screens of a signed-in pharmacy: the order-status report, the product
 * search and the web page screen. setUp starts the backend and signs in as verified. The report
 * test first fetches the orders, so the screen has stored rows to count.
 */
package com.talbedor.activities;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.talbedor.AppTestSupport;
import com.talbedor.Models.Constants;
import com.talbedor.R;
import com.talbedor.webserviceHelpers.GettingOrdersInBackGround;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    Context context;

    @Before
    public void setUp() {
        AppTestSupport.startBackend();
        context = RuntimeEnvironment.getApplication();
        AppTestSupport.signIn(context, true);
    }

    @Test
    public void reportsCountTheStoredOrdersOfEachStatus() {
        new GettingOrdersInBackGround(context, false, false).load("{\"StoreId\":101,\"PasswordSalt\":\"s101\",\"APIFor\":\"GetOrders\"}", false, false);
        // The fetch runs in the background, so the test waits until the preferences hold
        // ResponseTimeTicks, a field of the getOrders reply, before it opens the report.
        AppTestSupport.idleUntil(() -> context.getSharedPreferences((String) null, Context.MODE_PRIVATE).contains("ResponseTimeTicks"));

        Activity activity = Robolectric.buildActivity(ReportsActivity.class).setup().get();
        // The seven counts are joined into one string, so a failure shows all of them at once; the
        // transit view is the one labelled Processing.
        assertEquals("Pending: 2 Confirmed: 1 Processing: 1 Dispatched: 1 Delivered: 1 Completed: 2 Cancelled: 2",
                AppTestSupport.text(activity, R.id.report_pending) + " " + AppTestSupport.text(activity, R.id.report_confirmed) + " " + AppTestSupport.text(activity, R.id.report_transit)
                + " " + AppTestSupport.text(activity, R.id.report_dispatched) + " " + AppTestSupport.text(activity, R.id.report_delivered)
                + " " + AppTestSupport.text(activity, R.id.report_complete) + " " + AppTestSupport.text(activity, R.id.report_cancelled));
    }

    @Test
    public void productSearchListsMatchesWithPriceOrSaysNoneFound() throws Exception {
        final Activity activity = Robolectric.buildActivity(SuggestedProductActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_products);
        EditText search = (EditText) activity.findViewById(R.id.edttxt_search_product);
        search.setText("vitamin");
        activity.findViewById(R.id.btn_search_product).performClick();
        // The reply arrives asynchronously, so the adapter is polled. The backend matches a
        // case-insensitive substring of the product name.
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Vitamin C 1000mg\nPrice: 35,000", list.getAdapter().getItem(0));

        search.setText("xyz");
        activity.findViewById(R.id.btn_search_product).performClick();
        AppTestSupport.idleUntil(() -> activity.findViewById(R.id.no_product_TV).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, list.getAdapter().getCount());

        // An empty search sends nothing: a sent one would list every product.
        search.setText("");
        activity.findViewById(R.id.btn_search_product).performClick();
        // Nothing signals that no request was made, so a fixed pause and a looper drain give any
        // reply time to arrive before the count is checked.
        Thread.sleep(500);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void moCehatOpensTheSite() {
        Activity activity = Robolectric.buildActivity(WebMoCehatActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webview_mocehat);
        // Robolectric loads no page, so the check reads the last URL that the WebView shadow
        // recorded.
        assertEquals(Constants.SITE_URL, shadowOf(web).getLastLoadedUrl());
    }
}
