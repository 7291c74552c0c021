/*
 * Posts a device token, and optionally a user name and mobile number, to the server's
 * appregistermytoken.php script in the background. The constructors only set fields: userName and
 * mobile default to empty strings, so the checks in doInBackground never see null for them, while
 * registerId and appName stay null when not given. doInBackground builds a URL-encoded form body
 * from the non-empty values and returns the first line of the reply, or an empty string after a
 * failure. onPostExecute receives that value.
 */
package com.admin.bhavana.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.admin.bhavana.R;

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
import java.net.URLEncoder;

public class RegisterMyToken extends AsyncTask<String, String, String> {

    String appName;
    InputStream is = null;
    String result = "";
    String userName="";
    String mobile="";
    ProgressDialog progressDialog;
    Context ctx;
    String registerId;

    public RegisterMyToken(Context ctx) {
        this.ctx = ctx;
    }

    public RegisterMyToken(Context ctx, String registerId) {
        this.ctx = ctx;
        this.registerId = registerId;
    }
    public RegisterMyToken(Context ctx, String registerId,String appName) {
        this.ctx = ctx;
        this.registerId = registerId;
        this.appName = appName;
    }
    public RegisterMyToken(Context ctx, String registerId,String userName,String mobile) {
        this.ctx = ctx;
        this.registerId = registerId;
        this.userName=userName;
        this.mobile=mobile;
    }

    @Override
    protected void onPreExecute() {
        Log.d("before", "ctx");

        super.onPreExecute();

    }

    @Override

    protected String doInBackground(String... arg0) {
        Log.d("Below", "registerId in RegisterMyToken" + registerId);
        Log.d("Below", "appName in RegisterMyToken" + appName);




        String serverPath = ctx.getString(R.string.webAppPath);


        HttpURLConnection conn;
        String reg_url;



        // Both branches produce the same script path, so the appInstalType resource does not
        // change the request.
        if (ctx.getString(R.string.appInstalType).equals("ADMIN")) {
             reg_url = serverPath+"appregistermytoken.php";

        }
        else
        {

            reg_url = serverPath+"appregistermytoken.php";
        }



        Log.d("Below", "reg_url:" +reg_url);
        Log.d("Below", "registerId:" +registerId);
        Log.d("Below", "userName:" +userName);
        Log.d("Below", "mobile:" +mobile);


        try {
            conn = (HttpURLConnection) new URL(reg_url).openConnection();
            conn.setRequestMethod("POST");

            Log.d("Below", "Url");
            conn.setDoOutput(true);
            Log.d("After", "Connection");


            OutputStream os = conn.getOutputStream();
            Log.d("Before", "Data");
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            String data = "";
            // Each field is added only when non-empty, and the later fields carry a leading &, so
            // a missing registerId with userName x gives the body &userName=x.
            if (registerId != null && !registerId.equalsIgnoreCase("")) {
                 data = URLEncoder.encode("registerId", "UTF-8") + "=" + URLEncoder.encode(registerId, "UTF-8");
            }
            if (!userName.equals("")) {
                data += "&" + URLEncoder.encode("userName", "UTF-8") + "=" + URLEncoder.encode(userName, "UTF-8");
            }
            if (!mobile.equals("")) {
                data += "&" + URLEncoder.encode("mobile", "UTF-8") + "=" + URLEncoder.encode(mobile, "UTF-8");
            }
            writer.write(data);
            writer.flush();
            writer.close();
            os.close();
            Log.d("After", "Data");
            // getInputStream sends the body and throws an IOException for an error status, which
            // lands in the catches below.
            InputStream input = conn.getInputStream();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(input));
            String str;
            // Only the first reply line is returned, and it is null when the reply is empty.
            str = in.readLine();
            input.close();
            return str;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }




        // Reached only after an exception above; is is never assigned in this class, so the reader
        // throws, the catch logs it, and the empty result is returned.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            Log.e("log_tag", "Before BufferedReader reading Line is ");
            String line;
            while ((line = reader.readLine()) != null) {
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


    /**
     * result is the first reply line, null for an empty reply, or empty after a failed request.
     */
    @Override
    protected void onPostExecute(String result) {
       if (!"Failed".equals(result)) {

        } else if("Failed".equals(result)){
        }

    }
}
