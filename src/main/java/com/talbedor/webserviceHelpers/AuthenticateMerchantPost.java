/*
 * Sends a merchant's registration parameters to the registration endpoint as an HTTP PUT and turns
 * the reply into one call on the WebServiceResponseListener. load checks connectivity first and
 * only then calls callHTTP. callHTTP builds the full URL from Constants.WEB_API_URL plus the
 * string resource and hands an anonymous MyHttpPutListener to MyHttpPut. That listener shows a
 * non-cancelable progress dialog in preExecute and dismisses it in callback or connectionFailed,
 * so each request owns its own dialog. onResponse judges the reply and reports success or failure.
 */
package com.talbedor.webserviceHelpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.talbedor.Models.Constants;
import com.talbedor.R;
import com.talbedor.communication.MyHttpPut;
import com.talbedor.listeners.MyHttpPutListener;
import com.talbedor.listeners.WebServiceResponseListener;

public class AuthenticateMerchantPost {

    private String TAG = "AuthorizationAct";
    Context context;
    WebServiceResponseListener listener;
    ConnectivityHelper connectivityHelper;

    public AuthenticateMerchantPost(WebServiceResponseListener webserviceHandler, Context context)
    {
        this.listener = webserviceHandler;
        this.context = context;
        this.connectivityHelper = new ConnectivityHelper(context);
    }

    /**
     * When offline no request is made: the listener gets connectionFailed at once and no dialog is
     * shown.
     */
    public void load(String registerParameters)
    {
        if (connectivityHelper.isConnected())
            callHTTP(registerParameters);
        else
            listener.connectionFailed();
    }


    public void callHTTP(String registerParameters) {

        String apiURL = context.getString(R.string.web_api_registration_url);
        MyHttpPutListener putListener = new MyHttpPutListener() {

            ProgressDialog dialog;

            @Override
            public void preExecute() {
                dialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                dialog.setMessage(context.getString(R.string.dialogVerifying));
                dialog.setIndeterminate(false);
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void callback(String response) {
                // dismiss runs before onResponse, so the dialog is gone before the listener
                // reacts. An exception from either call is only printed, and then no listener
                // method is called.
                try {
                    dialog.dismiss();
                    Log.i(TAG, "response: " + response);
                    onResponse(response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onProgress(int percentage) {
            }

            @Override
            public void connectionFailed() {
                try {
                    dialog.dismiss();
                    listener.connectionFailed();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        Log.i(TAG, "url: " + apiURL);
        MyHttpPut httpPut = new MyHttpPut(putListener, true, context);
        httpPut.execute(Constants.WEB_API_URL + apiURL, registerParameters);
    }


    private void onResponse(String response) {
        try {
            // Any reply containing the substring "true" counts as success, for example "true" or
            // {"Ok":true}. A null reply or one like "false" goes to noConnectivity, not
            // connectionFailed.
            if (response != null && response.contains("true") ) {
                listener.positiveResponse();
            }
            else
            {
                listener.noConnectivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, e.getMessage());
        }
    }
}
