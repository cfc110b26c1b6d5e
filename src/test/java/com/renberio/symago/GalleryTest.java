package com.renberio.symago;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renberio.adapter.LocalScanAdapter;
import com.renberio.bean.ScanImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.renberio.symago.FilesTest.await;
import static com.renberio.symago.FilesTest.box;
import static com.renberio.symago.FilesTest.idle;
import static com.renberio.symago.FilesTest.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The phone's gallery: the grid, the photo pagers and the video player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class GalleryTest {
    String photos, videos;

    @Before
    public void setUp() {
        MainActivity.width = 1280;
        MainActivity.height = 720;
        photos = FileManageSys.get_snapshot_path();
        videos = FileManageSys.get_record_path();
    }

    /** A real JPEG, modified age seconds ago (the screens list newest first). */
    static File jpeg(String dir, String name, int age) throws Exception {
        new File(dir).mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        f.setLastModified(System.currentTimeMillis() - age * 1000L);
        return f;
    }

    /** FilesActivity (phone), tap on the photo or video box: the grid screen. */
    Activity grid(boolean photo) {
        FilesActivity.weathersdcard = false;
        Activity files = Robolectric.buildActivity(FilesActivity.class, new Intent()).setup().get();
        box(files, photo ? 0 : 1).performClick();
        Intent next = shadowOf(files).getNextStartedActivity();
        assertEquals(LocalScanImageActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LocalScanImageActivity.class, next).setup().get();
    }

    static void tapItem(Activity a, int position) {
        GridView g = a.findViewById(R.id.photo_files_grid_view);
        g.performItemClick(g.getChildAt(position), position, position);
    }

    @Test
    public void gridOpensPagerAndPlayer() throws Exception {
        jpeg(photos, "p1.jpg", 30);
        jpeg(photos, "p2.jpg", 20);
        Activity a = grid(true);
        GridView g = a.findViewById(R.id.photo_files_grid_view);
        assertEquals(2, g.getAdapter().getCount());
        assertEquals(photos + "p2.jpg", g.getAdapter().getItem(0));
        tapItem(a, 1);
        Intent pager = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagesPagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("image_index", -1));
        assertEquals(photos + "p1.jpg", pager.getStringExtra("filename"));

        jpeg(videos, "v1.jpg", 10);
        put(videos, "v1.mp4", 10);
        Activity v = grid(false);
        tapItem(v, 0);
        Intent player = shadowOf(v).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(videos + "v1.mp4", player.getStringExtra("video path"));
    }

    static void dialogButton(int which) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.getButton(which).performClick();
        idle();
    }

    /** Select mode marks files; DELETE asks, then removes them from disk and grid, a video with its cover. */
    @Test
    public void deleteRules() throws Exception {
        File p1 = jpeg(photos, "p1.jpg", 30), p2 = jpeg(photos, "p2.jpg", 20);
        Activity a = grid(true);
        GridView g = a.findViewById(R.id.photo_files_grid_view);
        a.findViewById(R.id.delete).performClick();                 // outside select mode: nothing
        assertEquals(null, ShadowAlertDialog.getLatestDialog());
        a.findViewById(R.id.select).performClick();
        a.findViewById(R.id.delete).performClick();                 // nothing selected
        assertEquals("Select Photo", ShadowToast.getTextOfLatestToast());
        tapItem(a, 0);
        tapItem(a, 1);
        tapItem(a, 0);                                              // p2 unmarked again
        a.findViewById(R.id.delete).performClick();
        dialogButton(DialogInterface.BUTTON_NEGATIVE);              // cancel
        assertTrue(p1.exists());
        a.findViewById(R.id.delete).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(p1.exists());
        assertTrue(p2.exists());
        assertEquals(1, g.getAdapter().getCount());

        File c1 = jpeg(videos, "v1.jpg", 10), v1 = put(videos, "v1.mp4", 10);
        File c2 = jpeg(videos, "v2.jpg", 20), v2 = put(videos, "v2.avi", 10);
        Activity v = grid(false);
        v.findViewById(R.id.select).performClick();
        tapItem(v, 0);
        tapItem(v, 1);
        v.findViewById(R.id.delete).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(v1.exists() || c1.exists() || v2.exists() || c2.exists());

        grid(false);
        assertEquals("No Video", ShadowToast.getTextOfLatestToast());
        p2.delete();
        grid(true);
        assertEquals("No Photo", ShadowToast.getTextOfLatestToast());
    }
}
