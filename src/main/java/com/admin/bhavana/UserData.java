/*
 * Posts a user id to the server's getuserdetails.php script in the background and hands the parsed
 * reply back to the creating context. The constructor stores the id and casts the context to
 * AsyncDomainURL, so that context must implement it. onPreExecute shows a progress dialog whose
 * cancel also cancels the task. doInBackground sends the request and reads the whole reply into
 * result. onPostExecute parses that reply as a JSON array into one map per user, dismisses the
 * dialog and calls getUserDetails with the list, even when parsing fails and the list is empty.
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class UserData extends AsyncTask<String, String, String> {

    protected ProgressDialog progressDialog;
    protected String userId;
    protected String phoneNumber;
    protected String device_id;

    /**
     * Set by doInBackground to the response stream; it stays null when userId is empty or the
     * request fails before a response arrives.
     */
    InputStream is = null;
    /**
     * Returned unchanged when the request fails, so the caller then receives an empty string.
     */
    String result = "";
    private Context context;

    public AsyncDomainURL delegate = null;


    public UserData(Context context, String userId, String phoneNumber, String device_id) {
        this.context = context;
        this.userId = userId;
        this.phoneNumber = phoneNumber;
        this.device_id = device_id;

        // Throws ClassCastException unless the context implements AsyncDomainURL; onPostExecute
        // depends on this delegate.
        this.delegate = (AsyncDomainURL) context;

    }

    @Override
    protected void onPreExecute() {
        Log.e("log_tag", "In onPreExecute Funtion");

        progressDialog = new ProgressDialog(context);
        Log.e("log_tag", "Before fetthing In onPreExecute Funtion");
        progressDialog.setMessage("Fetching data...");
        progressDialog.show();
        // Cancelling the dialog, for example with the back button, calls cancel(true), which
        // interrupts doInBackground; a cancelled AsyncTask skips onPostExecute, so getUserDetails
        // is not called.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UserData.this.cancel(true);
            }
        });
    }

    @Override
    protected String doInBackground(String... params) {

        Log.e("log_tag", "Before doInBackground  Funtion");

        // The script name is appended directly to this resource value, so the value needs its own
        // trailing separator.
        String serverPath = context.getString(R.string.webAppPath);
        Log.e("log_tag", "webAppPath:  " + serverPath);

        String url_select = serverPath + "getuserdetails.php";
        HttpURLConnection conn;

        Log.d("Before Server", "url_select" + url_select);

        // With an empty userId no connection is opened, so the read below meets a null stream and
        // throws; the catch logs it and result stays empty.
        if (!userId.equals("")) {
            try {
                conn = (HttpURLConnection) new URL(url_select).openConnection();
                conn.setRequestMethod("POST");
                // Both limits are 15000 ms, so a stalled server makes the stream calls throw
                // SocketTimeoutException, an IOException, which returns the empty result.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                Log.d("Before", "Data");
                Log.d("clientCode", "userId" + userId);
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // Builds a form body such as userId=42 with the value percent-encoded; the Uri is
                // used only for its encoded query.
                String data = new Uri.Builder().appendQueryParameter("userId", userId).build().getEncodedQuery();
                Log.d("In do function ", "Data is " + data);
                writer.write(data);
                writer.flush();
                // The body must be fully written and closed before getInputStream, which completes
                // the request and waits for the reply.
                writer.close();
                os.close();
                Log.d("After", "Data");
                is = conn.getInputStream();

            } catch (MalformedURLException e) {

                e.printStackTrace();
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }

        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            Log.e("log_tag", "Before BufferedReader reading Line is ");
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets its newline back, so result keeps the reply's line structure;
                // JSONArray parsing ignores that whitespace.
                sb.append(line + "\n");
                Log.e("log_tag", "Current Line is " + line);
            }
            is.close();
            result = sb.toString();
            Log.e("log_tag", "After  BufferedReader reading Line is " + result);

        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
        }

        return result;

    }


    @Override
    protected void onPostExecute(String result) {

        ArrayList<HashMap<String, String>> k = new ArrayList<HashMap<String, String>>();

        try {

            // Any text that is not a JSON array throws here; the catch logs it and the list, still
            // empty, is delivered anyway.
            JSONArray jArray = new JSONArray(result);

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);


                // optString gives an empty string for a missing key, so every map holds all six
                // keys.
                String emailId = json_data.optString("emailId");
                String senderId = json_data.optString("senderId");
                String mobileNo = json_data.optString("mobileNo");
                String installType = json_data.optString("installType");
                String clientName = json_data.optString("clientName");
                String userId = json_data.optString("userId");

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("userId", userId);
                map.put("clientName", clientName);
                map.put("installType", installType);
                map.put("mobileNo", mobileNo);
                map.put("senderId", senderId);
                map.put("emailId", emailId);
                k.add(map);
            }


        } catch (Exception e) {
            Log.e("log_tag", "Error parsing data " + e.toString());
        }
        // The dialog is dismissed before the callback, even after a parse failure.
        progressDialog.dismiss();
        delegate.getUserDetails(k);


    }

}
