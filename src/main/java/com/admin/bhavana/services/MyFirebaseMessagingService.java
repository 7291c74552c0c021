/*
 * Receives Firebase Cloud Messaging events and turns them into local notifications.
 * onMessageReceived sends a message with a data payload to handleData, and only when the data map
 * is empty falls back to the notification payload in handleNotification. Both handlers build a
 * NotificationVO and an Intent and pass them to NotificationUtils, which posts the notification
 * and plays the sound. onNewToken subscribes the device to the shared topic and saves the new
 * token in the private "noti" preferences under RegId.
 */
package com.admin.bhavana.services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.admin.bhavana.DisplayRequestedWebPage;
import com.admin.bhavana.MainActivity;
import com.admin.bhavana.utils.NotificationUtils;
import com.admin.bhavana.utils.NotificationVO;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private static final String TAG = "MyFirebaseMsgingService";

    /**
     * Topic joined on every token refresh, so messages sent to it reach each install that has
     * received a token.
     */
    private static final String TOPIC_GLOBAL = "Vidyapragathi";
    private static final String MESSAGE = "message";
    private static final String ID = "cid";
    private static final String TYPE = "type";
    private static final String TITLE = "title";
    private static final String IMAGE = "image";
    private static final String ACTION = "action";
    private static final String ACTION_DESTINATION = "action_destination";
    private static final String EMPTY = "";
    SharedPreferences sharedPreferences;


    /**
     * A message carrying both payloads is handled only as data, so its notification title and body
     * are ignored.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());


        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "From:: " + remoteMessage.getData());
            handleData(remoteMessage.getData());


        } else if
                // Check if message contains a notification payload.
        (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            handleNotification(remoteMessage.getNotification());

        }
    }


    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        // subscribeToTopic runs asynchronously and its outcome is not checked; the token is saved
        // regardless.
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_GLOBAL);

        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token){
        Log.e(TAG,"sendRegistrationToServer: "+token);
        // Despite the method name, the token is only written to local preferences; no network call
        // is made here.
        sharedPreferences = this.getSharedPreferences("noti", MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("RegId", token);
        // apply writes to disk asynchronously, but the in-memory preferences are updated at once,
        // so the read below already sees the new token.
        editor.apply();
        editor.clear();
        Log.d("refreshToken", "refreshToken:" +  sharedPreferences.getString("RegId", null));


    }

    /**
     * Handle FCM Notification body
     *
     * @param notification FCM Notification body
     */
    private void handleNotification(RemoteMessage.Notification notification) {
        Log.d(TAG, "enter into handle notification: ");

        // Parse the FCM notification body for the message & title values.
        String message = notification.getBody();
        String title = notification.getTitle();

        NotificationVO notificationVO = new NotificationVO();
        notificationVO.setTitle(title);
        notificationVO.setMessage(message);

        // Invoke DisplayNotification (NotificationUtils class)
        Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);

        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
        notificationUtils.displayNotification(notificationVO, resultIntent);
        notificationUtils.playNotificationSound();
    }

    /**
     * Handle FCM Data
     *
     * @param data FCM Data body
     */
    private void handleData(Map<String, String> data) {
        Log.d(TAG, "enter into handleData ");

        // Parse the FCM data for the variable values.
        String title = data.get(TITLE);
        String message = data.get(MESSAGE);
        String image = data.get(IMAGE);
        String action = data.get(ACTION);
        String actionDestination = data.get(ACTION_DESTINATION);
        String type = data.get(TYPE);
        String id = data.get(ID);

        Log.d("data", "title in  handleData:" + title);
        Log.d("data", "message in  handleData:" + message);
        Log.d("data", "ID in  handleData:" + id);
        Log.d("data", "type in  handleData:" + type);
        Log.d("data", "actionDestination in  handleData:" + actionDestination);

        NotificationVO notificationVO = new NotificationVO();
        notificationVO.setTitle(title);
        notificationVO.setMessage(message);
        // A non-null image makes NotificationUtils download the picture before posting, which
        // delays the notification by that download.
        notificationVO.setIconUrl(image);
        notificationVO.setAction(action);
        notificationVO.setActionDestination(actionDestination);

        Log.d(TAG, "Before Intent creation call" + type);


        // The action destination is passed on as the URL to show.
        Intent resultIntent = new Intent(getApplicationContext(), DisplayRequestedWebPage.class);
        Log.d(TAG, "Enter for actionURL" + actionDestination);
        // A payload without action_destination still gets an actionURL extra, holding null.
        resultIntent.putExtra("actionURL", actionDestination);


        // Invoke DisplayNotification (NotificationUtils class)
        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
        Log.d(TAG, "Before displayNotification call");
        Log.d("data", "title in  handleData:" + title);
        Log.d("data", "message in  handleData:" + message);
        Log.d("data", "id in  handleData:" + id);

        notificationUtils.displayNotification(notificationVO, resultIntent);
        notificationUtils.playNotificationSound();
    }

}
