/*
 * Uploads a JSON body by HTTP POST through MyHttpPost while a non-cancelable loading dialog is
 * shown, then reports to a WebServiceResponseListener. load checks connectivity and either calls
 * callHTTP or reports connectionFailed at once. The dialog created in preExecute is dismissed by
 * whichever of callback or connectionFailed runs. A reply counts as success only if its text
 * contains Success, in which case it is kept in the public result field before positiveResponse.
 */
package com.talbedor.webserviceHelpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.talbedor.Models.Constants;
import com.talbedor.R;
import com.talbedor.communication.MyHttpPost;
import com.talbedor.listeners.MyHttpPostListener;
import com.talbedor.listeners.WebServiceResponseListener;

public class PharmacyLicensePost {
    WebServiceResponseListener listener; //callback
    private String TAG = "UploadPharmacyIconPost";
    public String result = null;
    Context context;
    ConnectivityHelper connectivityHelper;

    public PharmacyLicensePost(WebServiceResponseListener webserviceHandler,
                               Context context) {
        this.listener = webserviceHandler;
        this.context = context;
        connectivityHelper = new ConnectivityHelper(context);
    }

    public void load(String jsonObject, boolean isUpdateProfile) {
        if (connectivityHelper.isConnected()) {
            callHTTP(jsonObject);
        } else {
            listener.connectionFailed();
        }
    }

    public void callHTTP(String jsonObject) {
        String apiURL = context.getString(R.string.web_api_get_prescription);
        MyHttpPostListener postListener = new MyHttpPostListener() {
            ProgressDialog dialog;

            @Override
            public void preExecute() {
                dialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                dialog.setMessage(context.getString(R.string.dialogLoading));
                dialog.setIndeterminate(false);
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void callback(String response) {
                try {
                    // The dialog is dismissed before the reply is handled, so listener callbacks
                    // run with it already closed.
                    dialog.dismiss();
                    Log.i(TAG, "response: " + response);
                    onResponse(response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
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
        MyHttpPost httpPost = new MyHttpPost(postListener, true, context);
        Log.i(TAG, "url: " + Constants.WEB_API_URL + apiURL);
        Log.i(TAG, "Request json: "+jsonObject);
        httpPost.execute(Constants.WEB_API_URL + apiURL, jsonObject);
    }

    private void onResponse(String response) {
        try {
            // Any other reply, null included, is reported through noConnectivity; connectionFailed
            // is kept for having no network or a failed connection.
            if (response != null && response.contains("Success")) {
                // result is written only on success, so it keeps any earlier value after a failed
                // reply.
                result = response;
                listener.positiveResponse();
            } else {
                listener.noConnectivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, e.getMessage());
        }
    }
}
