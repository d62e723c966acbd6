/*
 * Runs one PUT request off the main thread and reports the outcome to the listener on the main
 * thread. execute takes the address and then the body, doInBackground hands them to the static
 * send, and onPostExecute routes the returned text. The listener sees preExecute first and then
 * either connectionFailed or callback. send takes the method name as a parameter, so the same
 * reading and error handling serve any verb.
 */
package com.talbedor.communication;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talbedor.listeners.MyHttpPutListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a JSON body by PUT on a background thread and hands the reply body to the listener.
 */
public class MyHttpPut extends AsyncTask<String, Integer, String> {
    MyHttpPutListener listener;
    boolean isJson;
    Context context;

    public MyHttpPut(MyHttpPutListener listener, boolean isJson, Context context) {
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
        // params[0] is the address and params[1] the body, so execute must be given both, in that
        // order.
        return send("PUT", params[0], params[1], isJson);
    }

    @Override
    protected void onPostExecute(String response) {
        // A non-2xx reply still produces a string, so only an exception thrown inside send reaches
        // connectionFailed.
        if (response == null) {
            listener.connectionFailed();
        } else {
            listener.callback(response);
        }
    }

    /**
     * Returns the reply body with each line followed by "\n" (the error body for a non-2xx
     * reply), or null when no reply could be had.
     */
    static String send(String method, String address, String body, boolean isJson) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-Type", isJson ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
            conn.setDoInput(true);
            // With a null body no output stream is opened and the request goes out with no body.
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            int code = conn.getResponseCode();
            // getErrorStream can return null when the server sent no error body; the result is
            // then an empty string rather than null.
            InputStream in = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
            StringBuilder result = new StringBuilder();
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line endings, so each line gets "\n" back, including after
                    // the last line.
                    result.append(line).append("\n");
                }
                reader.close();
            }
            conn.disconnect();
            return result.toString();
        } catch (Exception e) {
            Log.d("MyHttp", method + " " + address + " failed: " + e.getMessage());
            return null;
        }
    }
}
