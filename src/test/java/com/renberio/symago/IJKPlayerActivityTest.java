package com.renberio.symago;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renberio.symatrack.DrawingWithBezier;
import com.zenvevan.view.MySurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Timer;
import java.util.TimerTask;

import drone.DroneStandIn;
import tv.danmaku.ijk.media.widget.IjkVideoView;

import static com.renberio.symago.NewlibStartActivityTest.HOST;
import static com.renberio.symago.NewlibStartActivityTest.files;
import static com.renberio.symago.NewlibStartActivityTest.size;
import static com.renberio.symago.NewlibStartActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The RTSP flight screen (AppCompat), on the board's 192.168.199.x network. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class IJKPlayerActivityTest {
    /**
     * Kept so that tearDown takes this same activity through pause, stop and destroy.
     */
    private ActivityController<IJKPlayerActivity> screen;
    private IJKPlayerActivity a;

    @Before
    public void setUp() throws Exception {
        System.setProperty("board.host", HOST);
        DroneStandIn.start(HOST, "1", new File("target/no-sd"));
        TestWifi.join("FPV_drone", "192.168.199.3");
        // Created only for what its setup does; the tests never touch it again.
        Robolectric.buildActivity(MainActivity.class).setup();
        // LastRtcpRrData is static, so a packet left from an earlier test would satisfy the wait
        // in opensFliesAndReadsIds.
        IjkVideoView.LastRtcpRrData = null;
        screen = Robolectric.buildActivity(IJKPlayerActivity.class).setup();
        a = screen.get();
        IjkVideoView video = a.findViewById(R.id.video_view);
        // The surface view is the video view's first child, and it holds a frame only once decoded
        // video has arrived.
        waitFor(() -> ((MySurfaceView) video.getChildAt(0)).getFrame() != null);
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        DroneStandIn.stop();
    }

    @Test
    public void opensFliesAndReadsIds() throws Exception {
        // The first IjkVideoView log line ends with the URL that was opened: HOST, port 6060, path
        // logic_02.
        assertTrue(ShadowLog.getLogsForTag("IjkVideoView").get(0).msg.endsWith("rtsp://" + HOST + ":6060/logic_02"));
        TextView version = a.findViewById(R.id.textddd);
        waitFor(() -> "固件版本：24.3.12".contentEquals(version.getText()));

        a.findViewById(R.id.speedbtn).performClick();
        a.findViewById(R.id.onekeystart_landing).performClick();
        // After the speed and one-key buttons, waits for a payload whose byte 8 is 0x08; byte 5
        // must then have its top bit set.
        waitFor(() -> IjkVideoView.LastRtcpRrData != null && IjkVideoView.LastRtcpRrData[8] == 0x08);
        byte[] p = IjkVideoView.LastRtcpRrData;
        assertEquals(0x80, p[5] & 0x80);
        // Byte 9 is a checksum: the XOR of bytes 0 to 8 plus 0x55, cut to a byte, so an XOR of
        // 0x10 gives 0x65.
        int x = 0;
        for (int i = 0; i < 9; i++) x ^= p[i];
        assertEquals((byte) (x + 0x55), p[9]);
    }

    /** Board ids (IC type 7, board 1) from the drone ask for 720p recordings and thumbnails. */
    @Test
    public void photoAndVideo() throws Exception {
        // The first photo is taken before the board ids arrive: it yields one jpg, a toast and a
        // path handed to the media scanner.
        a.findViewById(R.id.take_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File[] jpg = files(FileManageSys.get_snapshot_path(), ".jpg");
        assertEquals(1, jpg.length);
        assertEquals("Save successfully ...", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(jpg[0].getPath()));

        TextView clock = a.findViewById(R.id.record_time);
        // icType reaching 7 shows the ids have been read, and photos taken after that are 1280
        // pixels wide.
        waitFor(() -> (int) ReflectionHelpers.getField(a, "icType") == 7);
        a.findViewById(R.id.take_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File[] two = files(FileManageSys.get_snapshot_path(), ".jpg");
        // Picks whichever of the two files is not the first photo, since listing order is not
        // fixed.
        assertEquals(1280, size(two[two[0].equals(jpg[0]) ? 1 : 0]).outWidth);
        a.findViewById(R.id.record).performClick();
        waitFor(() -> "00:01".contentEquals(clock.getText()));
        a.findViewById(R.id.record).performClick();
        File[] mp4 = files(FileManageSys.get_record_path(), ".mp4");
        // The recording's path reaches the media scanner only some time after the stop tap, so the
        // test waits for it.
        waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(mp4[0].getPath()));
        assertEquals(0x67, Files.readAllBytes(mp4[0].toPath())[4]);
        // A .jpg thumbnail with the recording's name sits beside the mp4 and is also 1280 wide.
        assertEquals(1280, size(new File(mp4[0].getPath().replace(".mp4", ".jpg"))).outWidth);
        assertEquals(View.GONE, clock.getVisibility());

        // The player stops a recording at one hour; the next recording's clock replaces its clock.
        a.findViewById(R.id.record).performClick();
        waitFor(() -> (boolean) ReflectionHelpers.getField(a, "recording"));
        // With min and sec at 59, the next tick of the clock reaches the hour cap, which clears
        // recording.
        ReflectionHelpers.setField(a, "min", 59);
        ReflectionHelpers.setField(a, "sec", 59);
        waitFor(() -> !(boolean) ReflectionHelpers.getField(a, "recording"));
        // The old Timer must have been cancelled when the next recording started, because
        // scheduling on a cancelled java.util.Timer throws IllegalStateException.
        Timer old = ReflectionHelpers.getField(a, "recordTimer");
        a.findViewById(R.id.record).performClick();
        assertThrows(IllegalStateException.class, () -> old.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void trackPanel() throws Exception {
        a.findViewById(R.id.track).performClick();
        DrawingWithBezier track = a.findViewById(R.id.track_view);
        assertEquals(View.VISIBLE, track.getVisibility());
        ImageView speed = a.findViewById(R.id.tramid);
        // Three taps on add leave the speed drawable at level 2 and Translate_Time at 9.2; three
        // taps on subtract bring them back to level 0 and 4.6.
        for (int i = 0; i < 3; i++) a.findViewById(R.id.traadd).performClick();
        assertEquals(2, speed.getDrawable().getLevel());
        assertEquals(9.2, DrawingWithBezier.Translate_Time, 1e-9);
        for (int i = 0; i < 3; i++) a.findViewById(R.id.trasub).performClick();
        assertEquals(0, speed.getDrawable().getLevel());
        assertEquals(4.6, DrawingWithBezier.Translate_Time, 1e-9);

        // The back button hides the track panel again.
        a.findViewById(R.id.trackback).performClick();
        assertEquals(View.GONE, track.getVisibility());
    }
}
