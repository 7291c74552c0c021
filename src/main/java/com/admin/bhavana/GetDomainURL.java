/*
 * Decides on launch where the user goes next: to a page named in the intent, to the native
 * MainActivity, to a browser URL for the stored client, or to a client-code form. onCreate reads
 * the "ClientDetails" preferences and the build's string resources to pick the route. The button
 * starts either a ClientData or a UserData lookup, depending on the hasMultipleClients resource,
 * and passes this activity as the AsyncDomainURL. getClientDetails and getUserDetails receive a
 * lookup result as a list of maps, write it into the same preferences, then route by install type.
 * getClientDetails stores the ClientCode that later launches of onCreate check.
 */
package com.admin.bhavana;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GetDomainURL extends AppCompatActivity implements AsyncDomainURL {

    protected EditText clientCode;
    protected EditText userId;
    protected EditText phoneNumber;
    TextView ccError;
    String device_id;
    /**
     * Set true in onCreate only when all three permissions were already granted before any
     * request.
     */
    static boolean camera_granted;
    static boolean read_external_storage_granted;
    /**
     * Passed as the request code for the permission request; it is never assigned here, so it
     * keeps Java's default of 0.
     */
    static int REQUEST_CAMERA;
    static int REQUEST_EXTERNAL_STORAGE;
    ArrayList StudentList = new ArrayList();
    TableLayout tl;
    TableRow headertr, tr;

    ImageView attImageView,
            feeImageView, marksImageView, hwImageView;
    SharedPreferences pref, pref1;
    EditText rollNoView, stuNameEditView;
    SharedPreferences.Editor edit;
    SharedPreferences.Editor edit1;
    String hasMultipleClients;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_domain_url);

        Log.e("log_tag", "Enter into GetDomainURL  ");
        // PERMISSION_GRANTED is 0 and a denial is -1, so the sum of the three checks is zero only
        // when every one is granted. A single denial triggers one request for all three.
        if (ContextCompat.checkSelfPermission(GetDomainURL.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(GetDomainURL.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(GetDomainURL.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            Log.i("permission", "request EXTERNAL_STROAGE and CAMERA");
            ActivityCompat.requestPermissions(GetDomainURL.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            Log.i("permission", "EXTERNAL_STROAGE and CAMERA already granted");
            camera_granted = true;
        }


        // ClientData and UserData receive this empty device_id; the deviceId sent in onCreate's
        // URL comes from preferences instead.
        device_id = "";
        Log.e("log_tag", "device_id is " + device_id);
        clientCode = findViewById(R.id.clientCode);
        ccError = findViewById(R.id.clientCodeError);
        Log.d("log_tag", "Continueing in GETDOmainURL");
        hasMultipleClients = getString(R.string.hasMultipleClients);
        // INVISIBLE hides the code field in a single-client build but keeps the space it takes in
        // the layout.
        if (hasMultipleClients.equalsIgnoreCase("NO"))
            clientCode.setVisibility(View.INVISIBLE);
        pref = getApplicationContext().getSharedPreferences("ClientDetails", MODE_PRIVATE);

        // With "" as the default, a first launch reads every value as empty, which the branches
        // below treat as nothing stored yet.
        String clientCodeStr = pref.getString("ClientCode", "");
        String installType = pref.getString("InstallType", "");
        String clientName = pref.getString("ClientName", "");
        String userIdStr = pref.getString("userId", "");
        String phoneNumberStr = pref.getString("phoneNumber", "");
        String deviceIdStr = pref.getString("deviceId", "");
        String hasOfflineStr = pref.getString("hasOfflineData", "");
        Log.d("hasOfflineData=", hasOfflineStr);

        Log.e("log_tag", "ClientCode is " + clientCodeStr);
        Log.e("log_tag", "installType is " + installType);
        Log.d("log_tag", "before extras:");

        Log.e("log_tag", "device_id is GetDomainURL " + device_id);
        // Check from where it was called
        Log.d("log_tag", "before extras:");
        String actionURL;
        Log.d("log_tag", "before extras:");
        Bundle extras = getIntent().getExtras();
        Log.d("log_tag", "after extras:" + extras);
        actionURL = "";
        Log.d("log_tag", "actionURL in GetDomainURL" + actionURL);

        // getString returns null when the key is absent, so the check below tests for null as well
        // as for empty.
        if (extras != null) {
            actionURL = extras.getString("action_destination");
        } else
            actionURL = "";
        Log.d("log_tag", "actionURL in GetDomainURL" + actionURL);

        // A non-empty action_destination bypasses all client handling. finish() does not return
        // early, so the rest of onCreate, including the button setup, still runs before the
        // activity is destroyed.
        if (actionURL != null && !actionURL.equalsIgnoreCase("")) {
            // Open the requested page directly
            Intent displayURL = new Intent(getApplicationContext(), DisplayRequestedWebPage.class);
            displayURL.putExtra("actionURL", actionURL);
            Log.d("log_tag", "actionURL in GetDomainURL: " + actionURL);
            startActivity(displayURL);
            finish();
            Log.d("log_tag", "After Finish");

        } else {
            // Get Client Code
            String configClientCode = getString(R.string.clientCode);
            String InstallTypeStr = getString(R.string.InstallType);
            Log.d("log_tag", "configClientCode in GetDomainURL: " + configClientCode);
            Log.d("log_tag", "InstallTypeStr in GetDomainURL: " + InstallTypeStr);
            // A lookup starts by itself only on a first run (no stored code) in a build that
            // supplies a client code. This branch and the next exclude each other, because
            // clientCodeStr is either empty or not.
            if (clientCodeStr.equals("") && !configClientCode.equals("")) {
                Log.d("log_tag", "Enter for ClientData execution " + clientCodeStr);
                ClientData cd = new ClientData(GetDomainURL.this, configClientCode, "", "", device_id);
                cd.execute();
            }
            if (!clientCodeStr.equals("")) {
                Log.e("log_tag", "Enter with ClientCode  " + clientCodeStr);
                Log.e("log_tag", "Enter with ClientCode  ");
                Log.e("log_tag", "Enter with userIdStr  " + userIdStr);
                Log.e("log_tag", "Enter with deviseId  " + deviceIdStr);

                if (hasMultipleClients.equalsIgnoreCase("YES") ) {
                    if (clientCode != null)
                        clientCode.setText(clientCodeStr);
                    setTitle(clientName); // Changing Screen Titlwe
                }
                // Skip the redirect when offline and offline data is available
                if (CheckNetwork.isInternetAvailable(GetDomainURL.this) || !hasOfflineStr.equals("Y")) {
                    // Install type "A" opens the native MainActivity and finishes. Any other value
                    // hides the code block and opens the web app in an external browser through
                    // ACTION_VIEW, which leaves this activity in the back stack.
                    if (installType.equals("A")) {
                        Log.e("log_tag", "installType is  " + installType);
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        finish();
                    } else {
                        findViewById(R.id.ccodeBlock).setVisibility(RelativeLayout.INVISIBLE);
                        String webUrl = getString(R.string.webAppPath);
                        if (!webUrl.equals("")) {
                            // With a stored code C1, user id U1, empty phone and device id 55000,
                            // the URL ends in
                            // getClientSubDomain.php?code=C1&Login=U1&phNo=&deviceId=55000&.
                            webUrl = webUrl + "getClientSubDomain.php?code=" + clientCodeStr + "&Login=" + userIdStr + "&phNo=" + phoneNumberStr + "&deviceId=" + deviceIdStr + "&";
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                        startActivity(intent);
                    }
                }
            }

        }

        Log.e("log_tag", "Before button ");
        Button getDataButton = findViewById(R.id.getdataBut);
        if (savedInstanceState != null) {
            Log.e("log_tag", "onCreate savedInstanceState  is null " + clientCodeStr);
        } else {
            Log.e("log_tag", "onCreate savedInstanceState  exist " + clientCodeStr);
        }

        getDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // flag becomes 1 only in multi-client mode with an empty field, which shows the
                // error and blocks the lookup. In single-client mode flag stays 0, so UserData
                // runs on every click.
                int flag = 0;
                if (hasMultipleClients.equalsIgnoreCase("YES")) {
                    if (clientCode.getText().toString().equals("")) {
                        ccError.setText("Please enter Client Code");
                        flag = 1;
                    }
                }
                if(hasMultipleClients.equalsIgnoreCase("YES")){
                    if (flag == 0) {
                        ClientData cd = new ClientData(GetDomainURL.this, clientCode.getText().toString(), "", "", device_id);
                        cd.execute();
                    }
                }else{
                    if (flag == 0) {
                        UserData ud = new UserData(GetDomainURL.this, "", "", device_id);
                        ud.execute();
                    }
                }
            }
        });

        // ClientName is read again, so the title uses whatever is stored now rather than the value
        // read at the top of onCreate. It is set only in multi-client mode and only when a name is
        // stored.
        clientName = pref.getString("ClientName", "");


        if(hasMultipleClients.equalsIgnoreCase("YES") && !clientName.equals("")) {
            setTitle(clientName); // Changing Screen Titlwe
        }

    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.e("Kiran", "In the onRestart() GetDomainURl event");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("Kiran", "In the onResume() GetDomainURl event");
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.e("kiran", "onSaveInstanceState");
    }

    // This method will be invoked when the Activity's state is restored.
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("kiran", "onRestoreInstanceState");
    }

    /**
     * Math.random() lies in [0, 1), so scaling by max - min + 1 and flooring gives 0..max-min, and
     * adding min gives min..max inclusive. For (10000, 100000): 0.5 × 90001 = 45000.5, floored to
     * 45000, plus 10000 gives 55000.
     */
    public int getRandomNumber(int min, int max) {
        return (int) Math.floor(Math.random() * (max - min + 1)) + min;
    }

    @Override
    public void getClientDetails(ArrayList list) {
       int count = 0;
        String cCode="";
        Log.e("log_tag", "In processStudentList ");
        Log.e("log_tag", "Student List is  " + list.size());
        edit = pref.edit();
        Iterator<HashMap<String, Object>> it = list.iterator();
        while (it.hasNext()) {
            count++;
            HashMap map = it.next();
            cCode = (String) map.get("clientCode");
            String installType = (String) map.get("installType");
            String clientName = (String) map.get("clientName");
            String hasOfflineData = (String) map.get("hasOfflineData");
            String subDomain = (String) map.get("subDomain");
            setTitle(clientName); // Changing Screen Titlwe
            Log.e("log_tag", "cCode is  " + cCode);
            // Phone number and user id are stored as empty strings, which replaces any values left
            // by an earlier user lookup.
            String phNumber= "";
            String userIdStr = "";

            //Setting up the Shared preferences
            edit = pref.edit();
            edit.putString("ClientCode", cCode);
            edit.putString("ClientName", clientName);
            edit.putString("InstallType", installType);
            edit.putString("phoneNumber", phNumber);
            edit.putString("userId", userIdStr);
            edit.putString("hasOfflineData", hasOfflineData);
            edit.putString("subDomain", subDomain);
            // Each successful lookup generates a new five- or six-digit device id and replaces the
            // stored one. onCreate later sends this stored value in its URL.
            int rnum =  getRandomNumber(10000, 100000);
            String deviceId = "" + rnum;
            edit.putString("deviceId", deviceId);
            // commit writes synchronously, so the values are saved before MainActivity starts or
            // before the next launch reads them.
            edit.commit();

            // installType is compared without a null check, so every map must carry an installType
            // entry.
            if (installType.equals("A")) {
                Log.e("log_tag", "installType  before calling MainActivity is  " + installType);
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            } else {
                // This route uses webURLPath with plain query parameters, unlike onCreate, which
                // uses webAppPath plus getClientSubDomain.php.
                String webUrl = getString(R.string.webURLPath);
                if (!webUrl.equals(""))
                    webUrl = webUrl + "?code=" + cCode + "&userId=" + userIdStr + "&phNo=" + phNumber + "&deviceId=" + deviceId + "&";

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                startActivity(intent);
            }
            // This runs after startActivity and after finish(). It has a visible effect only when
            // this activity stays in the back stack, as in the browser case.
            findViewById(R.id.ccodeBlock).setVisibility(RelativeLayout.INVISIBLE);
            ccError.setText("");
        }
        if (count == 0)
            ccError.setText("Entered Client Code is not Exist");

    }

    @Override
    public void getUserDetails(ArrayList list) {
        int count = 0;
        Log.e("log_tag", "In processStudentList ");
        Log.e("log_tag", "Student List is  " + list.size());
        edit = pref.edit();
        Iterator<HashMap<String, Object>> it = list.iterator();
        while (it.hasNext()) {
            count++;
            HashMap map = it.next();
            String uId = (String) map.get("userId");
            String clientName = (String) map.get("clientName");
            String installType = (String) map.get("installType");
            String mobileNo = (String) map.get("mobileNo");
            String senderId = (String) map.get("senderId");
            String emailId = (String) map.get("emailId");
            Log.e("log_tag", "userId is  " + uId);

            //Setting up the Shared preferences
            edit = pref.edit();
            edit.putString("userId", uId);
            edit.putString("ClientName", clientName);
            edit.putString("InstallType", installType);
            edit.putString("phoneNumber", mobileNo);
            edit.putString("senderId", senderId);
            edit.putString("emailId", emailId);
            int rnum =  getRandomNumber(10000, 100000);
            String deviceId = "" + rnum;
            edit.putString("deviceId", deviceId);
            edit.commit();

            if (installType.equals("A")) {
                Log.e("log_tag", "installType is  " + installType);
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            } else {
                String webUrl = getString(R.string.webURLPath);
                // Example: user U1 with mobile 98 and device id 55000 gives
                // webURLPath?userId=U1&phNo=98&deviceId=55000&.
                if (!webUrl.equals(""))
                    webUrl = webUrl + "?userId=" + uId + "&phNo=" + mobileNo + "&deviceId=" + deviceId + "&";

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                startActivity(intent);
            }
            findViewById(R.id.ccodeBlock).setVisibility(RelativeLayout.INVISIBLE);
            ccError.setText("");
        }
        // Reached with count 0 only when the list is empty.
        if (count == 0)
            ccError.setText("Entered UserId is not Exist");

    }
}
