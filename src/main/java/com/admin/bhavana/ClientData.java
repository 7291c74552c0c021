/*
 * Looks a client code up on the server off the main thread. onPreExecute shows a cancellable
 * progress dialog, and doInBackground posts the code to getclientdetails.php and returns the raw
 * reply. onPostExecute then turns that JSON array into string maps for the context's
 * getClientDetails. AsyncTask runs the three in that order, and the code and the dialog are the
 * state they share.
 */
package com.admin.bhavana;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class ClientData extends AsyncTask<String, String, String> {

    protected ProgressDialog progressDialog;
    protected String clientCode;

    private Context context;

    public AsyncDomainURL delegate = null;

    public ClientData(Context context, String clientCode, String userId, String phoneNumber, String device_id) {
        this.context = context;
        this.clientCode = clientCode;

        // The context must implement AsyncDomainURL, or this cast throws ClassCastException;
        // results go back to it.
        this.delegate = (AsyncDomainURL) context;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Fetching data...");
        progressDialog.show();
        // Cancelling the dialog cancels the task with interruption, and AsyncTask then skips
        // onPostExecute, so the delegate is never called.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ClientData.this.cancel(true);
            }
        });
    }

    @Override
    protected String doInBackground(String... params) {
        String url_select = context.getString(R.string.webAppPath) + "getclientdetails.php";
        Log.d("Before Server", "url_select" + url_select);
        StringBuilder sb = new StringBuilder();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url_select).openConnection();
            conn.setRequestMethod("POST");
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(new Uri.Builder().appendQueryParameter("clientCode", clientCode).build().getEncodedQuery());
            writer.close();
            // For an HTTP error status such as 404, getInputStream throws, so the reply stays
            // empty.
            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
        } catch (Exception e) {
            Log.e("log_tag", "Error fetching client " + e.toString());
        }
        return sb.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        ArrayList<HashMap<String, String>> k = new ArrayList<HashMap<String, String>>();
        try {
            // An empty or non-array reply throws here and leaves k empty; a bad row midway keeps
            // only the rows before it.
            JSONArray jArray = new JSONArray(result);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                for (String key : new String[]{"clientCode", "clientName", "installType", "hasOfflineData", "subDomain"}) {
                    // Each map gets all five keys; optString gives an empty string for a key the
                    // row lacks.
                    map.put(key, json_data.optString(key));
                }
                k.add(map);
            }
        } catch (Exception e) {
            Log.e("log_tag", "Error parsing data " + e.toString());
        }
        progressDialog.dismiss();
        // Called on success and failure alike, so the delegate must handle an empty list.
        delegate.getClientDetails(k);
    }
}
