package com.zenvevan.ffcamlib;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renberio.myview.AirSld;
import com.renberio.symago.FileManageSys;
import com.renberio.symago.FilesActivity;
import com.renberio.symago.MainActivity;
import com.renberio.symago.R;
import com.renberio.symago.TestWifi;
import com.renberio.symago.WelcomeActivity;
import com.renberio.symatrack.TrackActivity;
import com.zenvevan.lgwifilib.LogicGuest;
import com.zenvevan.view.MySurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.renberio.symago.MyStartActivityTest.count;
import static com.renberio.symago.MyStartActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ffcam board's flight screen: nothing opens it, so it is started directly after the splash made its camera. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class FfcamScreenTest {
    private ActivityController<NewlibStartActivity> ctl;
    private NewlibStartActivity screen;

    @Before
    public void open() throws Exception {
        // The instance is created here; the return value is not used.
        LogicGuest.getInstance();
        AirSld.gravitymode = false;
        // link is static and lives across tests, so it is set true before each test and again in
        // close.
        Ipcameral.link = true;
        TestWifi.join("FPV_16", "172.16.10.100");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        ctl = Robolectric.buildActivity(NewlibStartActivity.class).setup();
        screen = ctl.get();
    }

    @After
    public void close() {
        // connectAndVideo destroys the screen itself; destroying it twice is skipped.
        if (!screen.isDestroyed()) ctl.pause().stop().destroy();
        Ipcameral.link = true;
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private void connected() throws Exception {
        MySurfaceView video = screen.findViewById(R.id.sView);
        // Waits until the video view is visible and holds a decoded frame.
        until(() -> video.getVisibility() == View.VISIBLE && video.getFrame() != null);
    }

    @Test
    public void connectAndVideo() throws Exception {
        // Setup has taken the control right: SetLogicPrivilege(0, ip) sets this state to 1, and
        // destroying the screen gives it back to 0.
        assertEquals(1, Ipcameral.getLogicPrivilegeState());
        connected();
        assertEquals(640, ((MySurfaceView) screen.findViewById(R.id.sView)).getFrame().getWidth());
        ctl.pause().stop().destroy();
        assertEquals(0, Ipcameral.getLogicPrivilegeState());
        assertFalse(CameraManagel.connect_status);
    }

    @Test
    public void controlPacketReachesSendCtrlData() throws Exception {
        // The first packet with byte 1 at 0x80 shows sending has begun; speedbtn then sets bit
        // 0x80 of byte 5.
        until(() -> Ipcameral.ctrlData != null && Ipcameral.ctrlData[1] == (byte) 0x80);
        click(R.id.speedbtn);
        until(() -> (Ipcameral.ctrlData[5] & 0x80) != 0);
        click(R.id.hide);
        click(R.id.hide);
        // The first 100 ms lets a packet already under way be counted; after two taps on hide,
        // ctrlCount must then stay still for 200 ms.
        Thread.sleep(100);
        int sent = Ipcameral.ctrlCount;
        Thread.sleep(200);
        assertEquals(sent, Ipcameral.ctrlCount);
    }

    @Test
    public void photo() throws Exception {
        connected();
        click(R.id.take_photo);
        assertEquals("snapshot", ShadowToast.getTextOfLatestToast());
        until(() -> count(FileManageSys.get_snapshot_path(), ".jpg") == 1);
    }

    @Test
    public void recordStopsTenSecondsAfterTheLinkIsLost() throws Exception {
        connected();
        click(R.id.record);
        TextView time = screen.findViewById(R.id.record_time);
        String dir = FileManageSys.get_record_path();
        // Recording is under way once the timer reads 00:01 and one JPEG is in the record folder.
        until(() -> "00:01".contentEquals(time.getText()) && count(dir, ".jpg") == 1);
        loseLinkUntilHidden(time);
        assertEquals(View.GONE, time.getVisibility());
        assertFalse(WelcomeActivity.newcamera.record_status());
        File mp4 = new File(dir).listFiles((d, n) -> n.endsWith(".mp4"))[0];
        assertTrue(mp4.length() > 0);
        int sent = Ipcameral.ctrlCount;
        // Two more packets ensure one was built after the automatic stop; byte 6 then holds
        // exactly 0x10.
        until(() -> Ipcameral.ctrlCount > sent + 1);
        assertEquals("record bit after the automatic stop", 0x10, Ipcameral.ctrlData[6] & 0xff);

        Ipcameral.link = true;
        // Restoring link lets the board reconnect before the second recording.
        until(() -> CameraManagel.connect_status);
        click(R.id.record);
        assertTrue("the first tap records again", WelcomeActivity.newcamera.record_status());
        assertEquals(View.VISIBLE, time.getVisibility());
        loseLinkUntilHidden(time);
        assertFalse("a second loss stops the recording too", WelcomeActivity.newcamera.record_status());
    }

    /** Drops the link and idles until the record time hides (the stop ten seconds later), at most 20 s. */
    private void loseLinkUntilHidden(View time) throws InterruptedException {
        Ipcameral.link = false;
        for (int i = 0; i < 2000 && time.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void recordAgainAfterLeavingTheScreen() throws Exception {
        connected();
        click(R.id.record);
        // Leaving and returning to the screen stops the recording, so the next tap must start it
        // rather than stop it.
        ctl.pause().stop().restart().resume();
        assertFalse(WelcomeActivity.newcamera.record_status());
        int sent = Ipcameral.ctrlCount;
        until(() -> Ipcameral.ctrlCount > sent + 1);
        assertEquals("record bit after leaving", 0, Ipcameral.ctrlData[6] & 0x80);
        click(R.id.record);
        assertTrue("the first tap after returning records", WelcomeActivity.newcamera.record_status());
    }

    @Test
    public void filesAndTrackButtons() {
        click(R.id.files);
        // phonebtn after files opens FilesActivity with weathersdcard false.
        click(R.id.phonebtn);
        assertEquals(FilesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(FilesActivity.weathersdcard);
        click(R.id.track);
        Intent track = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrackActivity.class.getName(), track.getComponent().getClassName());
    }
}
