/*
 * Checks the drone SD card browsers and their downloads. For the camera board, scan() opens
 * FilesActivity, waits for its counts and taps the photo or video box to reach ScanSDcard, whose
 * grid entries download on tap; for the LogicWiFi board, FilesActivity leads to
 * NewLibSdCardActivity. Files are put under card, which DroneStandIn serves, and copies in the SD
 * album folders are compared byte for byte with them. Helpers come from FilesTest; tearDown stops
 * DroneStandIn and LogicWiFi playback.
 */
package com.renberio.symago;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renberio.symasdcard.ScanSDcard;
import com.renberio.symasdcard.SdPhotoInfo;
import com.zenvevan.lgwifilib.LogicWiFi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import drone.DroneStandIn;

import static com.renberio.symago.FilesTest.DRONE;
import static com.renberio.symago.FilesTest.await;
import static com.renberio.symago.FilesTest.box;
import static com.renberio.symago.FilesTest.counts;
import static com.renberio.symago.FilesTest.put;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drone's SD card browsers and their downloads into the SD album folders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class SdCardTest {
    /**
     * A card folder beside the snapshot folder; put writes the photo, video and lg files into it.
     */
    File card;

    @Before
    public void setUp() throws Exception {
        MainActivity.width = 1280;
        MainActivity.height = 720;
        System.setProperty("camera.host", DRONE);
        card = new File(FileManageSys.get_snapshot_path(), "../card");
    }

    @After
    public void tearDown() {
        DroneStandIn.stop();
        LogicWiFi.getInstance().StopPlay();
    }

    /** Camera board: FilesActivity asks the drone, a tap on the photo or video box opens ScanSDcard. */
    Activity scan(boolean photos) throws Exception {
        WelcomeActivity.mWifiID = 3;
        FilesActivity.weathersdcard = true;
        TestWifi.join("FPV_cam", "192.168.1.100");
        Activity files = Robolectric.buildActivity(FilesActivity.class, new Intent()).setup().get();
        // counts reads "/" until the drone's answer arrives.
        await(() -> !counts(files).equals("/"));
        // Box 0 opens the photo list, box 1 the video list.
        box(files, photos ? 0 : 1).performClick();
        Intent next = shadowOf(files).getNextStartedActivity();
        assertEquals(ScanSDcard.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ScanSDcard.class, next).setup().get();
    }

    static String tapAndWait(Activity a, int position) throws Exception {
        AdapterView<?> grid = a.findViewById(R.id.sd_grid);
        // Reset first so the awaited toast belongs to this tap.
        ShadowToast.reset();
        grid.performItemClick(grid.getChildAt(position), position, position);
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static String label(Activity a, int position) {
        AdapterView<?> grid = a.findViewById(R.id.sd_grid);
        // The second child of a row is its text label, which reads "name  downloaded" after a
        // download.
        return ((TextView) ((LinearLayout) grid.getChildAt(position)).getChildAt(1)).getText().toString();
    }

    static void same(File expected, File got) throws Exception {
        assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(got.toPath()));
    }

    @Test
    public void cameraCardDownloads() throws Exception {
        // p1 is 3000 bytes and p2 200000; v1.avi comes with the cover v1.jpg.
        put(card + "/photo", "p1.jpg", 3000);
        File p2 = put(card + "/photo", "p2.jpg", 200000);
        File v1 = put(card + "/video", "v1.avi", 300000), c1 = put(card + "/video", "v1.jpg", 2500);
        DroneStandIn.start(DRONE, "1", card);
        Activity a = scan(true);
        // The photo grid lists only the two photos.
        assertEquals(2, ((AdapterView<?>) a.findViewById(R.id.sd_grid)).getCount());
        assertEquals("p1.jpg", label(a, 0));
        assertEquals("Download finished", tapAndWait(a, 1));
        same(p2, new File(FileManageSys.get_sdsnapshot_path(), "p2.jpg"));
        assertEquals("p2.jpg  downloaded", label(a, 1));

        Activity v = scan(false);
        assertEquals("v1.avi", label(v, 0));
        assertEquals("Download finished", tapAndWait(v, 0));
        same(v1, new File(FileManageSys.get_sdrecord_path(), "v1.avi"));
        // Downloading a video also copies its cover into the record album.
        same(c1, new File(FileManageSys.get_sdrecord_path(), "v1.jpg"));
    }

    /** DownloadThread: a body under 1 KiB fails (a video's cover goes too); a name with a folder part is refused; a broken link fails. */
    @Test
    public void downloadRules() throws Exception {
        put(card + "/photo", "small.jpg", 500);
        // small.jpg and v2.avi are under 1024 bytes; v2.jpg is 2000 bytes yet must not be kept.
        put(card + "/video", "v2.avi", 700);
        put(card + "/video", "v2.jpg", 2000);
        DroneStandIn.start(DRONE, "1", card);
        Activity a = scan(true);
        assertEquals("Download failed", tapAndWait(a, 0));
        assertFalse(new File(FileManageSys.get_sdsnapshot_path(), "small.jpg").exists());
        Activity v = scan(false);
        assertEquals("Download failed", tapAndWait(v, 0));
        assertFalse(new File(FileManageSys.get_sdrecord_path(), "v2.jpg").exists());

        put(card + "/photo", "big.jpg", 5000);
        // The list is replaced with one entry named ../big.jpg and the screen is built directly
        // with scan_photo, bypassing FilesActivity.
        MyApplication.minfoPhoto = new Gson().fromJson(
                "{\"result\":1,\"list\":[{\"name\":\"../big.jpg\",\"path\":\"/photo/big.jpg\"}]}", SdPhotoInfo.class);
        Activity evil = Robolectric.buildActivity(ScanSDcard.class, new Intent().putExtra("scan_photo", true)).setup().get();
        assertEquals("Download failed", tapAndWait(evil, 0));
        // Looks for a file one level above the album folder.
        assertFalse(new File(FileManageSys.get_sdsnapshot_path(), "../big.jpg").exists());

        DroneStandIn.stop();
        // The earlier photo screen, tapped again after DroneStandIn has stopped.
        assertEquals("The drone does not answer", tapAndWait(a, 0));

        // The link breaks off after 2000 of 5000 bytes: the file fails and its progress timer stops.
        ServerSocket cut = new ServerSocket(80, 5, InetAddress.getByName(DRONE));
        new Thread(() -> {
            while (!cut.isClosed()) try (Socket s = cut.accept()) {
                s.getInputStream().read(new byte[4096]);
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n\r\n".getBytes());
                s.getOutputStream().write(new byte[2000]);
                Thread.sleep(500);
                s.setSoLinger(true, 0);
            } catch (Exception e) { }
        }).start();
        // java.util.Timer names its threads Timer-N, so a new Timer- thread still alive 300 ms
        // after the failure means a progress timer kept running.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        try {
            assertEquals("The drone does not answer", tapAndWait(a, 0));
        } finally {
            cut.close();
        }
        Thread.sleep(300);
        for (Thread t : Thread.getAllStackTraces().keySet())
            assertFalse(t.getName(), t.getName().startsWith("Timer-") && !before.contains(t));
    }

    /** LogicWiFi board: NewLibSdCardActivity lists the card and copies a file with progress. */
    @Test
    public void logicWiFiCardDownload() throws Exception {
        File lg = new File(card, "lg");
        // logicwifi.sdcard points the board's card at card/lg.
        System.setProperty("logicwifi.sdcard", lg.getPath());
        // P1 is large enough to produce progress texts; P2 and R1 are 100 bytes each.
        put(lg.getPath(), "P1.jpg", 200000);
        put(lg.getPath(), "P2.jpg", 100);
        put(lg.getPath(), "R1.mp4", 100);
        Intent files = FilesTest.filesButton(1, true);
        Activity f = Robolectric.buildActivity(FilesActivity.class, files).setup().get();
        box(f, 0).performClick();
        Activity a = Robolectric.buildActivity(NewLibSdCardActivity.class, shadowOf(f).getNextStartedActivity()).setup().get();
        AdapterView<?> list = a.findViewById(R.id.sd_list);
        // The list loads in the background and must end up with two entries, P1.jpg first.
        await(() -> list.getCount() == 2);
        assertEquals("P1.jpg", list.getItemAtPosition(0));
        // Collects every text sd_state takes, through the watcher added below, since only
        // intermediate texts show progress.
        List<String> shown = new ArrayList<>();
        ((TextView) a.findViewById(R.id.sd_state)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int st, int c, int af) { }
            public void onTextChanged(CharSequence s, int st, int b, int c) { }
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        ShadowToast.reset();
        list.performItemClick(list.getChildAt(0), 0, 0);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("P1.jpg downloaded", ShadowToast.getTextOfLatestToast());
        // "P1.jpg  32%" must have appeared among the progress texts.
        assertTrue(shown.toString(), shown.contains("P1.jpg  32%"));
        same(new File(lg, "P1.jpg"), new File(FileManageSys.get_sdsnapshot_path(), "P1.jpg"));
    }
}
