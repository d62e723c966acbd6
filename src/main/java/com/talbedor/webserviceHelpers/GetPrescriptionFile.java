/*
 * Fetches a prescription file or a pharmacy chat file with an HTTP PUT and keeps the raw reply for
 * the caller. load checks connectivity first. callHTTP picks the endpoint from isPrescription and
 * shows a non-cancelable dialog while the request runs. onResponse stores the body in resp before
 * calling positiveResponse.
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

public class GetPrescriptionFile {

    /**
     * This field is set only on success and never cleared, so after a failed request it still
     * holds the previous body. It reflects the current request only once positiveResponse has just
     * fired.
     */
    public String resp;
    private String TAG = "GetPrescriptionFile";
    Context context;
    WebServiceResponseListener listener;
    ConnectivityHelper connectivityHelper;

    public GetPrescriptionFile(WebServiceResponseListener webserviceHandler,
                               Context context)
    {
        this.listener = webserviceHandler;
        this.context = context;
        this.connectivityHelper = new ConnectivityHelper(context);
    }

    public void load(String Prescription, boolean IsPrescription)
    {
        if (connectivityHelper.isConnected())
            callHTTP(Prescription, IsPrescription);
        else
            listener.connectionFailed();
    }


    public void callHTTP(String Prescription, boolean isPrescription) {

        String apiURL;

        // The flag only chooses the endpoint; the request body and the dialog text are the same in
        // both cases.
        if(isPrescription)
            apiURL = context.getString(R.string.web_api_get_prescription);
        else
            apiURL = context.getString(R.string.web_api_pharmacy_chat);


        MyHttpPutListener putListener = new MyHttpPutListener() {

            ProgressDialog dialog;

            @Override
            public void preExecute() {
                dialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                dialog.setMessage(context.getString(R.string.dialogDownloadPresc));
                dialog.setIndeterminate(false);
                dialog.setCancelable(false);
                dialog.show();
            }

            public void onProgress(int percentage) {
            }

            @Override
            public void callback(String response) {
                {
                    // dismiss comes first, so the dialog is closed before the listener runs.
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
        Log.i(TAG, "url: " + Constants.WEB_API_URL+apiURL);
        Log.i(TAG, "Download pres rquest json: " +Prescription);
        httpPut.execute(Constants.WEB_API_URL+apiURL, Prescription);
    }

    private void onResponse(String response) {
        try {

            Log.i(TAG, "Downloaded pres  "+response);
            // Only the exact body "false\n", in any letter case, is treated as a refusal, and null
            // also goes to noConnectivity. A body such as "false" without the newline is stored
            // and reported as success.
            if (response != null && !response.equalsIgnoreCase("false\n") ) {
                this.resp = response;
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
