/*
 * Drives FilesActivity as a user reaches it. filesButton builds the board's flight screen after
 * TestWifi.join, taps FILES then PHONE or SD, and hands the started intent to each test. The tests
 * then fill phone folders or a card folder with files and read either the two counts the screen
 * shows or the toast it raises. setUp fixes the screen size and points camera.host at DRONE;
 * tearDown stops DroneStandIn, LogicWiFi play and the sdfull flag, so none of them carries into
 * the next test. The static helpers put, idle, await and box are reused by GalleryTest.
 */
package com.renberio.symago;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renberio.symasdcard.ScanSDcard;
import com.sun.net.httpserver.HttpServer;
import com.zenvevan.lgwifilib.FirmwareUpdateManager;
import com.zenvevan.lgwifilib.LogicGuest;
import com.zenvevan.lgwifilib.LogicWiFi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The files screen opened from a flight screen's FILES button: phone counts, drone SD counts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class FilesTest {
    /**
     * A loopback address, so the servers these tests bind to it run on this machine.
     */
    static final String DRONE = "127.0.0.7";

    @Before
    public void setUp() {
        // MainActivity's static width and height are set to a 1280 x 720 screen before any
        // activity is built.
        MainActivity.width = 1280;
        MainActivity.height = 720;
        System.setProperty("camera.host", DRONE);
    }

    @After
    public void tearDown() {
        DroneStandIn.stop();
        LogicWiFi.getInstance().StopPlay();
        System.clearProperty("drone.sdfull");
    }

    /** Writes a file of n bytes (each byte its index), making the folder. */
    static File put(String dir, String name, int n) throws Exception {
        new File(dir).mkdirs();
        byte[] b = new byte[n];
        // (byte) i keeps only the low 8 bits, so byte 200 is stored as -56 and the pattern repeats
        // every 256 bytes.
        for (int i = 0; i < n; i++) b[i] = (byte) i;
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b);
        }
        return f;
    }

    /** Opens the board's flight screen, taps FILES then PHONE or SD; returns the intent it starts. */
    static Intent filesButton(int board, boolean sd) throws Exception {
        WelcomeActivity.mWifiID = board;
        Activity fly;
        if (board == 3) {
            TestWifi.join("FPV_cam", "192.168.1.100");
            WelcomeActivity.camera = new CameraManage();
            fly = Robolectric.buildActivity(OldlibStartActivity.class).setup().get();
        } else {
            LogicGuest.getInstance();
            TestWifi.join("FPV_lg", "172.16.10.100");
            fly = Robolectric.buildActivity(NewlibStartActivity.class).setup().get();
        }
        // Idling runs the flight screen's posted startup work before the taps.
        idle();
        fly.findViewById(R.id.files).performClick();
        fly.findViewById(sd ? R.id.sdbtn : R.id.phonebtn).performClick();
        // Robolectric records the started activity instead of launching it, so the intent is taken
        // from the shadow and checked to target FilesActivity.
        Intent next = shadowOf(fly).getNextStartedActivity();
        assertEquals(FilesActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (at most 5 s). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms give the 5 s limit; each round also idles the main looper, so
        // callbacks posted from background threads get to run.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Checked once more after the loop, so a condition that never held fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    static String counts(Activity files) {
        // The layout's root is the first child of android.R.id.content; its children 2 and 3 are
        // the two count texts, joined as "photos/videos".
        ViewGroup root = (ViewGroup) ((ViewGroup) files.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) root.getChildAt(2)).getText().toString().trim() + "/"
                + ((TextView) root.getChildAt(3)).getText().toString().trim();
    }

    /**
     * Child 0 of the root is the photo box and child 1 the video box, as the tests tap them.
     */
    static View box(Activity files, int i) {
        return ((ViewGroup) ((ViewGroup) files.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i);
    }

    @Test
    public void phoneCountsPairVideosWithCovers() throws Exception {
        Intent intent = filesButton(3, false);
        String photos = FileManageSys.get_snapshot_path(), videos = FileManageSys.get_record_path();
        put(photos, "a.jpg", 10);
        put(photos, "b.png", 10);
        put(photos, "notes.txt", 10);
        put(videos, "v1.mp4", 10);
        put(videos, "v1.jpg", 10);
        put(videos, "v2.avi", 10);
        put(videos, "v2.jpg", 10);
        put(videos, "lone.mp4", 10);
        put(videos, "cover-only.jpg", 10);
        Activity files = Robolectric.buildActivity(FilesActivity.class, intent).setup().get();
        // Photos: a.jpg and b.png count, notes.txt does not, giving 2. Videos: v1.mp4 and v2.avi
        // each have a .jpg of the same name and count, while lone.mp4 without a cover and
        // cover-only.jpg without a video do not, giving 2.
        assertEquals("2/2", counts(files));
    }

    /** Board 3: LookSdStatus asks the drone; each outcome (a failed list too) shows its toast or the counts. */
    @Test
    public void droneCardOnCameraBoard() throws Exception {
        Intent intent = filesButton(3, true);
        // The card folder sits next to the phone's photo folder and is handed to
        // DroneStandIn.start.
        File card = new File(FileManageSys.get_snapshot_path(), "../card");
        DroneStandIn.start(DRONE, "1", card);

        // Each sdToast call builds a new FilesActivity and returns the toast it shows: first with
        // no card folder, then with an empty photo folder, then with drone.sdfull set.
        assertEquals("please insert sdcard !", sdToast(intent));      // no card (folder missing)
        new File(card, "photo").mkdirs();
        assertEquals("there is no file !", sdToast(intent));
        System.setProperty("drone.sdfull", "true");
        assertEquals("Network request error !", sdToast(intent));
        System.clearProperty("drone.sdfull");
        put(card + "/photo", "p1.jpg", 2000);
        put(card + "/photo", "p2.jpg", 2000);
        put(card + "/video", "v1.avi", 3000);
        put(card + "/video", "v1.jpg", 2000);
        Activity files = Robolectric.buildActivity(FilesActivity.class, intent).setup().get();
        // Two photos and one video with its cover give "2/1"; await polls because the counts
        // arrive only after the request to DRONE completes.
        await(() -> counts(files).equals("2/1"));
        box(files, 0).performClick();
        Intent scan = shadowOf(files).getNextStartedActivity();
        assertEquals(ScanSDcard.class.getName(), scan.getComponent().getClassName());
        // Tapping box 0 opens ScanSDcard on photos.
        assertTrue(scan.getBooleanExtra("scan_photo", false));

        DroneStandIn.stop();                                          // the photo list comes, the video list fails
        HttpServer half = HttpServer.create(new InetSocketAddress(DRONE, 80), 0);
        half.createContext("/search_snapshot.cgi", ex -> {
            // 12 is the byte length of the JSON body, so the header matches what is written.
            ex.sendResponseHeaders(200, 12);
            ex.getResponseBody().write("{\"result\":2}".getBytes());
            ex.close();
        });
        half.start();
        try {
            assertEquals("Network request error !", sdToast(intent));
        } finally {
            half.stop(0);
        }

        // A network of another name makes the screen ask for the plane's Wi-Fi.
        TestWifi.join("HomeNet", "192.168.1.100");
        assertEquals("please connect wifi of the plane", sdToast(intent));
    }

    private static String sdToast(Intent intent) throws Exception {
        // Clearing earlier toasts makes the await below wait for this activity's own toast.
        ShadowToast.reset();
        Robolectric.buildActivity(FilesActivity.class, intent).setup();
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Board 1: the LogicWiFi board's card counts; a tap opens its SD browser. */
    @Test
    public void droneCardOnLogicWiFiBoard() throws Exception {
        File card = new File(FileManageSys.get_snapshot_path(), "../lgcard");
        // logicwifi.sdcard is set before filesButton builds the screen, pointing the board at a
        // folder on the phone.
        System.setProperty("logicwifi.sdcard", card.getPath());
        put(card.getPath(), "P1.jpg", 100);
        put(card.getPath(), "R1.mp4", 100);
        put(card.getPath(), "R2.mp4", 100);
        Intent intent = filesButton(1, true);
        Activity files = Robolectric.buildActivity(FilesActivity.class, intent).setup().get();
        // One .jpg and two .mp4 files give "1/2".
        await(() -> counts(files).equals("1/2"));
        box(files, 1).performClick();
        Intent sd = shadowOf(files).getNextStartedActivity();
        assertEquals(NewLibSdCardActivity.class.getName(), sd.getComponent().getClassName());
        // A tap on box 1, the videos, passes photTag false.
        assertEquals(false, sd.getBooleanExtra("photTag", true));
    }

    /** The board's firmware socket (port 9999) ends when the board hangs up, and after one try at a name that doesn't resolve. */
    @Test
    public void firmwareSocketEndsOnHangUpAndUnknownHost() throws Exception {
        // The test plays the board: it binds the firmware port on DRONE, accepts
        // FirmwareUpdateManager's connection, writes a greeting and hangs up by closing the
        // socket.
        try (ServerSocket board = new ServerSocket()) {
            board.bind(new InetSocketAddress(DRONE, DroneStandIn.FIRMWARE_PORT));
            FirmwareUpdateManager hangUp = new FirmwareUpdateManager(RuntimeEnvironment.getApplication(), DRONE);
            try (Socket s = board.accept()) {
                s.getOutputStream().write("LGWiFi".getBytes());
            }
            // socketThread is a private field read by reflection; join waits up to 2 s for it to
            // end after the hang-up.
            Thread socket = ReflectionHelpers.getField(hangUp, "socketThread");
            socket.join(2000);
            // isAlive is read before closeUpDate, so the assertion reflects the hang-up alone and
            // not the shutdown.
            boolean reading = socket.isAlive();
            hangUp.closeUpDate();
            assertFalse("still reading after the hang-up", reading);
        }
        // Clearing the log drops the first connection's lines, so the count below covers only the
        // second.
        ShadowLog.reset();
        FirmwareUpdateManager unknown = new FirmwareUpdateManager(RuntimeEnvironment.getApplication(), "no-such-drone.invalid");
        ((Thread) ReflectionHelpers.getField(unknown, "socketThread")).join(5000);
        // A name under .invalid never resolves; exactly one "conn: " line in the SocketThread log
        // means the thread tried once and did not try again.
        assertEquals(1, ShadowLog.getLogsForTag("SocketThread").stream().filter(l -> l.msg.startsWith("conn: ")).count());
    }
}
