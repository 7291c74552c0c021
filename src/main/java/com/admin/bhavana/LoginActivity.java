/*
 * Uploads locally stored offline data to the server in the background and clears the local
 * database once the server confirms. execute must be given two strings: the JSON payload first,
 * then a count. onPreExecute shows a progress dialog on ctx. doInBackground posts both strings as
 * a form to importofflinedata.php and returns the first line of the reply. onPostExecute dismisses
 * the dialog, toasts the reply and, only on the exact reply "Successfully Added", calls
 * DatabaseHandler.deleteAll.
 */
package com.admin.bhavana;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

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

public class LoginActivity extends AsyncTask<String ,Void ,String>{

    Context ctx;
    ProgressDialog progressDialog;
    String jsonobj;
    String count;
    LoginActivity(Context ctx)
    {
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
        Log.d("before","ctx");
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setTitle("Processing");
        progressDialog.setMessage("Please Wait....");
        Log.d("after","ctx");
        progressDialog.show();
        super.onPreExecute();



    }



    @Override
    protected String doInBackground(String... params) {

        jsonobj = params[0];
        count = params[1];

        String str_url = ctx.getString(R.string.webAppPath) + "importofflinedata.php";
        try {

            URL url = new URL(str_url);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            Log.d("Below","Url");
            con.setDoOutput(true);
            Log.d("After","Connection");

            OutputStream os =  con.getOutputStream();
            Log.d("Before","Data");
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
            // Builds a form-encoded body. For example, json {"a":1} with count 3 becomes
            // json=%7B%22a%22%3A1%7D&count=3.
            String data =
                    URLEncoder.encode("json","UTF-8")+"="+URLEncoder.encode(jsonobj,"UTF-8")+"&"+
                            URLEncoder.encode("count","UTF-8")+"="+URLEncoder.encode(count,"UTF-8");

            bw.write(data);
            bw.flush();
            bw.close();
            os.close();

            Log.d("After","Data");
            InputStream is = con.getInputStream();

            String s="";
            BufferedReader br =  new BufferedReader(new InputStreamReader(is));
            // Only the first line of the response is read. An empty response makes readLine return
            // null, which onPostExecute shows as the text "null".
            s= br.readLine();
            is.close();
            return s;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only when building the URL or any network step throws. This message is then
        // toasted like any server reply and leaves the database untouched.
        return "No Internet Connection";
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String s) {
        if(progressDialog != null)
        {
            progressDialog.dismiss();
        }
        Toast.makeText(ctx,""+s,Toast.LENGTH_LONG).show();
        if("Failed".equals(s)){
            Toast.makeText(ctx,s,Toast.LENGTH_LONG).show();
        }
        else
        {
            // Any other reply, including "Failed" and the no-connection message, leaves the local
            // rows in place.
            if("Successfully Added".equals(s))
            {
                DatabaseHandler databaseHandler = new DatabaseHandler(ctx);
                databaseHandler.deleteAll();

            }
        }
    }
}
