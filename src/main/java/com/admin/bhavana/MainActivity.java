/*
 * Registers the device's Firebase messaging token with the server each time this activity is
 * created, then hosts MainFragment in R.id.container. A token cached under RegId in the "noti"
 * preferences is sent directly. Without one, the token is requested from FirebaseMessaging and
 * sent only from the success callback, so registration then happens later, and does not happen
 * here if the request fails.
 */
package com.admin.bhavana;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.admin.bhavana.utils.RegisterMyToken;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Log.e("Kiran", "Enter into MainActivity");

        SharedPreferences pref;
        pref = getSharedPreferences("noti", MODE_PRIVATE);
        // A null default marks a missing token, which is the condition for asking Firebase.
        String refreshedToken = pref.getString("RegId", null);
        Log.e("log_tag", "refreshedToken:  " + refreshedToken);
        // If not from shared preferences, it could be blank here as well.
        if (refreshedToken == null) {
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String refreshedToken) {
                    // The application context is passed, so the registration task holds no
                    // reference to this activity.
                    new RegisterMyToken(getApplicationContext(), refreshedToken, "myApp").execute();
                }
            });
        } else {
            Log.e("log_tag", "Before RegId:  " + refreshedToken);
            RegisterMyToken mt = new RegisterMyToken(getApplicationContext(), refreshedToken, "myApp");
            mt.execute();
            Log.e("log_tag", "After RegId:  " + refreshedToken);
        }

        // On recreation the fragment manager restores MainFragment from the saved state. Adding it
        // only on a fresh start avoids stacking a second copy.
        if (savedInstanceState == null) {
            Log.v(TAG, "MainFragment Creation");
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new MainFragment())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.e("Kiran", "In the onRestart() MainActivity event");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("Kiran", "In the onResume() MainActivity event");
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
}
