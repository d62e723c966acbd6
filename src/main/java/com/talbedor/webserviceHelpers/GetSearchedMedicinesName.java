/*
 * Runs a product-name search off the UI thread as an AsyncTask. doInBackground wraps the name
 * given to the constructor in a small JSON object and POSTs it. It reads the whole reply as one
 * string, turns escaped ampersands back into '&', and parses the text with Gson into a
 * SearchMedicineResponse. The productModel list of that response is returned. A failure at any
 * step ends in a null result rather than a thrown exception.
 */
package com.talbedor.webserviceHelpers;

import android.app.Activity;
import android.os.AsyncTask;

import com.talbedor.Models.Constants;
import com.talbedor.Models.SearchMedicineEntity;
import com.talbedor.Models.SearchMedicineResponse;
import com.talbedor.R;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetSearchedMedicinesName extends AsyncTask<String, String, ArrayList<SearchMedicineEntity>> {

    String medicineName = null;
    Activity activity;
    public GetSearchedMedicinesName(Activity act,String medName) {
        this.medicineName = medName;
        this.activity = act;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public ArrayList<SearchMedicineEntity> doInBackground(String... params) {
        String result = "";
        ArrayList<SearchMedicineEntity> medList = null;
        HttpURLConnection urlConnection = null;
        try {
            Hashtable hsDetails = new Hashtable();
            // Reading params[0] means execute must be given at least one argument; with none, the
            // exception is caught below, result stays empty and null is returned.
            String s = params[0];
            // Gson writes the Hashtable entries as JSON fields, giving a body with ProductName set
            // to the searched name and APIFor set to ProductSearch.
            hsDetails.put("ProductName", medicineName);
            hsDetails.put("APIFor", "ProductSearch");
            Gson gson = new Gson();
            String jsonData = gson.toJson(hsDetails);

            URL urlToRequest = new URL(Constants.WEB_API_URL + activity.getString(R.string.web_api_get_search_medicines));
            urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            // Both connect and read give up after 15 seconds; a timeout throws into the catch,
            // leaving result empty.
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(jsonData);
            writer.flush();
            writer.close();
            os.close();

            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line = null;
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                while ((line = br.readLine()) != null) {
                    // Lines are appended without their line breaks, which does not matter for a
                    // JSON body.
                    result += line;
                }
                br.close();
            } else
                result = "";
            urlConnection.disconnect();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        // turn escaped ampersands left in the JSON text back into '&'
        String pattern="\\\\u0026";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(result);

        if (m.find()) {
            result = m.replaceAll("&");
        }

        try {
            Gson gson = new Gson();
            // Gson returns null for an empty string, so reading productModel then throws, the
            // catch prints it, and medList stays null.
            SearchMedicineResponse response = gson.fromJson(result, SearchMedicineResponse.class);
            medList = response.productModel;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return medList;
    }

    protected void onPostExecute(SearchMedicineEntity result) {

    }
}
