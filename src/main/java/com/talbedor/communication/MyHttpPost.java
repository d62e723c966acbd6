/*
 * Runs a POST through MyHttpPut.send on a background thread and reports the result to a
 * MyHttpPostListener on the main thread.
 */
package com.talbedor.communication;

import android.content.Context;
import android.os.AsyncTask;

import com.talbedor.listeners.MyHttpPostListener;

/**
 * Sends a JSON body by POST on a background thread and hands the reply body to the listener.
 */
public class MyHttpPost extends AsyncTask<String, Integer, String> {
    MyHttpPostListener listener;
    boolean isJson;
    Context context;

    public MyHttpPost(MyHttpPostListener listener, boolean isJson, Context context) {
        this.listener = listener;
        this.isJson = isJson;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        listener.preExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // execute needs at least two strings; the first two are passed on along with "POST" and
        // the isJson flag.
        return MyHttpPut.send("POST", params[0], params[1], isJson);
    }

    @Override
    protected void onPostExecute(String response) {
        // A null reply from send is reported as connectionFailed; any other text, even an empty
        // one, goes to callback.
        if (response == null) {
            listener.connectionFailed();
        } else {
            listener.callback(response);
        }
    }
}
