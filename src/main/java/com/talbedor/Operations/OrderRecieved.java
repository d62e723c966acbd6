/*
 * Builds an UpdateOrder request body for one order and posts it through MyHttpPost when execute is
 * called. The constructor only stores the order, status and fee. execute reads the credentials,
 * serializes the map with Gson and hands its listener to MyHttpPost. The listener's callback is
 * the only way back: a reply containing "Success" runs updateLocalStatus, while any other reply or
 * a lost connection leaves the local order unchanged.
 */
package com.talbedor.Operations;

import android.content.ContentValues;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talbedor.Models.Constants;
import com.talbedor.Models.LoginCredentials;
import com.talbedor.R;
import com.talbedor.communication.MyHttpPost;
import com.talbedor.listeners.MyHttpPostListener;
import com.talbedor.utils.MerchantDBHelper;

import java.util.HashMap;

/**
 * Tells the backend that the pharmacy has this order in the given status (an UpdateOrder request,
 * the same body BMNotificationIntentService.Orederrecieved builds). On "Success" the local order
 * gets that OrderStatusId.
 */
public class OrderRecieved {
    private String TAG = "OrderRecieved";

    Context context;
    String orderId;
    int statusId;
    String deliveryFee;

    public OrderRecieved(Context context, String orderId, int statusId, String deliveryFee) {
        this.context = context;
        this.orderId = orderId;
        this.statusId = statusId;
        this.deliveryFee = deliveryFee;
    }

    public void execute() {
        try {
            LoginCredentials loginCredentials = LoginCredentials.getInstance(context);
            HashMap<String, Object> hsDetails = new HashMap<String, Object>();
            hsDetails.put("StoreId", loginCredentials.getPharmacyId());
            hsDetails.put("PasswordSalt", loginCredentials.getPasswordSalt());
            // The same order id fills both ActivityId and OrderId.
            hsDetails.put("ActivityId", orderId);
            hsDetails.put("OrderId", orderId);
            hsDetails.put("ActivityType", "OrderActivity");
            hsDetails.put("OrderStatusId", statusId);
            hsDetails.put("DeliveryFee", deliveryFee);
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A null id, or any exception while reading it, leaves DeviceUniqueId out of the
                // body instead of sending null.
                String deviceUniqueID = telephonyManager.getDeviceId();
                if (deviceUniqueID != null)
                    hsDetails.put("DeviceUniqueId", deviceUniqueID);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            hsDetails.put("APIFor", "UpdateOrder");
            // HTML escaping is off so characters such as '=' or '<' in values reach the server as
            // written.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String json = gson.toJson(hsDetails);

            MyHttpPostListener postListener = new MyHttpPostListener() {
                @Override
                public void preExecute() {

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void callback(String response) {
                    Log.i(TAG, "response: " + response);
                    // This is a substring match, so any reply text containing "Success" counts; a
                    // null reply is skipped.
                    if (response != null && response.contains("Success")) {
                        updateLocalStatus();
                    }
                }

                @Override
                public void connectionFailed() {
                    Log.i(TAG, "order status not sent: no connection");
                }
            };

            // The path comes from a string resource appended to the base URL.
            String apiURL = Constants.WEB_API_URL + context.getString(R.string.web_api_get_orders_url);
            new MyHttpPost(postListener, true, context).execute(apiURL, json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateLocalStatus() {
        ContentValues values = new ContentValues();
        // Stored as text, so status 30 becomes "30"; only this column of the order row changes.
        values.put("OrderStatusId", String.valueOf(statusId));
        new MerchantDBHelper(context, null, null, 0).updateOrder(orderId, values);
    }
}
