/*
 * Sends a JSON request body by HTTP PUT through MyHttpPut and reports the outcome to a
 * WebServiceResponseListener. load checks connectivity first, then either calls callHTTP or
 * reports connectionFailed straight away. callHTTP wires an anonymous MyHttpPutListener whose
 * callback feeds onResponse. A non-null reply is kept in the public result field before
 * positiveResponse fires, so the caller reads result from inside that callback.
 */
package com.talbedor.webserviceHelpers;

import android.content.Context;
import android.util.Log;

import com.talbedor.Models.Constants;
import com.talbedor.Models.LoginCredentials;
import com.talbedor.R;
import com.talbedor.communication.MyHttpPut;
import com.talbedor.listeners.MyHttpPutListener;
import com.talbedor.listeners.WebServiceResponseListener;

public class GetProfilePicturePost {
    WebServiceResponseListener listener; //callback
    private String TAG = "GetProfilePicturePost";
    /**
     * Holds the raw reply text; it stays null until a non-null response arrives and is overwritten
     * by each later one.
     */
    public String result = null;
    Context context;
    LoginCredentials loginCredentials;
    ConnectivityHelper connectivityHelper;

    public GetProfilePicturePost(WebServiceResponseListener webserviceHandler,
                                     Context context) {
        this.listener = webserviceHandler;
        this.context = context;
        loginCredentials = LoginCredentials.getInstance(context);
        connectivityHelper = new ConnectivityHelper(context);
    }

    public void load(String jsonObject) {
        if (connectivityHelper.isConnected()) {
            callHTTP(jsonObject);
        } else {
            listener.connectionFailed();
        }
    }

    public void callHTTP(String jsonObject) {
        // Endpoint is Constants.WEB_API_URL followed by the path stored in the
        // web_api_get_prescription string resource.
        String apiURL = Constants.WEB_API_URL + context.getString(R.string.web_api_get_prescription);
        MyHttpPutListener putListener = new MyHttpPutListener() {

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
                    // Exceptions from onResponse or the listener are caught and printed here, so
                    // they do not escape the HTTP callback.
                    onResponse(response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void connectionFailed() {
                try {
                    listener.connectionFailed();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        };
        MyHttpPut httpPut = new MyHttpPut(putListener, true, context);
        Log.i(TAG, "url: " + apiURL);
        Log.i(TAG, "Request json " + jsonObject);
        httpPut.execute(apiURL, jsonObject);
    }

    private void onResponse(String response) {
        try {
            // A null reply is dropped silently: no listener method is called and result keeps its
            // previous value.
            if (response != null) {
                result = response;
                listener.positiveResponse();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, e.getMessage());
        }
    }
}
