/*
 * Runs OldlibStartActivity and OldlibVjActivity under Robolectric against DroneStandIn, which gets
 * a fresh temporary folder as its card. setUp fills the statics both screens read, sets trims to
 * 16 and adds an accelerometer; open() then builds the chosen screen and idles 300 ms. Tests feed
 * clicks, window-level touches and accelerometer readings, and check the control packets
 * DroneStandIn receives through expect, which polls the newest packet and verifies its checksum,
 * or CamLib.lastSerialWrite when packets go only to the serial path. tearDown destroys the screen,
 * deinitializes CamLib and stops DroneStandIn.
 */
package com.renberio.symago;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renberio.myview.AirSld;
import com.renberio.symatrack.TrackActivity;
import com.thinker.camlib.CamLib;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IP-camera board's flight screen (OldlibStartActivity) and its VGA screen, with the phone on
 * the drone's Wi-Fi (192.168.1.x, FPV_ SSID) and the drone stand-in on 127.0.0.4. The home screen's
 * way here is in HomeTest: these open the screens with the statics the splash leaves behind.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class OldlibFlightTest {
    /**
     * Used both as camera.host and as DroneStandIn's address, so the screen's connection reaches
     * DroneStandIn.
     */
    private static final String DRONE = "127.0.0.4";
    /**
     * A new folder per test, removed afterwards; it is DroneStandIn's card, so files put under it
     * appear as SD contents.
     */
    @Rule
    public TemporaryFolder sd = new TemporaryFolder();
    /**
     * Wildcard because open() builds either screen class.
     */
    private ActivityController<? extends Activity> controller;
    private Activity screen;
    private SensorManager sensors;

    @Before
    public void setUp() throws Exception {
        TestWifi.join("FPV_CAM", "192.168.1.100");
        System.setProperty("camera.host", DRONE);
        // Started for every test; noDroneAnsweringLeavesTheScreenNotConnected stops it again.
        DroneStandIn.start(DRONE, "1", sd.getRoot());
        MainActivity.width = 640;
        MainActivity.height = 360;
        WelcomeActivity.mWifiID = 3;
        WelcomeActivity.jsmode = "1";
        WelcomeActivity.camera = new CameraManage();
        // Baud starts at SERIAL_BAUD; baudResetStopsSending overrides it with 9600 to trigger the
        // reset.
        CamLib.setSerialBaud(ObtainBaudRate.SERIAL_BAUD);
        OldlibStartActivity.storeSerialResult(5);
        // Tilt mode starts off; the tilt test turns it on with the gravity button.
        AirSld.gravitymode = false;
        // Trims of 16 appear as bytes 5, 6 and 7 of the centred packet.
        Seekbar_package.elev = Seekbar_package.rudd = Seekbar_package.aile = 16;
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registered before any screen opens, so getDefaultSensor in tilt() finds it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void tearDown() {
        if (controller != null)
            controller.pause().stop().destroy();
        CamLib.deinitIpcamLib();
        DroneStandIn.stop();
    }

    /** Opens a screen and lets its 250 ms Wi-Fi check run. */
    private Activity open(Class<? extends Activity> cls) {
        // Stored in screen, which view, click and touch all read.
        controller = Robolectric.buildActivity(cls).setup();
        screen = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return screen;
    }

    private static void until(String what, BooleanSupplier cond) throws InterruptedException {
        // Up to 200 rounds, about 4 s: idle() runs only main-thread tasks already due, without
        // moving the clock, then the condition is checked before the 20 ms sleep.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        fail("never: " + what);
    }

    /** Waits for the drone to receive a packet whose byte i is value; its checksum must hold. */
    private static byte[] expect(int i, int value) throws InterruptedException {
        // A one-element array because the lambda cannot assign a local; it keeps the packet that
        // matched.
        byte[][] p = new byte[1][];
        // Only the newest packet is looked at each round; & 0xff compares byte i as a value from 0
        // to 255.
        until("byte " + i + " = " + value, () -> (p[0] = DroneStandIn.lastPacket()) != null && (p[0][i] & 0xff) == value);
        // Checksum is the XOR of bytes 0 to 8 plus 85, cut to a byte: for the centred packet, 0x80
        // four times, 0x20, 16 three times and 0 XOR to 0x30, and 48 + 85 = 133 = 0x85.
        int x = 0;
        for (int k = 0; k < 9; k++)
            x ^= p[0][k];
        assertEquals("checksum", (byte) (x + 85), p[0][9]);
        return p[0];
    }

    private static void assertNoPackets() throws InterruptedException {
        // The first 100 ms lets sends already under way land; the count must then stay the same
        // over the next 200 ms.
        Thread.sleep(100);
        int n = DroneStandIn.packets();
        Thread.sleep(200);
        assertEquals("packets after stop", n, DroneStandIn.packets());
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Idling after each click runs the handlers it posted before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger at (fx, fy) of the view, given as fractions of its size, through the window. */
    private void touch(int id, int action, float fx, float fy) {
        View v = view(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Window coordinates: a view at (100, 50) sized 200 by 100 touched at fx 0.99, fy 0.01
        // gives (298, 51). Dispatched through the activity so the window's hit testing picks the
        // view.
        MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + fx * v.getWidth(), at[1] + fy * v.getHeight(), 0);
        screen.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tilt(float x, float y) {
        // One reading with z at 9.8 and the current elapsed-realtime timestamp, delivered to
        // listeners of the default accelerometer.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, y, 9.8f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    private static TextView count(Activity files, int child) {
        ViewGroup content = files.findViewById(android.R.id.content);
        // The tests below read child 2 and child 3 of the first content child as the photo and
        // video counts.
        return (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(child);
    }

    @Test
    public void connectsPlaysVideoAndSendsCentredSticks() throws Exception {
        open(OldlibStartActivity.class);
        until("live video", () -> view(R.id.sView_rc).getVisibility() == View.VISIBLE);
        // Four stick bytes at 0x80, byte 4 at 0x20, the three trims of 16 from setUp, byte 8 at 0
        // and checksum 0x85.
        byte[] centre = {(byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x20, 16, 16, 16, 0, (byte) 0x85};
        assertArrayEquals(centre, expect(0, 0x80));

        // Disconnecting on the library side must hide the video and stop the packet stream.
        CamLib.disconnect();
        until("video closed", () -> view(R.id.sView_rc).getVisibility() == View.GONE);
        assertNoPackets();
    }

    /** With nothing answering at camera.host, the board reports no link: no video, no photo. */
    @Test
    public void noDroneAnsweringLeavesTheScreenNotConnected() throws Exception {
        DroneStandIn.stop();
        // A fresh CameraManage, so connect_status does not carry over from setUp.
        WelcomeActivity.camera = new CameraManage();
        open(OldlibStartActivity.class);
        // One second of real time plus one second of looper time lets the connection attempt run
        // its course.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(WelcomeActivity.camera.connect_status);
        assertEquals(View.GONE, view(R.id.sView_rc).getVisibility());
        click(R.id.take_photo);
        String[] photos = new File(FileManageSys.get_snapshot_path()).list();
        // list() returns null when the snapshot folder was never created.
        assertTrue("no photo", photos == null || photos.length == 0);
    }

    @Test
    public void baudResetStopsSending() throws Exception {
        // 9600 differs from SERIAL_BAUD, which the screen restores after showing the baudreset
        // toast.
        CamLib.setSerialBaud(9600);
        open(OldlibStartActivity.class);
        until("baud reset toast", () -> screen.getString(R.string.baudreset).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ObtainBaudRate.SERIAL_BAUD, CamLib.getSerialBaud());
        assertEquals(View.GONE, view(R.id.sView_rc).getVisibility());
        assertEquals(0, DroneStandIn.packets());
    }

    @Test
    public void sticksTrimsAndButtonsReachTheDrone() throws Exception {
        open(OldlibStartActivity.class);
        expect(0, 0x80);
        // hide makes airslider visible; the second hide click at the end hides it and stops
        // sending.
        click(R.id.hide);
        assertEquals(View.VISIBLE, view(R.id.airslider).getVisibility());
        // Mode 1: left stick throttle and rudder, right stick elevator and aileron
        touch(R.id.show1, MotionEvent.ACTION_DOWN, 0.99f, 0.01f);
        assertEquals(0xff, expect(0, 0xff)[2] & 0xff);
        touch(R.id.show1, MotionEvent.ACTION_UP, 0.99f, 0.01f);
        // Bottom-left corner of show2 drives byte 1 to 0xff and byte 3 to 127; after release byte
        // 1 returns to 0x80.
        touch(R.id.show2, MotionEvent.ACTION_DOWN, 0.01f, 0.99f);
        assertEquals(127, expect(1, 0xff)[3]);
        touch(R.id.show2, MotionEvent.ACTION_UP, 0.01f, 0.99f);
        expect(1, 0x80);
        // mode: the sticks go back to centre and the other mode is stored
        touch(R.id.show1, MotionEvent.ACTION_DOWN, 0.5f, 0.01f);
        expect(0, 0xff);
        click(R.id.mode);
        expect(0, 0x80);
        // The chosen mode is stored as 2 under values in test_info.
        assertEquals(2, screen.getSharedPreferences("test_info", 0).getInt("values", 0));
        assertEquals("mode 2 shown", 4, OldlibStartActivity.show1.mode);
        click(R.id.fly_hideclick);
        // elevator trim to the top: 31 is sent as 1
        ((SeekBar) ((ViewGroup) view(R.id.package1)).getChildAt(0)).setProgress(30);
        expect(5, 1);
        click(R.id.speedbtn);
        // Speed adds 0x80 to byte 5, so the trim of 1 becomes 0x81.
        expect(5, 0x81);
        click(R.id.head);
        // Head sets 0x80 in byte 7 over its trim of 16: 0x10 | 0x80 = 0x90; takeoff adds 0x40 for
        // 0xd0, which falls back to 0x90 after 1000 ms.
        expect(7, 0x90);
        click(R.id.onekeystart_takeoff);
        expect(7, 0xd0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        expect(7, 0x90);
        click(R.id.onekeystart_landing);
        // Landing sets 0x08 in byte 8 and stop adds 0x10, giving 0x18.
        expect(8, 0x08);
        click(R.id.stopbtn);
        expect(8, 0x18);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        click(R.id.resettune);
        // Reset tune sets 0x20 in byte 8 and puts elevator trim back to 16, so byte 5 reads 0x80 |
        // 0x10 = 0x90 with high speed still on; 3000 ms later byte 8 is 0 again.
        assertEquals(0x90, expect(8, 0x20)[5] & 0xff);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        expect(8, 0);
        click(R.id.hide);
        assertEquals(View.GONE, view(R.id.airslider).getVisibility());
        assertNoPackets();
    }

    @Test
    public void tiltDrivesTheSticksWhileAFingerIsOnTheMiddle() throws Exception {
        open(OldlibStartActivity.class);
        expect(0, 0x80);
        click(R.id.hide);
        click(R.id.gravity);
        // Tilt drives the sticks only while a finger rests on middlethro.
        touch(R.id.middlethro, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        tilt(-8, 8);
        // tilt(-8, 8) gives byte 1 0x7f and byte 3 0xff.
        assertEquals(0xff, expect(1, 0x7f)[3] & 0xff);
        touch(R.id.middlethro, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        expect(1, 0x80);
        // With the finger lifted, tilt(8, -8) leaves byte 3 at 0x80.
        tilt(8, -8);
        Thread.sleep(100);
        expect(3, 0x80);
        click(R.id.gravity);
        // The second gravity click must unregister every sensor listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void photoAndVideoAreSavedAndCounted() throws Exception {
        open(OldlibStartActivity.class);
        until("live video", () -> view(R.id.sView_rc).getVisibility() == View.VISIBLE);
        // Sleeps to the start of the next wall-clock second, so both photos fall in the same
        // second yet must still give two files.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);        // both photos within one second
        click(R.id.take_photo);
        Thread.sleep(500);
        click(R.id.take_photo);
        File[] photos = new File(FileManageSys.get_snapshot_path()).listFiles();
        assertEquals("two photos 0.5 s apart", 2, photos.length);
        assertEquals((byte) 0xd8, Files.readAllBytes(photos[0].toPath())[1]);
        click(R.id.record);
        until("timer", () -> "00:01".equals(((TextView) view(R.id.record_time)).getText().toString()));
        // Recording sets 0x80 in byte 6 over its trim: 0x10 | 0x80 = 0x90, back to 0x10 once
        // stopped.
        expect(6, 0x90);
        click(R.id.record);
        until("timer hidden", () -> view(R.id.record_time).getVisibility() == View.GONE);
        expect(6, 0x10);
        String[] video = new File(FileManageSys.get_record_path()).list();
        // Sorted, the cover X.jpg comes before X.mp4, so video[0] must be the .jpg twin of
        // video[1].
        Arrays.sort(video);
        assertEquals(2, video.length);
        assertTrue(video[1].endsWith(".mp4") && video[0].equals(video[1].replace(".mp4", ".jpg")));

        click(R.id.files);
        click(R.id.phonebtn);
        Activity files = Robolectric.buildActivity(FilesActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // Phone album counts are 2 photos and 1 video; the video's cover is not counted as a
        // photo.
        assertEquals("2 1", count(files, 2).getText().toString().trim() + " " + count(files, 3).getText().toString().trim());
    }

    @Test
    public void filesAndTrackButtonsOpenTheirScreens() throws Exception {
        // Two empty photos on the card, expected as SD photo count 2 and video count 0.
        new File(sd.getRoot(), "photo").mkdir();
        new File(sd.getRoot(), "photo/a.jpg").createNewFile();
        new File(sd.getRoot(), "photo/b.jpg").createNewFile();
        open(OldlibStartActivity.class);
        click(R.id.files);
        assertEquals(View.VISIBLE, view(R.id.sdbtn).getVisibility());
        click(R.id.sdbtn);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FilesActivity.class.getName(), next.getComponent().getClassName());
        Activity files = Robolectric.buildActivity(FilesActivity.class, next).setup().get();
        until("SD counts", () -> "2".equals(count(files, 2).getText().toString()));
        assertEquals("0", count(files, 3).getText().toString());

        // track opens TrackActivity, whose track_view must exist after setup.
        click(R.id.track);
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrackActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(TrackActivity.class, next).setup().get().findViewById(R.id.track_view));
    }

    @Test
    public void vgaScreenShowsVideoTakesPhotoAndRecords() throws Exception {
        open(OldlibVjActivity.class);
        until("live video", () -> view(R.id.sView_vga).getVisibility() == View.VISIBLE);
        click(R.id.take_photo_vga);
        assertEquals(1, new File(FileManageSys.get_snapshot_path()).list().length);
        click(R.id.record_vga);
        until("timer", () -> view(R.id.record_time_vga).getVisibility() == View.VISIBLE);
        click(R.id.record_vga);
        until("timer hidden", () -> view(R.id.record_time_vga).getVisibility() == View.GONE);
        // Recording on the VGA screen leaves two files in the record folder.
        assertEquals(2, new File(FileManageSys.get_record_path()).list().length);
        click(R.id.files_vga);
        assertEquals(FilesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(R.id.back_vga);
        // back finishes the VGA screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void packetRules() throws Exception {
        // With jsmode 3, sticks and trims are set directly on the statics, so packets are checked
        // without touches.
        WelcomeActivity.jsmode = "3";
        OldlibStartActivity flight = (OldlibStartActivity) open(OldlibStartActivity.class);
        AirSld.thro = 0;
        AirSld.elev = 200;
        AirSld.rudd = 100;
        AirSld.aile = 255;
        Seekbar_package.elev = 0;
        Seekbar_package.rudd = 31;
        Seekbar_package.aile = 1;
        // Expected: byte 0 is 0, bytes 1 to 3 are 72, 27 and 255, trims go out as 31, 1 and 31. In
        // the checksum the zero bytes drop out and 31 ^ 1 ^ 31 leaves 1, hence 72 ^ 27 ^ 255 ^
        // 0x20 ^ 1 plus 85.
        byte[] want = {0, 72, 27, (byte) 255, 0x20, 31, 1, 31, 0, (byte) ((72 ^ 27 ^ 255 ^ 0x20 ^ 1) + 85)};
        until("remapped packet", () -> Arrays.equals(want, CamLib.lastSerialWrite()));
        // Changing elev and aile moves byte 1 to 155 and byte 3 to 127.
        AirSld.elev = 100;
        AirSld.aile = 0;
        until("lower half", () -> CamLib.lastSerialWrite()[1] == (byte) 155 && CamLib.lastSerialWrite()[3] == 127);
        // In this mode packets go to CamLib's serial write and none reach DroneStandIn.
        assertEquals(0, DroneStandIn.packets());
        assertEquals(40, flight.getSeekbarValue(40));
    }
}
