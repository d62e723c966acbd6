/*
 * Loads one order's details with an HTTP PUT and stores them locally, in the database through
 * MerchantMainActivity methods and in shared preferences. load checks connectivity, then callHTTP
 * sends the JSON to the orders endpoint while a non-cancelable dialog is shown. The anonymous
 * listener dismisses that dialog before passing the reply to onResponse. onResponse parses an
 * ActivityEntity, writes the details, phone number and discount values keyed by order id, clears
 * that order's notifications and then calls positiveResponse.
 */
package com.talbedor.webserviceHelpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talbedor.Models.Constants;
import com.talbedor.R;
import com.talbedor.activities.MerchantMainActivity;
import com.talbedor.communication.MyHttpPut;
import com.talbedor.listeners.MyHttpPutListener;
import com.talbedor.listeners.WebServiceResponseListener;
import com.talbedor.utils.ActivityEntity;
import com.talbedor.utils.UserActivityEntity;
import com.google.gson.Gson;

public class GetOrderDetailsHelperPost {

	private String TAG = "GetOrderDetailsPost";
	private static final String MyPREFERENCES = null;
	public String medicinesListString = null;
	public String activityDescription = null;
	public String medicinesListStringData2Name = null;
	public String medicinesListStringData5Name = null;
	SharedPreferences app_preference = null;

	WebServiceResponseListener listener;
	Context context;
    public String customerAddress = null;
    ConnectivityHelper connectivityHelper;

	public GetOrderDetailsHelperPost(WebServiceResponseListener webserviceHandler,
                                     Context context) {

		this.listener = webserviceHandler;
		this.context = context;
        connectivityHelper = new ConnectivityHelper(context);
		// The preferences are opened once here and reused for every write in onResponse.
		this.app_preference = context.getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);
	}

	public void load(String jsonObject)
	{
		if (connectivityHelper.isConnected())
            callHTTP(jsonObject);
        else
            listener.connectionFailed();
	}

	public void callHTTP(String jsonObject) {

		// The base URL is joined here, so apiURL is already complete when it is logged and
		// executed.
		String apiURL = Constants.WEB_API_URL + context.getString(R.string.web_api_get_orders_url);
        Log.i(TAG, jsonObject);
		MyHttpPutListener putListener = new MyHttpPutListener() {


			ProgressDialog dialog;

			public void preExecute() {

						dialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
						dialog.setMessage(context.getString(R.string.dialogLoadOrderDetails));
						dialog.setIndeterminate(false);
						dialog.setCancelable(false);
						dialog.show();

			}

			public void onProgress(int percentage) {

			}

			@Override
			public void callback(String response) {
				{
					dialog.dismiss();
					Log.i(TAG, "response: " + response);
					onResponse(response);
				}
			}

			@Override
			public void connectionFailed() {
				dialog.dismiss();
				listener.connectionFailed();
			}
		};
		MyHttpPut httpPut = new MyHttpPut(putListener, true, context);
		Log.i(TAG, "url: " + apiURL);
        Log.i(TAG,"Request Json: "+jsonObject);
		httpPut.execute(apiURL, jsonObject);
	}

	private void onResponse(String response) {
		// Any exception here is printed and reported to the listener as noConnectivity.
		try {
			ActivityEntity orderDetails = new ActivityEntity();
            MerchantMainActivity dbAct = new MerchantMainActivity();
			Gson gson = new Gson();
			// A reply containing either server error text is rejected without parsing and reported
			// as noConnectivity.
			if (response != null && !response.contains("An error has occurred") && !response.contains("Security has failed")){
				orderDetails = gson.fromJson(response, ActivityEntity.class);

				// Without an OrderId nothing is stored, yet the DeviceType check still runs and
				// positiveResponse is still sent.
				if (orderDetails.OrderId != null) {

					// The discount model is kept as a JSON string; a null model is serialised by
					// Gson as "null".
					orderDetails.CouponDiscountDetails = gson.toJson(orderDetails.DiscountDetailModel);

                   dbAct.addUpdateActivityDetailsDB(context, orderDetails, true);

					UserActivityEntity userActivity = new UserActivityEntity();
					userActivity.OrderId = orderDetails.OrderId;
					userActivity.CustomerPhoneNumber = orderDetails.CustomerPhoneNumber;

					// Only OrderId and the phone number are set on this entity; it carries that
					// order's phone number into the database.
					dbAct.updateCustomerPhoneNumber(context, userActivity);

					dbAct.deleteNotificationsFromDB(context, orderDetails.OrderId);

					SharedPreferences.Editor editor = app_preference.edit();
					// Keys carry the order id, so OrderId "123" gives "DiscountDetails123". If
					// DiscountDetails is set but DiscountDetailModel is null, reading
					// DiscountTypeId throws. In that case nothing in this block is committed, and
					// the outer catch reports noConnectivity.
					if (orderDetails.DiscountDetails != null) {

						editor.putString("DiscountDetails" + orderDetails.OrderId, orderDetails.DiscountDetails);
						editor.putString("OrderDiscount" + orderDetails.OrderId, orderDetails.OrderDiscount);
						editor.putInt("DiscountTypeId" + orderDetails.OrderId, orderDetails.DiscountDetailModel.DiscountTypeId);
						editor.commit();
					}

				}

                if(orderDetails.DeviceType != null){
                    // Orders whose device type is "Website", in any letter case, get
                    // DisableChat<OrderId> set to true. The inner try/catch keeps a preference
                    // error here from stopping positiveResponse.
                    if(orderDetails.DeviceType.equalsIgnoreCase("Website")){

                        try {

                            SharedPreferences.Editor editor = app_preference.edit();
                            editor.putBoolean("DisableChat"+orderDetails.OrderId, true);
                            editor.commit();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }

				listener.positiveResponse();

			} else {
				listener.noConnectivity();
			}

		} catch (Exception e) {
			e.printStackTrace();
			listener.noConnectivity();
		}

	}

}
