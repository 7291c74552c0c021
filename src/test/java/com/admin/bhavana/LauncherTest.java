package com.admin.bhavana;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import school.SchoolServer;

/** The launcher's client lookup, start routes, user lookup and offline-data upload against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * MainFragment prefixes webURLPath to its query, so the URL checks here pass only if that
     * string equals this address.
     */
    static final String WEB_URL = "http://127.0.0.1:8089/webapp.html";
    Context ctx = RuntimeEnvironment.getApplication();
    SharedPreferences pref = ctx.getSharedPreferences("ClientDetails", Context.MODE_PRIVATE);
    SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = new SchoolServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The serial executor runs one task at a time in order, so this marker counts down only after
     * every earlier queued task has finished its background work. Idling the main looper then runs
     * their onPostExecute. Tasks on another executor, or started from those results, are not
     * awaited, and the 20-second limit fails the test instead of hanging.
     */
    static void waitForTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(getMainLooper()).idle();
    }

    GetDomainURL launch() {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // setup runs the activity through create, start and resume, so anything it starts on
        // launch is already recorded.
        return Robolectric.buildActivity(GetDomainURL.class, launch).setup().get();
    }

    GetDomainURL lookUp(String code) throws InterruptedException {
        GetDomainURL screen = launch();
        screen.clientCode.setText(code);
        screen.findViewById(R.id.getdataBut).performClick();
        waitForTasks();
        return screen;
    }

    static String started(Activity from) {
        // Each call consumes one recorded start; with none left, getNextStartedActivity returns
        // null and this throws NullPointerException.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    static String browsed(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void launchShowsCodeFormAndAsksPermissions() {
        GetDomainURL screen = launch();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.clientCode).getVisibility());
        assertEquals("", ((TextView) screen.findViewById(R.id.clientCodeError)).getText().toString());
        assertEquals("Get Data", ((Button) screen.findViewById(R.id.getdataBut)).getText().toString());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void clientLookupSavesClientAndOpensMainActivity() throws Exception {
        GetDomainURL screen = lookUp("DEMO");
        assertEquals("DEMO", pref.getString("ClientCode", ""));
        assertEquals("Demo Public School", pref.getString("ClientName", ""));
        assertEquals("demo", pref.getString("subDomain", ""));
        assertEquals(MainActivity.class.getName(), started(screen));
    }

    @Test
    public void clientLookupOfWebClientOpensBrowserAndHidesForm() throws Exception {
        // WEBS is expected to open the web app in a browser with empty userId and phNo, since no
        // user was looked up, and with whatever deviceId the launcher saved.
        GetDomainURL screen = lookUp("WEBS");
        assertEquals("Y", pref.getString("hasOfflineData", ""));
        assertEquals(WEB_URL + "?code=WEBS&userId=&phNo=&deviceId=" + pref.getString("deviceId", "") + "&", browsed(screen));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ccodeBlock).getVisibility());
    }

    @Test
    public void clientLookupErrors() throws Exception {
        TextView error = lookUp("").findViewById(R.id.clientCodeError);
        assertEquals("Please enter Client Code", error.getText().toString());
        error = lookUp("NOSUCH").findViewById(R.id.clientCodeError);
        assertEquals("Entered Client Code is not Exist", error.getText().toString());
        assertEquals("", pref.getString("ClientCode", ""));
        // With the server down the lookup gets no reply; only a closed progress dialog is
        // required.
        server.stop();
        lookUp("DEMO");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        server = new SchoolServer();
    }

    @Test
    public void returningUserIsRoutedBySavedClient() {
        // A saved code skips the form. Install type A is expected to go to MainActivity, and type
        // W with offline data to getClientSubDomain.php, whose query says Login= where the web
        // app's says userId=.
        pref.edit().putString("ClientCode", "DEMO").putString("InstallType", "A").commit();
        assertEquals(MainActivity.class.getName(), started(launch()));

        pref.edit().putString("ClientCode", "WEBS").putString("InstallType", "W").putString("deviceId", "4242")
                .putString("hasOfflineData", "Y").commit();
        assertEquals("http://127.0.0.1:8089/getClientSubDomain.php?code=WEBS&Login=&phNo=&deviceId=4242&", browsed(launch()));

        // With no active network, which makes CheckNetwork report false, and every permission
        // already granted, the launcher is expected to start nothing and show the saved code.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Drops starts still queued from the earlier launches, so the null check below sees only
        // this launch's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        GetDomainURL offline = launch();
        assertNull(shadowOf(offline).getNextStartedActivity());
        assertEquals("WEBS", offline.clientCode.getText().toString());
    }

    /** A build with R.string.clientCode set: its launcher looks the client up by itself. */
    public static class ConfiguredLauncher extends GetDomainURL {
        Resources configured;

        @Override
        public Resources getResources() {
            // Built lazily because super.getResources needs the base context, which is attached
            // only after the constructor runs.
            if (configured == null) {
                Resources res = super.getResources();
                configured = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only getString(int) for clientCode is replaced; other ids, and strings
                        // read through other Resources methods, come from the real resources.
                        return id == R.string.clientCode ? "DEMO" : super.getString(id);
                    }
                };
            }
            return configured;
        }
    }

    @Test
    public void configuredClientIsLookedUpAtLaunch() throws Exception {
        ConfiguredLauncher screen = Robolectric.buildActivity(ConfiguredLauncher.class).setup().get();
        waitForTasks();
        assertEquals("DEMO", pref.getString("ClientCode", ""));
        assertEquals(MainActivity.class.getName(), started(screen));
    }

    @Test
    public void deepLinkShowsRequestedPage() {
        // The launcher is expected to forward action_destination by starting
        // DisplayRequestedWebPage; that start intent is then used to build the page.
        Intent link = new Intent(ctx, GetDomainURL.class).putExtra("action_destination", WEB_URL + "?notice=7");
        Intent page = shadowOf(Robolectric.buildActivity(GetDomainURL.class, link).setup().get()).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(DisplayRequestedWebPage.class, page).setup().get();
        // DisplayRequestedWebPage makes its WebView the content view, so it is the first child of
        // android.R.id.content.
        WebView web = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(WEB_URL + "?notice=7", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void userLookupSavesUserAndRoutes() throws Exception {
        GetDomainURL screen = launch();
        new UserData(screen, "admin1", "", "").execute();
        waitForTasks();
        assertEquals("Demo Public School", pref.getString("ClientName", ""));
        // admin1's row is expected to supply client name, sender id and user id before routing to
        // MainActivity.
        assertEquals("demo", pref.getString("senderId", ""));
        assertEquals("admin1", pref.getString("userId", ""));
        assertEquals(MainActivity.class.getName(), started(screen));

        new UserData(screen, "staff2", "", "").execute();
        waitForTasks();
        // staff2 is expected to go to the browser with the phone number from its row and no code
        // parameter.
        assertEquals(WEB_URL + "?userId=staff2&phNo=9000000002&deviceId=" + pref.getString("deviceId", "") + "&", browsed(screen));

        new UserData(screen, "nobody", "", "").execute();
        waitForTasks();
        // An unknown user sets the error line; an empty id must still leave the progress dialog
        // closed.
        assertEquals("Entered UserId is not Exist", ((TextView) screen.findViewById(R.id.clientCodeError)).getText().toString());
        new UserData(screen, "", "", "").execute();
        waitForTasks();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    long offlineRecords() {
        DatabaseHandler db = new DatabaseHandler(ctx);
        long n = DatabaseUtils.queryNumEntries(db.getReadableDatabase(), DatabaseHandler.TABLE_RECORDS);
        db.close();
        return n;
    }

    void upload(String json, String count) throws InterruptedException {
        DatabaseHandler db = new DatabaseHandler(ctx);
        // Each call first adds one row, so the count rises by one unless the upload empties the
        // table.
        db.getWritableDatabase().execSQL("INSERT INTO " + DatabaseHandler.TABLE_RECORDS + " (data) VALUES ('attendance')");
        db.close();
        // A new launcher is built for each upload and given to LoginActivity, whose two params are
        // the JSON text and its count.
        new LoginActivity(launch()).execute(json, count);
        waitForTasks();
    }

    @Test
    public void offlineUploadEmptiesLocalStore() throws Exception {
        upload("[{\"rollNo\":1,\"present\":\"Y\"}]", "1");
        assertEquals("Successfully Added", ShadowToast.getTextOfLatestToast());
        // The server keeps each posted form, so the JSON is compared exactly as sent; success must
        // clear every local row.
        assertEquals("[{\"rollNo\":1,\"present\":\"Y\"}]", server.imports.get(0).get("json"));
        assertEquals(0, offlineRecords());
    }

    @Test
    public void failedOrOfflineUploadKeepsLocalStore() throws Exception {
        // An empty json is answered Failed and the row is kept; a count of 0 still passes as
        // non-empty.
        upload("", "0");
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, offlineRecords());
        // With the server down the upload is expected to report no connection and keep both rows,
        // one from each call.
        server.stop();
        upload("[]", "0");
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(2, offlineRecords());
        server = new SchoolServer();
    }
}
