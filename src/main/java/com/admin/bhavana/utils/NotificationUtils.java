/*
 * Posts a single app notification from a NotificationVO and plays a bundled sound.
 * displayNotification picks the tap target from the action field: "url" opens the destination with
 * ACTION_VIEW, "activity" opens the class mapped to the destination, and anything else uses the
 * caller's intent. It downloads a large icon on the calling thread when an image URL is given,
 * creates the channel on Android O and above, and posts under a fixed id, so each notification
 * replaces the previous one.
 */
package com.admin.bhavana.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.admin.bhavana.GetDomainURL;
import com.admin.bhavana.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class NotificationUtils {
    private static final String TAG = "ContentValues";
    private static final String ACTIVITY = "activity";
    private static final String URL = "url";
    private static final String CHANNEL_ID = "myChannel";
    private static final String PUSH_NOTIFICATION = "pushNotification";
    /**
     * Fixed id: each notify call replaces the notification already on screen rather than adding
     * another.
     */
    private static final int NOTIFICATION_ID = 200;
    private Context mContext;
    // Maps a destination name from the payload to the Activity class to open.
    private Map<String, Class> activityMap = new HashMap<>();

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;

        // Only the name MainActivity is registered, and it opens GetDomainURL; any other
        // "activity" destination falls to the general branch.
        activityMap.put("MainActivity", GetDomainURL.class);

    }
    /**
     * Builds and posts a notification with its content intent, loading its image if one is given.
     *
     * @param notificationVO POJO
     */

    public void displayNotification(NotificationVO notificationVO, Intent resultIntent) {

        Log.d(TAG, "Enter for displayNotification ");


        // Getting notification elements
        String message = notificationVO.getMessage();
        String title = notificationVO.getTitle();
        String imageUrl = notificationVO.getIconUrl();
        String action = notificationVO.getAction();
        String destination = notificationVO.getActionDestination();





        Log.d(TAG, "Enter for title " + title);
        Log.d(TAG, "Enter for message " + message);
        Log.d(TAG, "Enter for action " + action);


        Bitmap bitmap = null;

        // Checking if a bitmap is linked in the imagePath
        if (imageUrl != null) {
            // Blocking network read; a failed download or an undecodable image leaves bitmap null,
            // and the notification then has no large icon.
            bitmap = getBitmapFromURL(imageUrl);
        }

        PendingIntent contentIntent;

        // Regulate the type of payload as URL
        if (URL.equals(action)) {
            Intent url = new Intent(Intent.ACTION_VIEW, Uri.parse(destination));
              contentIntent = PendingIntent.getActivity(mContext, 0,
                    url, PendingIntent.FLAG_IMMUTABLE);
        }

        // Regulate the type of payload as Activity
        // Verification of the Activity in the HashMap
        else if (ACTIVITY.equals(action)
                && activityMap.containsKey(destination)) {
            Intent activityIntent = new Intent(mContext, activityMap.get(destination));

            Log.d(TAG, "Enter for destination ");

            contentIntent = PendingIntent.getActivity(mContext, 0,
                    activityIntent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {


            // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target activity, clearing
            // activities above it and delivering the intent to onNewIntent instead of stacking a
            // new copy.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Log.d(TAG, "Enter for General  ");

            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
            // newer actionURL overrides the one from an earlier notification; all branches share
            // request code 0.
            contentIntent = PendingIntent.getActivity(mContext, 0,
                    resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels are required from Android O on; creating one that already exists keeps the
        // existing channel, so calling this for every notification still leaves a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setLargeIcon(bitmap)
                .setContentIntent(contentIntent)
                .build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Playing notification sound
     */
    public void playNotificationSound() {
        try {
            // Points to the raw resource named notification in this package; if it cannot be
            // resolved, the resulting exception is caught and printed and no sound plays.
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/raw/notification");
            Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
