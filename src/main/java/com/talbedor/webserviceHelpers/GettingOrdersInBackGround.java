/*
 * Fetches the merchant's orders with an HTTP POST and stores them locally. load proceeds only when
 * connected and does nothing otherwise. callHTTP shows a non-cancelable progress dialog for a
 * refresh or a first load; the listener's callback dismisses it and hands the reply to onResponse.
 * onResponse saves the reply's ResponseTimeTicks in SharedPreferences and writes each order
 * through a MerchantMainActivity instance's addUpdateHomeScreenActivityDB. On the first load it
 * also opens MyOrdersActivity, and because that flag is instance state, a second reply on the same
 * object does not open the screen again.
 */
package com.talbedor.webserviceHelpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.talbedor.Models.Constants;
import com.talbedor.R;
import com.talbedor.activities.MerchantMainActivity;
import com.talbedor.activities.MyOrdersActivity;
import com.talbedor.communication.MyHttpPost;
import com.talbedor.listeners.MyHttpPostListener;
import com.talbedor.utils.HomeScreenActivitiesResponse;
import com.talbedor.utils.UserActivityEntity;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class GettingOrdersInBackGround {
    private String TAG = "GettingOrdersBackGround";

    Context context;
    String activityGuid;
    // SharedPreferences for storing the ResponseTimeTicks of the last orders response
    private static final String MyPREFERENCES = null;
    SharedPreferences app_preference = null;
    ConnectivityHelper connectivityHelper;
    /**
     * Set from the constructor and read only in onResponse; it is cleared once the first-load
     * navigation has started.
     */
    boolean isfirstTimeLoad = false;
    boolean isRefresh = false;

    MerchantMainActivity mainActivity;

    public GettingOrdersInBackGround(Context context, boolean IsfirstTimeLoad, boolean IsRefresh) {
        this.context = context;
        isfirstTimeLoad = IsfirstTimeLoad;
        mainActivity = new MerchantMainActivity();
        connectivityHelper = new ConnectivityHelper(context);
    }

    public void load(String json, final boolean firstTimeLoad, final boolean isRefresh) {

        if (connectivityHelper.isConnected()) {

            callHTTP(json, firstTimeLoad, isRefresh);
        }
    }

    /**
     * The per-call firstTimeLoad and isRefresh parameters decide the progress dialog, while the
     * isfirstTimeLoad field decides navigation after the reply.
     */
    public void callHTTP(String json, final boolean firstTimeLoad, final boolean isRefresh) {
        // This path is prefixed with Constants.SITE_URL at execute time rather than with
        // WEB_API_URL.
        String apiURL = context.getString(R.string.web_api_get_orders_url);

        MyHttpPostListener postListener = new MyHttpPostListener() {
            ProgressDialog dialog;

            @Override
            public void preExecute() {
                // A refresh takes precedence over a first load for the message shown, and the
                // dialog stays until callback or connectionFailed dismisses it.
                if (isRefresh) {
                    dialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    dialog.setMessage("Refresh orders...");
                    dialog.setIndeterminate(false);
                    dialog.setCancelable(false);
                    dialog.show();
                } else if (firstTimeLoad) {
                    dialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    dialog.setMessage("Getting orders...");
                    dialog.setIndeterminate(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void callback(String response) {
                // Same condition as in preExecute, since dialog only exists when one of the two
                // flags was set.
                if (firstTimeLoad || isRefresh)
                    dialog.dismiss();
                Log.i(TAG, "response: " + response);
                onResponse(response);
            }

            @Override
            public void connectionFailed() {
                if (firstTimeLoad || isRefresh)
                    dialog.dismiss();
            }

        };

        MyHttpPost httpPost = new MyHttpPost(postListener, true, context);
        httpPost.execute(Constants.SITE_URL + apiURL, json);
        Log.i(TAG, "url: " + apiURL);
    }

    private void onResponse(String response) {
        try {
            Gson gson = new Gson();
            // Building a JSONObject first makes a non-JSON reply throw into the catch, so nothing
            // is stored and no navigation happens.
            JSONObject obj = new JSONObject(response);
            Log.i(TAG, response);
            HomeScreenActivitiesResponse result = gson.fromJson(response, HomeScreenActivitiesResponse.class);

            if (result.ListOfOrders != null && result.ListOfOrders.size() > 0) {
                List<UserActivityEntity> userActivities = result.ListOfOrders;
                // Ticks are saved only when at least one order came back; an empty list leaves the
                // stored value as it was.
                long ticks = result.ResponseTimeTicks;

                app_preference = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = app_preference.edit();
                edit.putLong("ResponseTimeTicks", ticks);
                // commit writes synchronously, so the ticks are stored before any order is written
                // to the database.
                edit.commit();

                for (int i = 0; i < userActivities.size(); i++) {
                    mainActivity.addUpdateHomeScreenActivityDB(context, userActivities.get(i));
                }
            }
            if (isfirstTimeLoad) {
                isfirstTimeLoad = false;
                Intent myOrdersIntent = new Intent(context, MyOrdersActivity.class);
                myOrdersIntent.putExtra("IsFirstTimeLoadComplete", true);
                context.startActivity(myOrdersIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, e.getMessage());
        }
    }
}
