package com.renberio.symago;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import drone.DroneStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Splash, camera probe, home screen's start and help buttons, as a user runs them from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class HomeTest {

    /**
     * setUp grants both storage permissions for every test, and the permission test denies them so
     * that the home screen asks for them.
     */
    static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        System.setProperty("camera.host", "127.0.0.3");
        System.setProperty("board.host", "127.0.0.3");
        // These statics outlive an activity and a test; without clearing them, a camera found in
        // one test would still be set in the next, where noCameraAnswerFallsBackOnSavedMode
        // expects it to be null.
        WelcomeActivity.jsmode = null;
        WelcomeActivity.camera = null;
        shadowOf(app).grantPermissions(STORAGE);
    }

    @After
    public void tearDown() {
        DroneStandIn.stop();
    }

    /**
     * Runs every task already due on the paused main looper without moving its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the splash run (its probe thread included) and opens the home screen it starts. */
    static MainActivity home(Activity splash) throws Exception {
        // Polls for up to 5 s of wall time. Each round sleeps 20 ms so the probe thread can
        // progress, moves the looper clock 2.1 s past the splash's 2 s delay, then checks whether
        // the splash started anything.
        Intent next = null;
        for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash opened nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash must hand over to MainActivity and finish itself.
        assertTrue(splash.isFinishing());
        // The home screen is built from the very intent the splash started, so anything the splash
        // put in it reaches MainActivity.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static MainActivity launch() throws Exception {
        // The full path from the launcher: a splash built with no intent, handed to home.
        return home(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
    }

    /** Taps start; opens the screen it started (then closes it) and returns its class, or null. */
    static String start(MainActivity home) throws Exception {
        home.findViewById(R.id.starticonv).performClick();
        // Idling first lets any follow-up that the click posted run before the started intent is
        // read.
        idle();
        Intent i = shadowOf(home).getNextStartedActivity();
        // null means the tap started nothing, as the debounce test expects for a second tap within
        // 1.5 s.
        if (i == null)
            return null;
        // Builds whatever class the intent names and checks that it did not finish itself during
        // setup, then takes it through pause, stop and destroy before returning its simple name.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
        assertFalse(c.get().isFinishing());
        c.pause().stop().destroy();
        return c.get().getClass().getSimpleName();
    }

    int mode() {
        // Reads the saved board mode from the default shared preferences, 0 when absent; start
        // writes it, and the fallback test seeds it with saveMode.
        return PreferenceManager.getDefaultSharedPreferences(app).getInt("mode", 0);
    }

    void saveMode(int mode) {
        // commit writes synchronously, so the value is stored before the next launch reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("mode", mode).commit();
    }

    /** The start path: with no Wi-Fi the launcher's splash reaches MainActivity. */
    @Test
    public void noWifiSplashReachesHomeAndStartOpensLogicWiFiScreenOnce() throws Exception {
        // No SSID and a zero address, which is not an FPV_ network, so the splash has nothing to
        // probe.
        TestWifi.join("<unknown ssid>", "0.0.0.0");
        long built = System.currentTimeMillis();
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The splash counts its 2 s in real time from onCreate; the looper gets what setup() left.
        shadowOf(Looper.getMainLooper()).idleFor(Math.max(0, 1500 - (System.currentTimeMillis() - built)), TimeUnit.MILLISECONDS);
        // At about 1.5 s nothing has started yet, so the splash is still showing.
        assertNull("splash shows for 2 s", shadowOf(splash).getNextStartedActivity());
        MainActivity home = home(splash);

        // t0 marks the first tap. A second tap right after it must start nothing, and polling
        // every 50 ms must see a tap accepted again only once 1.5 s have passed.
        long t0 = System.currentTimeMillis();
        assertEquals("NewlibStartActivity", start(home));
        assertEquals(4, mode());
        assertNull("second tap within 1.5 s", start(home));
        String again = null;
        while (again == null && System.currentTimeMillis() - t0 < 4000) {
            Thread.sleep(50);
            again = start(home);
        }
        assertEquals("NewlibStartActivity", again);
        assertTrue(System.currentTimeMillis() - t0 >= 1500);
    }

    @Test
    public void cameraProbeSetsJsmodeAndStartOpensCameraScreenByIt() throws Exception {
        TestWifi.join("FPV_1234", "192.168.1.100");
        DroneStandIn.start("127.0.0.3", "3", new File("target/i3sd"));
        MainActivity home = launch();
        assertEquals("3", WelcomeActivity.jsmode);
        assertNotNull(WelcomeActivity.camera);
        assertEquals(3, WelcomeActivity.mWifiID);
        // With that camera, start opens OldlibStartActivity and saves mode 1; with a reply of "1"
        // below it opens the same screen and saves mode 2.
        assertEquals("OldlibStartActivity", start(home));
        assertEquals(1, mode());

        DroneStandIn.stop();
        DroneStandIn.start("127.0.0.3", "1", new File("target/i3sd"));
        home = launch();
        assertEquals("1", WelcomeActivity.jsmode);
        assertEquals("OldlibStartActivity", start(home));
        assertEquals(2, mode());

        // A camera that answers 200 with an empty or unreadable body: no result, the error path.
        DroneStandIn.stop();
        // An empty body is sent with length -1, which HttpServer treats as no response body;
        // "busy" is sent with its own length.
        for (String body : new String[]{"", "busy"}) {
            // Binds port 80 on the probe address; stop(0) in finally releases it even if launch
            // fails, so the next round of the loop can bind again.
            HttpServer cam = HttpServer.create(new InetSocketAddress("127.0.0.3", 80), 0);
            cam.createContext("/", ex -> {
                ex.sendResponseHeaders(200, body.isEmpty() ? -1 : body.length());
                ex.getResponseBody().write(body.getBytes());
                ex.close();
            });
            cam.start();
            try {
                home = launch();
            } finally {
                cam.stop(0);
            }
            // jsmode stays null while camera is still set, and after start the mode still reads 2.
            assertNull(WelcomeActivity.jsmode);
            assertNotNull(WelcomeActivity.camera);
            assertEquals("OldlibStartActivity", start(home));
            assertEquals(2, mode());
        }
    }

    @Test
    public void joyhonestAddressOpensMyStartActivity() throws Exception {
        // A 192.168.30.x address picks MyStartActivity with no probe server running, and start
        // saves mode 3.
        TestWifi.join("FPV_1234", "192.168.30.5");
        assertEquals("MyStartActivity", start(launch()));
        assertEquals(3, mode());
    }

    /** No answer (or no FPV_ SSID): the board type comes from the saved mode, and start reopens its screen. */
    @Test
    public void noCameraAnswerFallsBackOnSavedMode() throws Exception {
        TestWifi.join("FPV_1234", "192.168.1.100");
        saveMode(3);
        MainActivity home = launch();
        assertNull(WelcomeActivity.cameraReply);
        assertEquals(2, WelcomeActivity.mWifiID);
        assertNull(WelcomeActivity.camera);
        assertEquals("MyStartActivity", start(home));

        saveMode(4);
        home = launch();
        assertEquals(1, WelcomeActivity.mWifiID);
        assertEquals("NewlibStartActivity", start(home));

        DroneStandIn.start("127.0.0.3", "3", new File("target/i3sd"));
        TestWifi.join("Home", "192.168.1.100");
        saveMode(2);
        home = launch();
        assertNull("no FPV_ SSID: no probe", WelcomeActivity.jsmode);
        assertEquals(3, WelcomeActivity.mWifiID);
        assertNotNull(WelcomeActivity.camera);
        assertEquals("OldlibStartActivity", start(home));
        assertEquals(2, mode());

        // A saved mode the fallback does not know keeps type 3 with no camera: start still opens its screen.
        DroneStandIn.stop();
        saveMode(0);
        // Cleared by hand because the previous launch set it, and setUp runs only once per test.
        WelcomeActivity.camera = null;
        home = launch();
        assertEquals(3, WelcomeActivity.mWifiID);
        assertNull(WelcomeActivity.camera);
        assertEquals("OldlibStartActivity", start(home));
    }

    @Test
    public void addressGivesBoardType() throws Exception {
        String[][] cases = {{"172.16.10.2", "1"}, {"10.0.0.2", "1"}, {"192.168.25.3", "2"}, {"192.168.40.3", "2"},
                {"192.168.24.3", "1"}, {"192.168.41.3", "1"}, {"175.16.10.3", "2"}, {"192.168.1.3", "3"},
                {"192.168.199.3", "4"}};
        for (String[] c : cases) {
            TestWifi.join("FPV_1234", c[0]);
            // The address is the assertion message, so a failure names its row.
            assertEquals(c[0], Integer.parseInt(c[1]), WifiStateReceiver.getWifiId(app));
        }
    }

    @Test
    public void storagePermissionRationaleGrantAndAlwaysDenied() throws Exception {
        // Storage is denied and rationale is on: the home screen starts PermissionActivity, which
        // first shows an explanation dialog.
        shadowOf(app).denyPermissions(STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        MainActivity home = launch();
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        Robolectric.buildActivity(PermissionActivity.class, ask).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Accepting the dialog makes the home screen start PermissionActivity again, this time to
        // make the request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ask = shadowOf(home).getNextStartedActivity();
        Activity asking = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // Both permissions must be requested in a single call, in STORAGE order.
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions));
        shadowOf(app).grantPermissions(STORAGE);
        // In these results 0 is PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED; the
        // grant is also set on the shadow before the callback.
        asking.onRequestPermissionsResult(1, STORAGE, new int[]{0, 0});
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());

        // Refused with "never ask again": the home screen opens the app's settings page.
        shadowOf(app).denyPermissions(STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        // A fresh home screen built from the same intent asks again, and the two
        // PermissionActivity starts it makes are consumed in turn.
        home = Robolectric.buildActivity(MainActivity.class, home.getIntent()).setup().get();
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        asking = Robolectric.buildActivity(PermissionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        asking.onRequestPermissionsResult(1, STORAGE, new int[]{-1, -1});
        // After a denial with rationale off, the home screen's next start is the system
        // app-details settings action.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void helpPlaysIntroduceAndClosesWhenDone() throws Exception {
        MainActivity home = launch();
        // The help button starts MainVideoPlayer.
        home.findViewById(R.id.helpiconv).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(MainVideoPlayer.class, i).setup().get();
        VideoView video = player.findViewById(R.id.introduce_view);
        // The video URI ends in a raw resource id, and resolving its entry name checks which clip
        // is played.
        Uri uri = Uri.parse(shadowOf(video).getVideoURIString());
        assertEquals("introduce", app.getResources().getResourceEntryName(Integer.parseInt(uri.getLastPathSegment())));
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertFalse(player.isFinishing());
        // Calling the completion listener by hand acts as the clip ending, after which the player
        // must be finishing.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }
}
