package com.renberio.symago;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.joyhonest.wifination.wifination;
import com.renberio.myview.AirSld;
import com.zenvevan.lgwifilib.LogicGuest;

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
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import drone.DroneStandIn;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The joyhonest board's flight screen, opened from the home screen with the phone on 192.168.30.x. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MyStartActivityTest {
    /**
     * Kept so that close() can pause, stop and destroy this activity, and so the hour test can
     * pause and resume it.
     */
    private ActivityController<MyStartActivity> ctl;
    MyStartActivity screen;
    static final String DRONE = "127.0.0.6";

    @Before
    public void open() throws Exception {
        ctl = openFlightScreen();
        screen = ctl.get();
    }

    /** From the home screen, as the user starts a flight on a joyhonest board. */
    public static ActivityController<MyStartActivity> openFlightScreen() throws Exception {
        LogicGuest.getInstance();
        // gravitymode is static, so it is reset here in case an earlier test left tilt mode on.
        AirSld.gravitymode = false;
        System.setProperty("joyhonest.host", DRONE);
        DroneStandIn.stop();
        DroneStandIn.start(DRONE, "1", new File("target/no-sd"));
        TestWifi.join("FPV_30", "192.168.30.100");
        // The splash is only created, never waited on; the home screen is built directly after it.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.starticonv).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // start must pick MyStartActivity for this address.
        assertEquals(MyStartActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MyStartActivity.class, next).setup();
    }

    @After
    public void close() {
        ctl.pause().stop().destroy();
        DroneStandIn.stop();
    }

    /** Idles the main looper until cond holds, for at most about 5 s. */
    public static void until(Callable<Boolean> cond) throws Exception {
        // Checks cond first, then runs up to 500 rounds of a 10 ms real sleep followed by a looper
        // idle; the final assertion fails with no message if cond never held.
        for (int i = 0; i < 500 && !cond.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cond.call());
    }

    public static void idleFor(long ms) {
        // Moves the looper clock by ms and runs what falls due by then; idleFor(0) runs only what
        // is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static Bitmap shown(ImageView view) {
        // Returns null when the view shows a non-bitmap drawable or no drawable at all.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    public static int count(String dir, String ext) {
        // listFiles returns null when the directory does not exist, which is counted here as 0.
        File[] files = new File(dir).listFiles((d, n) -> n.endsWith(ext));
        return files == null ? 0 : files.length;
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    @Test
    public void liveVideoAndWatchdog() throws Exception {
        // The RTSP URL the screen opened on DRONE.
        assertEquals("rtsp://127.0.0.6/12", wifination.url);
        ImageView view = screen.findViewById(R.id.otherview);
        until(() -> shown(view) != null && shown(view).getWidth() == 640);
        // The feed stops: the status says offline, so a photo is refused.
        wifination.naStop();
        // The 300 ms real sleep lets the stop take effect before the looper runs, so the offline
        // status is in place when the photo is tried.
        Thread.sleep(300);
        idleFor(0);
        click(R.id.take_photo);
        assertEquals(0, count(FileManageSys.get_snapshot_path(), ".png"));
        Bitmap last = shown(view);
        // 4000 ms of looper time with no frames still leaves the last bitmap in place.
        idleFor(4000);
        assertSame(last, shown(view));
        // About 4.5 s without a frame: the background is shown and the video is played again.
        idleFor(600);
        assertNotSame(last, shown(view));
        // After the watchdog restarts playback, frames are 640 wide again and a photo is saved.
        until(() -> shown(view).getWidth() == 640);
        click(R.id.take_photo);
        assertEquals(1, count(FileManageSys.get_snapshot_path(), ".png"));
    }

    @Test
    public void flyingSendsSticksAndTilt() throws Exception {
        int before = wifination.cmdCount;
        // Before hide is tapped, 400 ms pass with no command sent.
        idleFor(400);
        assertEquals(before, wifination.cmdCount);
        click(R.id.hide);
        idleFor(400);
        // After hide, at least 9 commands arrive in 400 ms, one every 44 ms or faster, with byte 1
        // at 0x80.
        assertTrue(wifination.cmdCount >= before + 9);
        assertEquals((byte) 0x80, wifination.lastCmd[1]);
        // Tilt mode: the accelerometer moves the sticks, and the packet with them.
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        click(R.id.gravity);
        // An accelerometer reading of x = -4, y = 4 moves byte 1 to 63 and byte 3 to 191, away
        // from 128 in opposite directions.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{-4, 4, 0}).build());
        idleFor(40);
        assertEquals(63, wifination.lastCmd[1]);
        assertEquals((byte) 191, wifination.lastCmd[3]);
        // A second tap on gravity leaves tilt mode, and both bytes return to 128, the same value
        // as (byte) 0x80.
        click(R.id.gravity);
        idleFor(40);
        assertEquals((byte) 0x80, wifination.lastCmd[1]);
        assertEquals((byte) 128, wifination.lastCmd[3]);
    }

    @Test
    public void photoAndVideo() throws Exception {
        ImageView view = screen.findViewById(R.id.otherview);
        until(() -> shown(view) != null);
        click(R.id.take_photo);
        // A photo adds one png to the snapshot folder.
        assertEquals(1, count(FileManageSys.get_snapshot_path(), ".png"));
        click(R.id.record);
        TextView time = screen.findViewById(R.id.record_time);
        // The record clock is shown only while recording and hidden again by the second tap.
        assertEquals(View.VISIBLE, time.getVisibility());
        until(() -> "00:01".contentEquals(time.getText()));
        click(R.id.record);
        assertEquals(View.GONE, time.getVisibility());
        String dir = FileManageSys.get_record_path();
        // A finished recording leaves one png and one non-empty mp4 in the record folder.
        assertEquals(1, count(dir, ".png"));
        assertEquals(1, count(dir, ".mp4"));
        File mp4 = new File(dir).listFiles((d, n) -> n.endsWith(".mp4"))[0];
        assertTrue(mp4.length() > 0);
    }

    @Test
    public void recordTimerStopsAtTheHourAndOnPause() throws Exception {
        ImageView view = screen.findViewById(R.id.otherview);
        until(() -> shown(view) != null);
        TextView time = screen.findViewById(R.id.record_time);
        click(R.id.record);
        until(() -> "00:01".contentEquals(time.getText()));
        // 59:59 recorded: the next second reaches the 60-minute cap, which stops the recording.
        ReflectionHelpers.setField(screen, "min", 59);
        ReflectionHelpers.setField(screen, "sec", 59);
        // When the cap stops the recording, the clock resets to 00:00.
        until(() -> "00:00".contentEquals(time.getText()));
        // After more than a second of real time the clock is still 00:00, so its timer is no
        // longer counting.
        Thread.sleep(1100);
        idleFor(0);
        assertEquals("00:00", time.getText().toString());
        // A new recording starts counting again from 00:00.
        click(R.id.record);
        until(() -> "00:01".contentEquals(time.getText()));
        // Leaving the screen stops the recording and its timer.
        ctl.pause();
        idleFor(0);
        // The text read right after pause must stay unchanged for another second.
        String left = time.getText().toString();
        Thread.sleep(1100);
        idleFor(0);
        assertEquals(left, time.getText().toString());
        // Resumed so that close() can take the controller through pause, stop and destroy in
        // order.
        ctl.resume();
    }

    @Test
    public void filesButtons() throws Exception {
        click(R.id.files);
        // The files button reveals the phone and SD buttons.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.phonebtn).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sdbtn).getVisibility());
        // sdbtn starts FilesActivity with the static weathersdcard set to true, and phonebtn
        // starts it with the flag set to false.
        click(R.id.sdbtn);
        assertEquals(FilesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(FilesActivity.weathersdcard);
        click(R.id.phonebtn);
        Intent files = shadowOf(screen).getNextStartedActivity();
        assertEquals(FilesActivity.class.getName(), files.getComponent().getClassName());
        assertTrue(!FilesActivity.weathersdcard);
        // Builds the phone-files screen from that intent to check that its setup completes.
        Robolectric.buildActivity(FilesActivity.class, files).setup();
    }
}
