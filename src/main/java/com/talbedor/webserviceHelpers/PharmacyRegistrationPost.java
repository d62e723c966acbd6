/*
 * Sends the pharmacy registration or profile JSON by HTTP PUT through MyHttpPut behind a
 * non-cancelable loading dialog, then reports to a WebServiceResponseListener. load checks
 * connectivity first and either calls callHTTP or reports connectionFailed. The listener wired in
 * callHTTP dismisses the dialog in both callback and connectionFailed before passing control on.
 * onResponse parses the reply as JSON and maps it to positiveResponse, a toast, or noConnectivity.
 */
package com.talbedor.webserviceHelpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.talbedor.Models.Constants;
import com.talbedor.R;
import com.talbedor.communication.MyHttpPut;
import com.talbedor.listeners.MyHttpPutListener;
import com.talbedor.listeners.WebServiceResponseListener;

import org.json.JSONObject;

public class PharmacyRegistrationPost {
    WebServiceResponseListener listener; //callback
    private String TAG = "PharmacyRegisPost";
    Context context;
    ConnectivityHelper connectivityHelper;

    public PharmacyRegistrationPost(WebServiceResponseListener webserviceHandler,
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
        // The path comes from the web_api_registration_url resource and is joined to
        // Constants.WEB_API_URL when the request is executed.
        String apiURL = context.getString(R.string.web_api_registration_url);
        MyHttpPutListener putListener = new MyHttpPutListener() {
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
                    // Dismissed first, so the dialog is already closed when onResponse shows a
                    // toast or calls the listener.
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
        MyHttpPut httpPut = new MyHttpPut(putListener, true, context);
        Log.i(TAG, "url: " + Constants.WEB_API_URL + apiURL);
        Log.i(TAG, "Request json: " + jsonObject);
        httpPut.execute(Constants.WEB_API_URL + apiURL, jsonObject);
    }


    /**
     * Only a reply whose Success is true counts as success, e.g. {"Success":true}. A null or
     * non-JSON reply throws and is reported as a refusal through noConnectivity.
     */
    private void onResponse(String response) {
        try {
            if (response != null && new JSONObject(response).optBoolean("Success")) {
                listener.positiveResponse();

            } else {
                // A refused reply is parsed again to look for a Message field; a reply without one
                // goes to noConnectivity.
                JSONObject obj = new JSONObject(response);
                if (obj.has("Message")) {
                    // Only this exact message, compared ignoring case, is shown to the user as a
                    // toast. In that case the listener gets no callback at all, so a caller
                    // waiting for one is not notified.
                    if (obj.get("Message").toString().equalsIgnoreCase("Phone number is being used by some other pharmacy. Please use different phone number to update...")) {
                        String Message = obj.get("Message").toString();
                        Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                    }
                    else
                        listener.noConnectivity();
                }
                else {
                    listener.noConnectivity();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, e.getMessage());
            listener.noConnectivity();
        }
    }
}
