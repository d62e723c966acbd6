/*
 * Pushes locally changed data to the backend by HTTP POST and, on success, clears the matching
 * dirty markers in the local database. callHTTP chooses the chat endpoint or the orders endpoint.
 * It also stores the chat message, fragment and network-change flag in fields that onResponse
 * reads later, so one instance serves one pending upload at a time. load is the connected-only
 * entry point and passes no fragment. Failed connections are ignored and failed replies are only
 * logged, and after a successful reply the stored activity id and chat flag are cleared.
 */
package com.talbedor.webserviceHelpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.talbedor.ChatFiles.ChatFragment1;
import com.talbedor.Models.Constants;
import com.talbedor.R;
import com.talbedor.activities.MerchantMainActivity;
import com.talbedor.activities.MyOrdersActivity;
import com.talbedor.communication.MyHttpPost;
import com.talbedor.listeners.MyHttpPostListener;
import com.talbedor.utils.ChatMessageEntity;

import org.json.JSONObject;

public class PersistBackendChanges {
    private String TAG = "PersistBackendChanges";

    Context context;
    String activityGuid;
    // SharedPreferences for reading the selected home screen tab position
    private static final String MyPREFERENCES = null;
    SharedPreferences app_preference = null;
    ConnectivityHelper connectivityHelper;
    boolean isChat;
    public String medicinesListString;
    ChatMessageEntity chatEntity;
    ChatFragment1 chatFragment = null;
    MerchantMainActivity mainActivity;
    boolean isFromNetworkChangeReceiver;

    public PersistBackendChanges(Context context, String activityID) {
        this.context = context;
        activityGuid = activityID;
        connectivityHelper = new ConnectivityHelper(context);
        // Preferences are opened once here and read only in the orders branch of onResponse, for
        // the saved tab position.
        app_preference = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    }

    public void load(String jsonObject, String activityID, boolean isChatActivity, ChatMessageEntity chatMessageEntity) {

        if (connectivityHelper.isConnected()) {
            // load always passes false for isFromNetworkChangeReceiver, so a successful orders
            // upload started here opens MyOrdersActivity.
            callHTTP(jsonObject, activityID, isChatActivity, chatMessageEntity, null, false);
        }
    }

    public void callHTTP(String jsonObject, String activityID, boolean isChatActivity, ChatMessageEntity chatMessageEntity,
                         ChatFragment1 fragment, boolean isFromNetworkChangeReceiver) {
        String apiURL;
        chatFragment = fragment;
        this.isFromNetworkChangeReceiver = isFromNetworkChangeReceiver;
        // isChat is set only on this path; it goes back to false after a successful reply is
        // handled in onResponse.
        if (isChatActivity) {
            chatEntity = chatMessageEntity;
            isChat = isChatActivity;
            apiURL = Constants.WEB_API_URL + context.getString(R.string.web_api_pharmacy_chat);
        } else {
            apiURL = Constants.WEB_API_URL + context.getString(R.string.web_api_get_orders_url);
        }

        MyHttpPostListener postListener = new MyHttpPostListener() {
            ProgressDialog dialog;

            @Override
            public void preExecute() {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void callback(String response) {
                try {
                    Log.i(TAG, "response: " + response);
                    onResponse(response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void connectionFailed() {
            }

        };

        MyHttpPost httpPost = new MyHttpPost(postListener, true, context);
        Log.i(TAG, "url: " + apiURL);
        Log.i(TAG, "Request json: "+jsonObject);
        httpPost.execute(apiURL, jsonObject);
    }

    private void onResponse(String response) {
        try {
            Log.i(TAG, "Response json: "+response);
            mainActivity =  new MerchantMainActivity();
            // Success is a substring test on the raw text: any reply containing Success or Sent is
            // accepted, e.g. {"Status":"Sent"}.
            if (response != null && (response.contains("Success") || response.contains("Sent"))) {
                // With no activity id there is nothing to clear, so a success reply is then
                // ignored without logging.
                if(activityGuid==null||activityGuid.equalsIgnoreCase("")){}
                else {
                    if (isChat) {
                        JSONObject responseJson = new JSONObject(response);
                        // The server's Id and ImagePath are copied into the message only when Id
                        // is present and not the text null; Integer.valueOf throws on a
                        // non-numeric Id, which skips storing the message.
                        if (!(responseJson.has("Id") && !responseJson.getString("Id").equals("null"))) {
                        } else {
                            chatEntity.Id = Integer.valueOf(responseJson.getString("Id"));
                            chatEntity.ImagePath = responseJson.getString("ImagePath");
                        }
                        mainActivity.addChatMessageToDB(context, chatEntity);
                        // The message is stored before this activity's message dirty markers are
                        // cleared, so the saved copy already has any server Id.
                        mainActivity.ClearMessagesDirtyBitsFromDB(context, activityGuid);
                        ChatFragment1 chatFragment1 = chatFragment;
                        // An upload sent with no fragment (load, or a network change) has no screen.
                        if (chatFragment1 != null)
                            chatFragment1.callRefreshAll();
                    } else {
                        mainActivity.ClearDirtyBitsFromDB(context, activityGuid);
                        int tabPositionHomeScreen = app_preference.getInt("tabPos", 0);
                        // A sync triggered by a network change stays in the background instead of
                        // opening MyOrdersActivity on the saved tab.
                        if (!isFromNetworkChangeReceiver) {
                            Intent myOrdersIntent = new Intent(context, MyOrdersActivity.class);
                            myOrdersIntent.putExtra("TabPositionHomeScreen", tabPositionHomeScreen);
                            context.startActivity(myOrdersIntent);
                        }
                    }
                    Log.i(TAG, "backend updated succesfully");
                    // Clearing the id makes later replies on this instance fall into the empty-id
                    // case above and do nothing.
                    activityGuid = null;
                    isChat = false;
                }
            } else {
                Log.i(TAG, "backend update failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, e.getMessage());
        }
    }
}
