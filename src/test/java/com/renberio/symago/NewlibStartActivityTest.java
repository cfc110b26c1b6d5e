/*
 * Drives the LogicWiFi flight screen under Robolectric the way a user reaches it. open() joins a
 * Wi-Fi network with TestWifi, builds MainActivity, clicks its start icon and builds
 * NewlibStartActivity from the intent that click started. Tests then click or touch views and use
 * waitFor, which advances the main looper in step with real time, until frames, control bytes in
 * LogicWiFi.LastCtrlData, saved files or toasts appear. State shared between tests lives in
 * statics and system properties: setUp sets board.host and WelcomeActivity.mWifiID, and tearDown
 * closes the screen, stops DroneStandIn and clears the properties that single tests set.
 */
package com.renberio.symago;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renberio.myview.AirSld;
import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.newsurfacelib.lgXxhView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;
import tv.danmaku.ijk.media.widget.IjkVideoView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The LogicWiFi board's flight screen, opened from the home screen's start button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class NewlibStartActivityTest {
    /**
     * Address put into board.host and given to DroneStandIn.start; rtspPath expects it inside the
     * logged rtsp URL.
     */
    static final String HOST = "127.0.0.5";
    /**
     * Controller of the screen built by open(); it stays null in tests that never call open(),
     * such as lgformatTime.
     */
    private ActivityController<NewlibStartActivity> screen;

    @Before
    public void setUp() {
        System.setProperty("board.host", HOST);
        WelcomeActivity.mWifiID = 1;
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy run in lifecycle order; the null check covers tests that built
        // no screen through open().
        if (screen != null) screen.pause().stop().destroy();
        DroneStandIn.stop();
        System.clearProperty("guest.gesture");
        System.clearProperty("logicwifi.linkms");
        System.clearProperty("logicwifi.boardid");
    }

    /**
     * Goes through the home screen's start icon instead of building NewlibStartActivity directly,
     * so the screen gets the intent MainActivity itself produces while TestWifi reports FPV_drone
     * at the given address.
     */
    private NewlibStartActivity open(String ip) throws Exception {
        TestWifi.join("FPV_drone", ip);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.starticonv).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        screen = Robolectric.buildActivity(NewlibStartActivity.class, next).setup();
        return screen.get();
    }

    /** Runs the main looper along with real time until done, for at most 6 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 20 ms of real time, so background threads make progress, and moves the
        // main looper clock 20 ms, so delayed main-thread work comes due; the loop ends when done
        // holds or after 6000 ms of wall-clock time.
        for (long end = System.currentTimeMillis() + 6000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checks done once more, so a timeout fails the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    static File[] files(String dir, String end) {
        // listFiles returns null when the folder does not exist or cannot be listed; the empty
        // array lets callers compare lengths directly.
        File[] f = new File(dir).listFiles((d, n) -> n.endsWith(end));
        return f == null ? new File[0] : f;
    }

    static BitmapFactory.Options size(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns no
        // bitmap, which is all the tests read.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        return o;
    }

    /**
     * Returns only once the view holds its first frame, so callers act on a running video.
     */
    private static lgXxhView shown(NewlibStartActivity a) throws InterruptedException {
        lgXxhView v = a.findViewById(R.id.sView);
        waitFor(() -> v.getFrame() != null);
        return v;
    }

    @Test
    public void liveVideoFromTheBoard() throws Exception {
        NewlibStartActivity a = open("172.16.10.3");
        lgXxhView v = shown(a);
        assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals(640, v.getFrame().getWidth());
        assertEquals(480, v.getFrame().getHeight());
        assertEquals(1, LogicWiFi.getInstance().IsConnect());
    }

    @Test
    public void flying() throws Exception {
        NewlibStartActivity a = open("172.16.10.3");
        shown(a);
        AirSld left = a.findViewById(R.id.show1);
        // Touches the left slider at its own coordinate (0, 0); the throttle and rudder values
        // checked below follow from that corner.
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        a.findViewById(R.id.speedbtn).performClick();
        a.findViewById(R.id.head).performClick();
        a.findViewById(R.id.onekeystart_takeoff).performClick();
        // Byte 7 must have both 0x80 and 0x40 set after the head and takeoff clicks; the 0x40 bit
        // is the one later watched until it clears.
        waitFor(() -> LogicWiFi.LastCtrlData != null && (LogicWiFi.LastCtrlData[7] & 0xC0) == 0xC0);
        byte[] p = LogicWiFi.LastCtrlData;
        assertEquals(0xFF, p[0] & 0xFF);        // throttle up
        assertEquals(127, p[2]);                // rudder full left
        assertEquals(0x20, p[4]);
        assertEquals(0x80, p[5] & 0x80);        // high speed
        int x = 0;
        // Checksum is the XOR of bytes 0 to 8 plus 85, cut to a byte. Negative bytes are
        // sign-extended in x, but only the low 8 bits survive the cast; for example 0x80 four
        // times, 0x20, 16 three times and 0 XOR to 0x30, and 48 + 85 = 133 = 0x85.
        for (int i = 0; i < 9; i++) x ^= p[i];
        assertEquals((byte) (x + 85), p[9]);
        // The takeoff flag is held for a second, then cleared.
        waitFor(() -> (LogicWiFi.LastCtrlData[7] & 0x40) == 0);

        // Tilt control: the phone's accelerometer moves the right stick (elevator, aileron).
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        // The shadow lets the test register a sensor and push readings to the listeners registered
        // with it.
        ShadowSensorManager ssm = shadowOf(sm);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added before the gravity click, so the sensor exists when tilt mode is turned on.
        ssm.addSensor(acc);
        a.findViewById(R.id.gravity).performClick();
        ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{4, 4, 9}).build());
        // Byte 1 reads 0x80 with the sticks centred, so any other value shows the tilt reached the
        // packet.
        waitFor(() -> LogicWiFi.LastCtrlData[1] != (byte) 0x80);
        a.findViewById(R.id.gravity).performClick();
    }

    @Test
    public void photo() throws Exception {
        NewlibStartActivity a = open("172.16.10.3");
        shown(a);
        a.findViewById(R.id.take_photo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        File[] jpg = files(FileManageSys.get_snapshot_path(), ".jpg");
        assertEquals(1, jpg.length);
        assertEquals(640, size(jpg[0]).outWidth);
        assertEquals("snapshot", ShadowToast.getTextOfLatestToast());
        // ShadowMediaScannerConnection records each path handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(jpg[0].getPath()));
    }

    @Test
    public void video() throws Exception {
        NewlibStartActivity a = open("172.16.10.3");
        shown(a);
        TextView clock = a.findViewById(R.id.record_time);
        a.findViewById(R.id.record).performClick();
        // Checked right after the click without idling, so the clock must be shown synchronously.
        assertEquals(View.VISIBLE, clock.getVisibility());
        // lgformatTime turns one second of recording into 00:01.
        waitFor(() -> "00:01".contentEquals(clock.getText()));
        a.findViewById(R.id.record).performClick();
        // Runs the main-thread work the stop click posted before the clock and file are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, clock.getVisibility());
        File[] mp4 = files(FileManageSys.get_record_path(), ".mp4");
        assertEquals(1, mp4.length);
        byte[] data = Files.readAllBytes(mp4[0].toPath());
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67}, Arrays.copyOf(data, 5));
        assertTrue(data.length > 1000);
        // Thumbnail name comes from the video name, e.g. X.mp4 gives X.jpg in the same folder.
        File thumb = new File(mp4[0].getPath().replace(".mp4", ".jpg"));
        assertEquals(640, size(thumb).outWidth);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(mp4[0].getPath()));
    }

    @Test
    public void gestureCountdown() throws Exception {
        // With guest.gesture at YES the countdown is shown and ends in a photo.
        System.setProperty("guest.gesture", "YES");
        NewlibStartActivity a = open("172.16.10.3");
        TextView count = a.findViewById(R.id.guestTime);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        waitFor(() -> files(FileManageSys.get_snapshot_path(), ".jpg").length == 1);
        // OK: the countdown starts a video instead.
        System.setProperty("guest.gesture", "OK");
        waitFor(() -> files(FileManageSys.get_record_path(), ".mp4").length == 1);
        System.clearProperty("guest.gesture");
        TextView clock = a.findViewById(R.id.record_time);
        waitFor(() -> clock.getVisibility() == View.VISIBLE);
        a.findViewById(R.id.record).performClick();
        // RecordState reads 0 once the record button has stopped the video the countdown started.
        assertEquals(0, LogicWiFi.getInstance().RecordState());
    }

    @Test
    public void boardIdAndVersion() throws Exception {
        // DroneStandIn answers at HOST with the argument "1" and the card folder target/no-sd.
        DroneStandIn.start(HOST, "1", new File("target/no-sd"));
        NewlibStartActivity a = open("192.168.199.3");
        TextView version = a.findViewById(R.id.textddd);
        waitFor(() -> "24.3.12".contentEquals(version.getText()));
        // Both fields are private and read by reflection; the cast unboxes what getField returns.
        waitFor(() -> (int) ReflectionHelpers.getField(a, "ijkboradId") == 1);
        assertEquals(7, (int) ReflectionHelpers.getField(a, "icType"));
    }

    @Test
    public void rtspPath() throws Exception {
        DroneStandIn.start(HOST, "1", new File("target/no-sd"));
        NewlibStartActivity a = open("192.168.199.3");
        // Cleared before the screen shows a frame, so a non-null value below comes from this run.
        IjkVideoView.LastRtcpRrData = null;
        shown(a);
        // The video arrives in sView, which shown() waited on, while video_view stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.video_view).getVisibility());
        // The first IjkVideoView log line must name the rtsp URL at HOST on port 6060.
        assertTrue(ShadowLog.getLogsForTag("IjkVideoView").get(0).msg.contains("rtsp://" + HOST + ":6060/"));
        waitFor(() -> IjkVideoView.LastRtcpRrData != null);
        // Byte 4 here holds 0x20, the same value byte 4 of the control packet holds in flying.
        assertEquals(0x20, IjkVideoView.LastRtcpRrData[4]);
        a.findViewById(R.id.take_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File[] jpg = files(FileManageSys.get_snapshot_path(), ".jpg");
        assertEquals(1, jpg.length);
        assertEquals(a.getString(R.string.snapshot), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(jpg[0].getPath()));
    }

    @Test
    public void lostLinkJoinsFirstFpvNetwork() throws Exception {
        // No DroneStandIn runs, so nothing answers; logicwifi.linkms is set to 300 before the
        // screen opens.
        System.setProperty("logicwifi.linkms", "300");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Three results in scan order; the expected choice is FPV_1, the first FPV_ name, not
        // FPV_2 and not HOME.
        shadowOf(wifi).setScanResults(Arrays.asList(scan("HOME"), scan("FPV_1"), scan("FPV_2")));
        open("172.16.10.3");
        waitFor(() -> " Scan successfully, being connected to FPV".equals(ShadowToast.getTextOfLatestToast()));
        // WifiConfiguration keeps SSIDs in quotes, hence "FPV_1" with quotes; key management NONE
        // marks a network without a password.
        WifiConfiguration open = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"FPV_1\"", open.SSID);
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        // The phone joins it.
        TestWifi.join("FPV_1", "172.16.10.4");
        // TestWifi.join runs first, so FPV_1 is already current when the screen handles this
        // broadcast, the action and extra the system sends when Wi-Fi connects.
        Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        joined.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(joined);
        // Delivers the broadcast to the screen's receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" Successful connection  FPV_1!", ShadowToast.getTextOfLatestToast());
    }

    private static ScanResult scan(String ssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        return r;
    }

    @Test
    public void lgformatTime() {
        // Built without setup(), so no lifecycle callback runs and lgformatTime is called on a
        // bare instance.
        NewlibStartActivity a = Robolectric.buildActivity(NewlibStartActivity.class).get();
        // Milliseconds to mm:ss with seconds truncated: 999 ms is 0 s, 125000 ms is 2 min 5 s, and
        // 3725000 ms is 62 min 5 s, minutes not rolling into hours.
        assertEquals("00:00", a.lgformatTime(999));
        assertEquals("02:05", a.lgformatTime(125000));
        assertEquals("62:05", a.lgformatTime(3725000));
    }

    /** Board id 0x20000 (image id 2) asks for 1920x1080 photos and thumbnails. */
    @Test
    public void setImageChange() throws Exception {
        // Decimal string of 0x20000, that is "131072".
        System.setProperty("logicwifi.boardid", "" + 0x20000);
        NewlibStartActivity a = open("172.16.10.3");
        shown(a);
        // No idling after the click: the file must already exist when listed.
        a.findViewById(R.id.take_photo).performClick();
        File[] jpg = files(FileManageSys.get_snapshot_path(), ".jpg");
        assertEquals(1920, size(jpg[0]).outWidth);
        assertEquals(1080, size(jpg[0]).outHeight);
    }
}
