/*
 * Robolectric tests launch MainActivity and drive it by clicks through connecting, ads, the
 * banner, the review prompt, the server list, the drawer and the logs. setUp resets the statics
 * that outlive a test, and the main looper runs queued work only when a helper idles it.
 * Robolectric records started services without running them, so runStartedService plays the host
 * with the app's intent. connect() holds a loopback listener on port 18443 while connecting;
 * without one, the selected server counts as not answering.
 */
package com.garnoza.app;

import static com.garnoza.app.fragments.HomeFragment.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.graphics.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.garnoza.app.dialogs.*;
import com.garnoza.app.fragments.LogFragment;
import com.garnoza.app.utils.*;
import com.garnoza.lib.v2ray.*;
import com.google.android.gms.ads.AdRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.FileOutputStream;
import java.net.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ServiceController<V2rayVPNService> service;

    @Before
    public void setUp() {
        // Cleared so each launch reparses the bundled data, undoing edits such as removed keys.
        AppConfigs.APP_DATA = null;
        // Ads fail to load unless a test turns filling on.
        AdRequest.TEST_FILL = false;
        DisconnectDialog.disconnectNativeAds = null;
        // The home screen's state fields are static and would carry over from the previous test.
        VPN_CONNECTION_STATE = LAST_VPN_CONNECTION_STATE = VPN_DISCONNECTED;
        ShadowVpnServiceBuilder.DISALLOWED_APPS.clear();
        // A null prepare result means no consent screen is needed, as when VpnService.prepare
        // returns null.
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void tearDown() {
        // Stops any service left running, since the controller keeps it in a static field.
        V2rayController.StopV2ray(app);
    }

    private void start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        idle();
    }

    private void idle() {
        // Runs the tasks due now on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String startedUri() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, for about five seconds of real time, waiting for
        // work finished on other threads; idling lets their posted results run.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The host's part: runs the VpnService that the app asked to start. */
    private void runStartedService() {
        // Runs onStartCommand at once with the intent the app sent, flags 0 and start id 1.
        service = Robolectric.buildService(V2rayVPNService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle();
    }

    private void assertState(int state, int background) {
        assertEquals(state, VPN_CONNECTION_STATE);
        // The drawer's background resource shows that the screen drew the same state.
        assertEquals(background, shadowOf(drawer.getBackground()).getCreatedFromResId());
    }

    private void connect() throws Exception {
        // The backlog accepts the check's connection without any accept call; closing the listener
        // afterwards leaves the connected state as it is.
        try (ServerSocket server = new ServerSocket(18443, 50, InetAddress.getLoopbackAddress())) {
            click(R.id.fh_la_connecting);
            runStartedService();
            // The connected state arrives only after real time passes, so it is polled.
            waitUntil(() -> VPN_CONNECTION_STATE == VPN_CONNECTED);
        }
    }

    private Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Presses the positive button of the latest alert, such as Disconnect or Rate.
     */
    private void confirm() {
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startsToTheHomeScreenWithTheSelectedServer() throws Exception {
        start();
        // Germany is the first server of the test data, so it is the default.
        assertEquals("Germany", text(R.id.fh_tv_server_name));
        assertState(VPN_DISCONNECTED, R.drawable.bg_disconnected);
        // The printed texts and target/home.png are for looking at by hand; native graphics mode
        // gives a real rendering.
        printTexts(activity.getWindow().getDecorView());
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) System.out.println(((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }

    // Connection

    @Test
    public void connectRunsTheCoreWithoutTheBlockedAppsAndShowsConnected() throws Exception {
        // Only installed packages can be disallowed, so com.example.unknown is left uninstalled to
        // check that it is skipped.
        for (String installed : List.of("com.example.blocked", "com.android.vending")) {
            PackageInfo blocked = new PackageInfo();
            blocked.packageName = installed;
            shadowOf(app.getPackageManager()).installPackage(blocked);
        }
        app.getSharedPreferences("blockedAppList", Context.MODE_PRIVATE).edit()
                .putString("0", "com.example.blocked").putString("1", "com.example.unknown").commit();
        start();
        connect();
        // The stored installed package comes first, then com.android.vending, which the stored
        // list does not hold.
        assertEquals(List.of("com.example.blocked", "com.android.vending"), ShadowVpnServiceBuilder.DISALLOWED_APPS);
        assertEquals("Your Connection charge for 45 minute.", toast());
        assertState(VPN_CONNECTED, R.drawable.bg_connected);
        // The progress dialog shown while connecting must have been closed.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProcessDialog && !d.isShowing()));
    }

    @Test
    public void connectWithoutConsentOrNetworkStaysDisconnected() {
        // Any non-null result makes the app ask for consent with that intent.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        start();
        click(R.id.fh_la_connecting);
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("consent", consent.getAction());
        // Cancelling the consent screen leaves the app disconnected, with a toast.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Permission not granted.", toast());
        assertState(VPN_DISCONNECTED, R.drawable.bg_disconnected);

        // No active network makes NetworkUtils.isNetworkConnected report offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.fh_la_connecting);
        assertEquals("no internet access", toast());
        assertState(VPN_DISCONNECTED, R.drawable.bg_disconnected);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aServerThatDoesNotAnswerIsReplacedByTheNext() throws Exception {
        start();
        click(R.id.fh_la_connecting);
        runStartedService();
        waitUntil(() -> "Optimizing Server Selection Please Wait...".equals(toast()));
        assertEquals("Netherlands", text(R.id.fh_tv_server_name));
        // After 1200 ms of fake time, a new attempt starts with the next server.
        idleFor(1200);
        assertEquals("Netherlands", shadowOf(app).getNextStartedService().getStringExtra("REMARK"));
        // From Netherlands at index 1, the next is (1 + 1) % 2 = 0, which is Germany. A copy
        // instead of the data's own object would end the search at 2 and pick (2 + 1) % 2 = 1,
        // which is Netherlands again.
        ServersUtils.ChangeSelectedServer();
        assertEquals("Germany", ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"));
    }

    @Test
    public void disconnectAfterConfirmStopsTheService() throws Exception {
        start();
        connect();
        click(R.id.fh_la_connecting);
        confirm();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals("V2RAY_DISCONNECTED", V2rayController.getConnectionState().toString());
        assertState(VPN_DISCONNECTED, R.drawable.bg_disconnected);
    }

    @Test
    public void aCancelledAttemptStopsAndTheNextConnects() throws Exception {
        start();
        click(R.id.fh_la_connecting);
        // The first click only moves to connecting; no service has run yet.
        assertState(VPN_CONNECTING, R.drawable.bg_connecting);
        click(R.id.fh_la_connecting);
        confirm();
        // The service runs only after the cancel, and it must end stopped.
        runStartedService();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertState(VPN_DISCONNECTED, R.drawable.bg_disconnected);
        // Cancelled during its check: the server's queue is full, so the check waits out its timeout.
        try (ServerSocket slow = new ServerSocket(18443, 1, InetAddress.getLoopbackAddress());
             Socket first = new Socket(slow.getInetAddress(), 18443); Socket second = new Socket(slow.getInetAddress(), 18443)) {
            click(R.id.fh_la_connecting);
            runStartedService();
            click(R.id.fh_la_connecting);
            confirm();
            // Sleeps in real time, so the check cancelled above can wait out its timeout and
            // report late while the listener is still up.
            Thread.sleep(3100);
            idle();
        }
        // A fresh attempt must still connect, so the late result left nothing behind.
        connect();
    }

    @Test
    public void theViewRebuiltWhileConnectedShowsConnectedWithoutTheToast() throws Exception {
        start();
        connect();
        ShadowToast.reset();
        // Rebuilds the activity as on a rotation; the statics and the running service stay.
        controller.recreate();
        activity = controller.get();
        idle();
        // The connected toast belongs to a new connection, not to a rebuilt view.
        assertNull(ShadowToast.getLatestToast());
        assertState(VPN_CONNECTED, R.drawable.bg_connected);
        // Rebuilt again from the back stack, with a server that has no flag.
        ServersUtils.SELECTED_SERVER.remove("vpn_server_flag");
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_NAME);
        // Removing home destroys its view; going back re-adds it and builds the view again.
        activity.changeFragment(home, new LogFragment(), LogFragment.FRAGMENT_NAME, true);
        idle();
        activity.onBackPressed();
        idle();
        assertEquals("Germany", text(R.id.fh_tv_server_name));
        // Only one receiver handles the state broadcast, so rebuilt views don't stack
        // registrations.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.intentFilter.hasAction("CONNECTION_INFO")).count());
    }

    // Ads, banner and review

    @Test
    public void filledAdsAreShownAndReleased() throws Exception {
        AdRequest.TEST_FILL = true;
        start();
        FrameLayout holder = activity.findViewById(R.id.fh_native_ads_holder);
        // The holder shows the headline text view built by populateUnifiedNativeAdView.
        assertEquals("Ad", ((TextView) holder.getChildAt(0)).getText().toString());
        try (ServerSocket server = new ServerSocket(18443, 50, InetAddress.getLoopbackAddress())) {
            click(R.id.fh_la_connecting);
            runStartedService();
            // Waits for a platform AlertDialog, unlike the androidx alerts the app builds, shown
            // while the app is still connecting.
            waitUntil(() -> latestDialog() instanceof android.app.AlertDialog);
        }
        assertEquals(VPN_CONNECTING, VPN_CONNECTION_STATE);
        // Dismissing it lets the connect finish.
        latestDialog().dismiss();
        idle();
        assertState(VPN_CONNECTED, R.drawable.bg_connected);
        click(R.id.fh_la_connecting);
        // The disconnect click first brings up another such dialog; closing it reveals the
        // disconnect alert with the native ad as its custom view.
        latestDialog().dismiss();
        idle();
        assertTrue(latestDialog() instanceof AlertDialog && ((ViewGroup) latestDialog().findViewById(androidx.appcompat.R.id.custom)).getChildCount() > 0);
        confirm();
        // Confirming releases the home screen's native ad and empties its holder.
        assertEquals(0, holder.getChildCount());
    }

    @Test
    public void theCustomBannerShowsTheDataImageAndOpensItsLink() throws Exception {
        // Serves the banner image from loopback port 18080, where the test data's banner points.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18080), 0);
        // The app's own logo is a PNG that BitmapFactory can decode.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_logo_effected.png"));
        server.createContext("/banner.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            start();
            ImageView banner = activity.findViewById(R.id.fh_custom_banner_ads);
            // The image is set from a background thread, so it is polled.
            waitUntil(() -> banner.getDrawable() != null);
            banner.performClick();
            assertEquals("http://127.0.0.1:18080/", startedUri());
        } finally {
            server.stop(0);
        }
        AppConfigs.APP_DATA.remove("custom_banner");
        // A recreate keeps APP_DATA, so the removed key stays removed.
        controller.recreate();
        activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.fh_custom_banner_ads).getVisibility());
    }

    @Test
    public void theReviewIsAskedOnceAndOpensTheStorePage() {
        start();
        // The first launch shows the rate prompt.
        confirm();
        assertEquals("market://details?id=com.garnoza.app", startedUri());
        ShadowDialog.reset();
        // Preferences persist within the test, so this launch shows no prompt.
        start();
        assertNull(latestDialog());
    }

    // Servers list, drawer and logs

    @Test
    public void choosingAServerSelectsItStopsTheConnectionAndReturnsHome() throws Exception {
        start();
        connect();
        click(R.id.fh_ll_servers_list);
        Fragment servers = activity.getSupportFragmentManager().findFragmentByTag("ServersFragment");
        // The fragment's root is the scroll view, and its first child holds the rows.
        ViewGroup list = (ViewGroup) ((ViewGroup) servers.getView()).getChildAt(0);
        assertEquals(2, list.getChildCount());
        ViewGroup second = (ViewGroup) list.getChildAt(1);
        // Each row holds the flag at index 0 and the title at index 1.
        assertEquals("Netherlands", ((TextView) second.getChildAt(1)).getText().toString());
        second.performClick();
        idleFor(200);
        assertEquals("Netherlands", text(R.id.fh_tv_server_name));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertState(VPN_DISCONNECTED, R.drawable.bg_disconnected);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ServersFragment"));
        assertTrue(activity.findViewById(R.id.fh_tv_server_name).isShown());
    }

    /** Lets the drawer's slide end, as the frames of a device would. */
    private void settleDrawer() {
        // One second of fake time, then computeScroll, which a drawn frame would call, moves the
        // slide to its end.
        idleFor(1000);
        drawer.computeScroll();
        idle();
    }

    @Test
    public void theDrawerOpensAndClosesWithItsButtons() {
        start();
        click(R.id.fh_ib_drawer);
        settleDrawer();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        click(R.id.cnl_iv_close);
        settleDrawer();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void theDrawerEntriesShareRateAndOpenThePrivacyPolicy() throws Exception {
        start();
        click(R.id.cnl_ll_share);
        assertEquals("Download Garnoza VPN : " + UpdateDialog.UPDATE_LINK,
                shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.cnl_ll_rate_us);
        assertEquals("market://details?id=com.garnoza.app", startedUri());
        click(R.id.cnl_ll_privacy_policies);
        // The link comes from privacy_policies_url in the data.
        assertEquals("http://127.0.0.1:18080/privacy", startedUri());
        AppConfigs.APP_DATA.remove("privacy_policies_url");
        click(R.id.cnl_ll_privacy_policies);
        // Without the key, the app reports through NetworkUtils.showToastError: a toast plus a log
        // entry made of the message, " => " and the exception.
        assertEquals("Can`t load at this moments.", toast());
        assertTrue(LogFragment.getLogs().startsWith("Can`t load at this moments. => org.json.JSONException"));
    }

    @Test
    public void theLogsShowCopyAndClearTheRecordedLog() {
        start();
        // Each entry shows as message => error on its own line.
        LogFragment.setLog("a", "b");
        LogFragment.setLog("c", "d");
        click(R.id.cnl_ll_logs);
        assertEquals("a => b\nc => d\n", text(R.id.et_logs_data));
        click(R.id.btn_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a => b\nc => d\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard!", toast());
        // Clear empties both the shown text and the stored log.
        click(R.id.btn_clear);
        assertEquals("", text(R.id.et_logs_data));
        assertEquals("", LogFragment.getLogs());
    }
}
