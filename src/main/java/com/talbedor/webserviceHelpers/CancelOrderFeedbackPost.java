/*
 * Sends a cancel-order feedback JSON to the server with an HTTP POST and only logs the result, so
 * no caller is told the outcome. load sends only when ConnectivityHelper reports a connection and
 * does nothing otherwise. callHTTP joins Constants.WEB_API_URL with the feedback resource path.
 * The anonymous MyHttpPostListener forwards the reply to onResponse, while preExecute, onProgress
 * and connectionFailed do nothing. As a result no dialog appears and a failed connection leaves no
 * trace.
 */
package com.talbedor.webserviceHelpers;

import android.content.Context;
import android.util.Log;

import com.talbedor.Models.Constants;
import com.talbedor.R;
import com.talbedor.communication.MyHttpPost;
import com.talbedor.listeners.MyHttpPostListener;

import java.util.ArrayList;
import java.util.List;

public class CancelOrderFeedbackPost {

    private String TAG = "GetPrescriptionNames";
    Context context;
    ConnectivityHelper connectivityHelper;
    public List<String> bloblist = new ArrayList<>();


    public CancelOrderFeedbackPost(Context context) {

        this.context = context;
        this.connectivityHelper = new ConnectivityHelper(context);
    }

    public void load(String cancelFeedbackJson)
    {
        if (connectivityHelper.isConnected())
            callHTTP(cancelFeedbackJson);
    }

    public void callHTTP(String cancelFeedbackJson)
    {

        String apiURL = context.getString(R.string.web_api_sent_cancel_feedback);
        MyHttpPostListener postListener = new MyHttpPostListener() {

            @Override
            public void preExecute() {

            }

            public void onProgress(int percentage) {
            }

            @Override
            public void callback(String response) {
                {

                    Log.i(TAG, "response: " + response);
                    onResponse(response);
                }
            }

            @Override
            public void connectionFailed() {

            }
        };
        MyHttpPost httpPost = new MyHttpPost(postListener, true, context);
        Log.i(TAG, "Feedback request Json "+cancelFeedbackJson);
        Log.i(TAG, "Feedback URL : " + Constants.WEB_API_URL + apiURL);
        httpPost.execute(Constants.WEB_API_URL + apiURL, cancelFeedbackJson);
    }

    private void onResponse(String response) {
        try {

            // A reply counts as sent when it contains the substring "Success", as in
            // {"Status":"Success"}. A null reply or any other text is only logged as not sent.
            if (response != null  && response.contains("Success")) {
                Log.i(TAG, "Cancel Order Feedback Response"+response);

            }
            else
            {
                Log.i(TAG, "Cancel Order Feedback not sent "+response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, e.getMessage());
        }
    }
}
