/*
 * Fetches one tab of the merchant's orders with an HTTP PUT and mirrors them into the local
 * database and shared preferences. load checks connectivity and passes the JSON body and seven tab
 * flags to callHTTP. callHTTP copies the flags into fields because onResponse, which runs later
 * from the listener callback, reads them from there. The first true flag, checked in the order
 * pending, confirmed, transit, complete, cancelled, delivered, dispatched, picks both the dialog
 * text and the branch in onResponse; with no flag set, pending is used. The progress dialog exists
 * only on a first-time load, and each path that closes it checks that same flag.
 */
package com.talbedor.webserviceHelpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talbedor.Models.Constants;
import com.talbedor.Models.Order;
import com.talbedor.Operations.OrderRecieved;
import com.talbedor.R;
import com.talbedor.activities.MerchantMainActivity;
import com.talbedor.activities.MyOrdersActivity;
import com.talbedor.communication.MyHttpPut;
import com.talbedor.listeners.MyHttpPutListener;
import com.talbedor.listeners.WebServiceResponseListener;
import com.talbedor.utils.HomeScreenActivitiesResponse;
import com.talbedor.utils.MerchantDBHelper;
import com.talbedor.utils.UserActivityEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GetMyOrdersHelperPost {

	private String TAG = "GetMyOrdersHelperPost";
	private static final String MyPREFERENCES = null;
	SharedPreferences app_preference = null;
	/**
	 * Shared between the anonymous listener and onResponse. It is assigned only in preExecute, and
	 * only when isFirstTimeLoad is true.
	 */
	ProgressDialog dialog;
    /**
     * These flags hold the tab chosen by the latest callHTTP call and are read when the reply
     * arrives. Running one request per helper at a time keeps each reply filed under the tab that
     * asked for it.
     */
    boolean isPending, isConfirm, isTransit, isComplete, isCancelled, isDelivered, isDispatched;



    WebServiceResponseListener listener;
	Context context;
	public ArrayList<Order> ordersArray = new ArrayList<Order>();
	boolean isFirstTimeLoad = false;
	boolean isRefresh = false;
    ConnectivityHelper connectivityHelper;
    String dialogMessage = null;
    /**
     * Instance whose database methods (checkActiveOrder, updateOrderActiveStatusDb,
     * addUpdateHomeScreenActivityDB) are called with this helper's context in onResponse.
     */
    MerchantMainActivity mainActivity;
    MyOrdersActivity myOrderAct ;


    public GetMyOrdersHelperPost(WebServiceResponseListener webserviceHandler,
                                 Context context) {
        this.listener = webserviceHandler;
        this.context = context;
        connectivityHelper = new ConnectivityHelper(context);
        mainActivity = new MerchantMainActivity();
        myOrderAct = new MyOrdersActivity();
	}

    public void load(String jsonObject, boolean isFirstTimeLoad, boolean isRefresh, boolean ispending,
                     boolean isconfirm, boolean istransit, boolean iscomplete, boolean iscancelled, boolean isdelivered,
					 boolean isDispatched)
	{
		// Being offline reports noConnectivity here, while a request that fails later reports
		// connectionFailed.
		if (connectivityHelper.isConnected())
            callHTTP(jsonObject, isFirstTimeLoad, isRefresh, ispending, isconfirm, istransit, iscomplete, iscancelled, isdelivered, isDispatched);
        else
            listener.noConnectivity();

	}


    public void callHTTP(String jsonObject, final boolean isFirstTimeLoad, final boolean isRefresh, boolean ispending, boolean isconfirm, boolean istransit, boolean iscomplete, boolean iscancelled, boolean isdelivered,
						 boolean isdispatched) {

        String apiURL;
        // If the resource lookup throws, the relative path "api/orders" is used instead, still
        // prefixed with Constants.WEB_API_URL.
        try {
            apiURL = context.getString(R.string.web_api_get_orders_url);
        } catch (Exception e) {
            e.printStackTrace();
            apiURL = "api/orders";
        }

        isPending = ispending;
        isConfirm = isconfirm;
        isTransit = istransit;
        isComplete = iscomplete;
        isCancelled = iscancelled;
        isDelivered = isdelivered;
		this.isDispatched = isdispatched;

        this.isFirstTimeLoad = isFirstTimeLoad;
        this.isRefresh = isRefresh;

        // Example: with isconfirm and istransit both true the confirmed text is shown, since the
        // chain stops at the first true flag. With every flag false the text falls back to
        // pending.
        if (ispending)
            dialogMessage = context.getString(R.string.dialogLoadPendingOrders);
        else if (isconfirm)
            dialogMessage = context.getString(R.string.dialogLoadConfirmedOrders);
        else if (istransit)
            dialogMessage = context.getString(R.string.dialogLoadTransitOrders);
        else if (iscomplete)
            dialogMessage = context.getString(R.string.dialogLoadCompleteOrders);
        else if (iscancelled)
            dialogMessage = context.getString(R.string.dialogLoadCancelledOrders);
        else if (isdelivered)
            dialogMessage = context.getString(R.string.dialogLoadDeliveredOrders);
		else if (isdispatched)
			dialogMessage = context.getString(R.string.dialogLoadDispatchedOrders);
        else
            dialogMessage = context.getString(R.string.dialogLoadPendingOrders);

        MyHttpPutListener putListener = new MyHttpPutListener()
        {


            public void preExecute() {
                // On a non-first-time load, such as a refresh, no dialog is created and the screen
                // is not blocked.
                if (isFirstTimeLoad) {
                    dialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    dialog.setMessage(dialogMessage);
                    dialog.setIndeterminate(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            public void onProgress(int percentage) {

            }

            @Override
            public void callback(String response) {
                Log.i(TAG, "response: " + response);
                // The dialog is not dismissed here; onResponse closes it either at its end or in
                // its catch block.
                onResponse(response);
            }

            @Override
            public void connectionFailed() {
                try {
                    // This checks the same isFirstTimeLoad value as preExecute, so dismiss is only
                    // called on a dialog that preExecute created.
                    if (isFirstTimeLoad) {
                        dialog.dismiss();
                    }

                    listener.connectionFailed();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        MyHttpPut httpPut = new MyHttpPut(putListener, true, context);
        Log.i(TAG, "url: " + apiURL);
        Log.i(TAG,"Request Json: "+jsonObject);
        httpPut.execute(Constants.WEB_API_URL + apiURL, jsonObject);
    }



    private void onResponse(String response) {
        try {

            Gson gson = new Gson();

            // ordersArray is emptied on every reply, including replies that later fail to parse.
            ordersArray.clear();

            // Only the exact body "false\n", in any letter case, counts as no data. In that case
            // nothing is written, but the dialog still closes and positiveResponse is still sent.
            // Any other non-null body is parsed by Gson.
            if (response != null && !response.equalsIgnoreCase("false\n")) {

                HomeScreenActivitiesResponse listOfOrdersObj = gson
                        .fromJson(response, HomeScreenActivitiesResponse.class);

                List<UserActivityEntity> ListOfOrders = listOfOrdersObj.ListOfOrders;

                // A null or empty list skips every write, including the delete at i == 0, so rows
                // stored by an earlier load of that tab stay in the database.
                if (ListOfOrders != null && ListOfOrders.size() > 0)
                {
                    // ResponseTimeTicks is saved once per non-empty reply, before the loop over
                    // the orders.
                    long responseGivenTime = listOfOrdersObj.ResponseTimeTicks;

                    app_preference = context.getSharedPreferences(MyPREFERENCES,
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = app_preference.edit();
                    editor.putLong("ResponseTimeTicks", responseGivenTime);
                    editor.commit();

                    for(int i=0; i <ListOfOrders.size(); i++)
                    {

                        // This key is overwritten for each order, so after the loop it holds the
                        // last order's value. With three orders it keeps the third one's
                        // timestamp.
                        editor.putString("LastActivityTimeStamp", ListOfOrders.get(i).LastActivityTimestamp);
                        editor.commit();

                        // A new helper is created for each order, but only the first iteration
                        // uses it, to clear the tab's rows.
                        MerchantDBHelper merchantDb = new MerchantDBHelper(context, null, null, 0);


                        if (isPending)
                        {

                            // A pending order whose status id is the string "10" starts an
                            // OrderRecieved task with 20 and the order's delivery fee. A null
                            // OrderStatusId throws here, and the reply then ends in the catch
                            // block as connectionFailed, keeping whatever was written for earlier
                            // orders.
                            if(ListOfOrders.get(i).OrderStatusId.equalsIgnoreCase("10"))
                            {
                                new OrderRecieved(context, ListOfOrders.get(i).OrderId, 20,
                                        ListOfOrders.get(i).DeliveryFee).execute();
                            }

                            // Like LastActivityTimeStamp, each per-tab CurrentTimeStamp key ends
                            // up holding the last order's value.
                            editor.putString("CurrentTimeStampPending", ListOfOrders.get(i).CurrentTimeStamp);
                            editor.commit();

                            // Each tab sets its own flag to 1 and, on the first order of the reply,
                            // deletes by that column name before the orders are written. Option1 is
                            // pending, 2 confirmed, 3 transit, 4 complete, 5 cancelled, 6
                            // delivered and 7 dispatched.
                            ListOfOrders.get(i).Option1Value = 1;
                            if (i == 0) merchantDb.deleteDataFromDB(context, "Option1Value");

                        } else if (isConfirm)
                        {

                            ListOfOrders.get(i).Option2Value = 1;
                            if (i == 0) merchantDb.deleteDataFromDB(context, "Option2Value");
                            editor.putString("CurrentTimeStampConfirmed", ListOfOrders.get(i).CurrentTimeStamp);
                            editor.commit();

                        }

                        else if (isTransit) {

                            ListOfOrders.get(i).Option3Value = 1;
                            if (i == 0) merchantDb.deleteDataFromDB(context, "Option3Value");
                            editor.putString("CurrentTimeStampTransit", ListOfOrders.get(i).CurrentTimeStamp);
                            editor.commit();

                        }else if (isComplete)
                        {

                            ListOfOrders.get(i).Option4Value = 1;
                            if (i == 0) merchantDb.deleteDataFromDB(context, "Option4Value");
                            editor.putString("CurrentTimeStampComplete", ListOfOrders.get(i).CurrentTimeStamp);
                            editor.commit();

                            // The result of checkActiveOrder is stored on the entity as
                            // RemoveOrder. It is also passed as the last argument to
                            // updateOrderActiveStatusDb, together with Option4Value, which is
                            // already 1 at this point.
                            boolean checkActive = mainActivity.checkActiveOrder(context, ListOfOrders.get(i));

                            ListOfOrders.get(i).RemoveOrder = checkActive;

                            if (checkActive) {

                                // remove order
                                mainActivity.updateOrderActiveStatusDb(context, ListOfOrders.get(i).OrderId, ListOfOrders.get(i).Option4Value, true);

                            }
                            else
                            {
                                //add order
                                mainActivity.updateOrderActiveStatusDb(context, ListOfOrders.get(i).OrderId, ListOfOrders.get(i).Option4Value, false);

                            }

                        }


                        else if (isCancelled)
                        {

                            ListOfOrders.get(i).Option5Value = 1;
                            if (i == 0) merchantDb.deleteDataFromDB(context, "Option5Value");
                            editor.putString("CurrentTimeStampCancelled", ListOfOrders.get(i).CurrentTimeStamp);
                            editor.commit();

                            // Same handling as the complete tab, but using Option5Value.
                            boolean checkActive = mainActivity.checkActiveOrder(context, ListOfOrders.get(i));

                            ListOfOrders.get(i).RemoveOrder = checkActive;

                            if (checkActive) {

                                // remove order
                                mainActivity.updateOrderActiveStatusDb(context, ListOfOrders.get(i).OrderId, ListOfOrders.get(i).Option5Value, true);

                            }
                            else
                            {
                                //add order
                                mainActivity.updateOrderActiveStatusDb(context, ListOfOrders.get(i).OrderId, ListOfOrders.get(i).Option5Value, false);

                            }

                        }


                        else if (isDelivered)
                        {

                            ListOfOrders.get(i).Option6Value = 1;
                            if (i == 0) merchantDb.deleteDataFromDB(context, "Option6Value");
                            editor.putString("CurrentTimeStampDelivered", ListOfOrders.get(i).CurrentTimeStamp);
                            editor.commit();

                        }


						else if (isDispatched)
						{
							ListOfOrders.get(i).Option7Value = 1;
							if (i == 0) merchantDb.deleteDataFromDB(context, "Option7Value");

							editor.putString("CurrentTimeStampDispatched", ListOfOrders.get(i).CurrentTimeStamp);
							editor.commit();
						}

                        else
                        {
                            // With no tab flag set, the order is filed as pending, matching the
                            // dialog fallback, but without the status "10" check.
                            ListOfOrders.get(i).Option1Value = 1;
                            if (i == 0) merchantDb.deleteDataFromDB(context, "Option1Value");

                            editor.putString("CurrentTimeStampPending", ListOfOrders.get(i).CurrentTimeStamp);
                            editor.commit();
                        }

                        // This runs for every order after its tab flag is set, so the stored row
                        // carries the flag. For the first order it also runs after the tab's old
                        // rows were deleted.
                        mainActivity.addUpdateHomeScreenActivityDB(context,ListOfOrders.get(i));

                    }

                }
            }

            // On success the dialog closes only after all orders are written, and then
            // positiveResponse fires.
            if(isFirstTimeLoad)
                dialog.cancel();

            listener.positiveResponse();
        }
        catch (Exception e)
        {
            // A parse or DB error closes the dialog and reports the load as failed.
            e.printStackTrace();

            if(isFirstTimeLoad)
            dialog.dismiss();

            listener.connectionFailed();
        }

    }

}
