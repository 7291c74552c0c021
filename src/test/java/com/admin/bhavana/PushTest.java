/*
 * Checks MainActivity's token registration and page, and the app's MyFirebaseMessagingService,
 * under Robolectric with a SchoolServer per test recording the tokens sent to it. The
 * FirebaseMessaging built with these tests makes one random token per process and keeps subscribed
 * topics in a public set. push hands a RemoteMessage to a freshly set up service and expects one
 * notification, and tap sends a data push and returns what a tap would start.
 */
package com.admin.bhavana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.admin.bhavana.services.MyFirebaseMessagingService;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import school.SchoolServer;

/** The main screen, the token refresh and the pushes against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    Context ctx = RuntimeEnvironment.getApplication();
    SharedPreferences noti = ctx.getSharedPreferences("noti", Context.MODE_PRIVATE);
    NotificationManager notifications = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = new SchoolServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    WebView mainScreenWeb() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LauncherTest.waitForTasks();
        // MainFragment returns its WebView as the fragment's view, so it is expected as the first
        // child of the container.
        return (WebView) ((ViewGroup) main.findViewById(R.id.container)).getChildAt(0);
    }

    @Test
    public void mainScreenRegistersSavedTokenAndShowsWebApp() throws Exception {
        // These values give MainFragment the address
        // WEB_URL?code=DEMO&userId=&phNo=&deviceId=31337&.
        ctx.getSharedPreferences("ClientDetails", Context.MODE_PRIVATE).edit().putString("ClientCode", "DEMO")
                .putString("userId", "").putString("phoneNumber", "").putString("deviceId", "31337").commit();
        // With a token already saved, MainActivity is expected to register that one with
        // appregistermytoken.php and nothing else.
        noti.edit().putString("RegId", "saved-token").commit();
        WebView web = mainScreenWeb();
        assertEquals(Collections.singletonList("saved-token"), server.registeredTokens);
        assertEquals(LauncherTest.WEB_URL + "?code=DEMO&userId=&phNo=&deviceId=31337&", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void mainScreenWithoutSavedTokenRegistersMessagingToken() throws Exception {
        // The token is fixed for the process. getResult runs only after mainScreenWeb has idled
        // the main looper, where Tasks.call completes the task; while it is pending, getResult
        // throws.
        Task<String> token = FirebaseMessaging.getInstance().getToken();
        mainScreenWeb();
        assertEquals(Collections.singletonList(token.getResult()), server.registeredTokens);
    }

    @Test
    public void newTokenIsSavedAndTopicSubscribed() {
        // setupService creates the service; onNewToken is then called directly.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fresh-token");
        assertEquals("fresh-token", noti.getString("RegId", null));
        assertTrue(FirebaseMessaging.getInstance().topics.contains("Vidyapragathi"));
    }

    Notification push(Map<String, String> data, RemoteMessage.Notification notification) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("school", data, notification));
        // dataPushTapOpensLauncherOrRequestedPage pushes twice, so the second notification must
        // replace the first, as one with the same id does, for this count to stay one.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    Intent tap(String action, String destination) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Fee reminder");
        data.put("message", "Term fee is due on Friday");
        // Served by the local SchoolServer from its www folder; the large-icon check needs this
        // image to be fetched.
        data.put("image", "http://127.0.0.1:8089/logo.png");
        data.put("action", action);
        data.put("action_destination", destination);
        Notification posted = push(data, null);
        assertEquals("Fee reminder", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Term fee is due on Friday", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification, posted.getSmallIcon().getResId());
        assertNotNull(posted.getLargeIcon());
        // From Android 8 on, a notification needs an existing channel, so the posted channel id
        // must resolve.
        assertNotNull(notifications.getNotificationChannel(posted.getChannelId()));
        return shadowOf(posted.contentIntent).getSavedIntent();
    }

    @Test
    public void dataPushPostsNotificationOpeningBrowserForUrlAction() {
        // A url action is expected to open the destination as a view intent.
        Intent opens = tap("url", LauncherTest.WEB_URL);
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals(LauncherTest.WEB_URL, opens.getDataString());
    }

    @Test
    public void dataPushTapOpensLauncherOrRequestedPage() {
        // An activity action naming MainActivity opens the launcher, while one naming a URL opens
        // DisplayRequestedWebPage with it as actionURL.
        assertEquals(GetDomainURL.class.getName(), tap("activity", "MainActivity").getComponent().getClassName());
        Intent opens = tap("activity", LauncherTest.WEB_URL + "?notice=3");
        assertEquals(DisplayRequestedWebPage.class.getName(), opens.getComponent().getClassName());
        assertEquals(LauncherTest.WEB_URL + "?notice=3", opens.getStringExtra("actionURL"));
    }

    @Test
    public void notificationPushPostsTitleAndBodyOpeningMainActivity() {
        // A push with only a notification part is expected to show its title and body and open
        // MainActivity.
        Notification posted = push(Collections.emptyMap(), new RemoteMessage.Notification("Holiday", "School is closed tomorrow"));
        assertEquals("Holiday", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("School is closed tomorrow", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
