/*
 * Walks the phone gallery the way a user reaches it: grid opens FilesActivity with weathersdcard
 * false and taps the photo or video box to reach LocalScanImageActivity, whose items lead on to
 * ImagesPagerActivity or PlayerActivity. Test files are written straight into the FileManageSys
 * photo and record folders; jpeg writes a real decodable image and backdates its modified time, so
 * the order the screens list files in is known. Taps go through performItemClick, dialog buttons
 * or hand-built touch events, and the main looper is idled after each so posted work runs before
 * the asserts. The helpers put, box, await and idle come from FilesTest.
 */
package com.renberio.symago;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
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
import java.util.Arrays;

import static java.util.concurrent.TimeUnit.SECONDS;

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
    /**
     * Folder paths, read again before each test in setUp.
     */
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
        // age * 1000L keeps the multiplication in long; p1 at 30 s and p2 at 20 s put p2 first in
        // a newest-first list.
        f.setLastModified(System.currentTimeMillis() - age * 1000L);
        return f;
    }

    /** FilesActivity (phone), tap on the photo or video box: the grid screen. */
    Activity grid(boolean photo) {
        // weathersdcard is static; it is set to false on every call, whatever an earlier test
        // left, so FilesActivity shows the phone's files.
        FilesActivity.weathersdcard = false;
        Activity files = Robolectric.buildActivity(FilesActivity.class, new Intent()).setup().get();
        // Box 0 leads to the photos, box 1 to the videos.
        box(files, photo ? 0 : 1).performClick();
        Intent next = shadowOf(files).getNextStartedActivity();
        assertEquals(LocalScanImageActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LocalScanImageActivity.class, next).setup().get();
    }

    static void tapItem(Activity a, int position) {
        GridView g = a.findViewById(R.id.photo_files_grid_view);
        // performItemClick takes the child view at the position; the position is also passed as
        // the item id.
        g.performItemClick(g.getChildAt(position), position, position);
    }

    static void dialogButton(int which) {
        // The latest dialog is the one the last DELETE opened.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.getButton(which).performClick();
        // Idling lets the click's work and any posted grid update finish before the asserts.
        idle();
    }

    /** Select mode marks files; DELETE asks, then removes them from disk and grid, a video with its cover. */
    @Test
    public void deleteRules() throws Exception {
        // p2 is 10 s newer, so it is item 0 and p1 is item 1; after taps on 0, 1 and 0 only p1
        // stays marked.
        File p1 = jpeg(photos, "p1.jpg", 30), p2 = jpeg(photos, "p2.jpg", 20);
        Activity a = grid(true);
        GridView g = a.findViewById(R.id.photo_files_grid_view);
        assertEquals(2, g.getAdapter().getCount());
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
        // The grid drops the deleted item without being reopened: 2 items become 1.
        assertEquals(1, g.getAdapter().getCount());

        // Each video has a cover of the same name; selecting both items and confirming must remove
        // every .mp4 together with its .jpg.
        File c1 = jpeg(videos, "v1.jpg", 10), v1 = put(videos, "v1.mp4", 10);
        File c2 = jpeg(videos, "v2.jpg", 20), v2 = put(videos, "v2.mp4", 10);
        Activity v = grid(false);
        v.findViewById(R.id.select).performClick();
        tapItem(v, 0);
        tapItem(v, 1);
        v.findViewById(R.id.delete).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(v1.exists() || c1.exists() || v2.exists() || c2.exists());

        grid(false);
        assertEquals("No Video", ShadowToast.getTextOfLatestToast());
        // p2 is deleted by hand, so the photo folder is empty too before the last grid opens.
        p2.delete();
        grid(true);
        assertEquals("No Photo", ShadowToast.getTextOfLatestToast());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** From the grid: pages with "n/total" and the name; DELETE asks Yes/No and removes the shown photo. */
    @Test
    public void photoPager() throws Exception {
        // Ages 30, 20 and 10 s list the photos as p3, p2, p1; tapping item 1 opens the pager on
        // p2, shown as "2/3".
        File p1 = jpeg(photos, "p1.jpg", 30), p2 = jpeg(photos, "p2.jpg", 20), p3 = jpeg(photos, "p3.jpg", 10);
        Activity g = grid(true);
        tapItem(g, 1);
        Intent i = shadowOf(g).getNextStartedActivity();
        assertEquals(ImagesPagerActivity.class.getName(), i.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(ImagesPagerActivity.class, i).setup().get();
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", text(a, R.id.mindicator));
        assertEquals("p2.jpg", text(a, R.id.mtitleTv));
        // Page 2 is the oldest, p1, shown as "3/3".
        pager.setCurrentItem(2);
        idle();
        assertEquals("3/3", text(a, R.id.mindicator));
        assertEquals("p1.jpg", text(a, R.id.mtitleTv));

        a.findViewById(R.id.hackdelete).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);              // "No"
        assertTrue(p1.exists());
        a.findViewById(R.id.hackdelete).performClick();
        dialogButton(DialogInterface.BUTTON_NEGATIVE);              // "Yes"
        assertFalse(p1.exists());
        // After the last page is deleted the adapter holds 2 pages and the indicator shows the
        // page now current as "2/2".
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("2/2", text(a, R.id.mindicator));
        assertTrue(p2.exists() && p3.exists());

        // Back on page 0, p3, so the bar toggle is tested on the photo in view.
        pager.setCurrentItem(0);
        idle();
        tapHidesAndShowsBars(a, page(pager));

        // The media index knows the photo, as after the scan that follows a snapshot; SHARE sends its entry.
        ContentResolver media = a.getContentResolver();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "p3.jpg");
        // The row gets its display name on insert and p3's absolute path by update; SHARE on p3
        // must then send this row's Uri.
        Uri entry = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        row.clear();
        row.put(MediaStore.Images.Media.DATA, p3.getAbsolutePath());
        media.update(entry, row, null, null);
        a.findViewById(R.id.systemshared).performClick();
        // The started intent is a chooser; the send intent itself is its EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(entry), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        a.findViewById(R.id.hackdelete).performClick();
        dialogButton(DialogInterface.BUTTON_NEGATIVE);              // "Yes" on the first page
        assertFalse(p3.exists());
        // With p3 gone, p2 is the only page left, page 1 of 1.
        assertEquals("1/1", text(a, R.id.mindicator));
        assertEquals("p2.jpg", text(a, R.id.mtitleTv));
    }

    /** A tap on the photo hides the title and bottom bars; the next tap shows them again. */
    static void tapHidesAndShowsBars(Activity a, View photo) {
        View top = a.findViewById(R.id.hackytitle), bottom = a.findViewById(R.id.hackybottom);
        tap(photo);
        // Each tap is followed by a 1 s idle, so delayed handling of the tap runs before the
        // visibility is read.
        idleMainLooper(1, SECONDS);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        tap(photo);
        idleMainLooper(1, SECONDS);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    /** The pager's page now in view. */
    static View page(ViewPager pager) {
        // The page in view is the child whose left edge equals the pager's scroll offset, and its
        // photoview is what the tap goes to; null when no child lines up.
        for (int k = 0; k < pager.getChildCount(); k++)
            if (pager.getChildAt(k).getLeft() == pager.getScrollX())
                return pager.getChildAt(k).findViewById(R.id.photoview);
        return null;
    }

    /** Opens the player from the video grid (gone: a file removed meanwhile) and lets the window create its surface. */
    Activity player(File gone) {
        Activity v = grid(false);
        // The file is deleted after the grid is built, so the grid still lists it and the player
        // is handed a path that no longer exists.
        if (gone != null) gone.delete();
        tapItem(v, 0);
        Intent i = shadowOf(v).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), i.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(PlayerActivity.class, i).setup().get();
        SurfaceView sur = a.findViewById(R.id.sur);
        // The holder from getFakeSurfaceHolder does not create a surface on its own; calling each
        // surfaceCreated callback lets the player attach to it as it would on a device.
        for (SurfaceHolder.Callback c : shadowOf(sur).getFakeSurfaceHolder().getCallbacks())
            c.surfaceCreated(sur.getHolder());
        return a;
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        // DOWN and UP at the view's centre, 50 ms apart, make one tap; both carry the DOWN time t
        // as their downTime.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void player() throws Exception {
        jpeg(videos, "v1.jpg", 10);
        File video = put(videos, "v1.mp4", 10);
        // The shadow player treats v1.mp4 as a 75000 ms clip, shown as 01:15, with a preparation
        // delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(75000, 0));
        Activity a = player(null);
        assertEquals("01:15", text(a, R.id.reviewtotal_time));
        idleMainLooper(30, SECONDS);
        await(() -> text(a, R.id.reviewplay_time).equals("00:30"));
        SeekBar bar = a.findViewById(R.id.reviewseekbar);
        // After 30 s of looper time, 30000 of 75000 ms is 40 %, so the bar, out of 100, reads 40.
        assertEquals(40, bar.getProgress());

        a.findViewById(R.id.reviewplay_btn).performClick();        // pause
        // Ten more seconds while paused must leave 00:30; the sleep and idle let any background
        // update land first.
        idleMainLooper(10, SECONDS);
        Thread.sleep(300);
        idle();
        assertEquals("00:30", text(a, R.id.reviewplay_time));
        a.findViewById(R.id.reviewplay_btn).performClick();        // play

        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(80);
        // Letting go of the bar seeks: 80 % of 75000 ms is 60000 ms, read back as 01:00.
        drag.onStopTrackingTouch(bar);
        await(() -> text(a, R.id.reviewplay_time).equals("01:00"));

        View top = a.findViewById(R.id.reviewvideo_top_layout);
        tap(a.findViewById(R.id.activity_player));                  // hide
        idleMainLooper(1, SECONDS);
        assertEquals(View.GONE, top.getVisibility());
        tap(a.findViewById(R.id.activity_player));                  // show; hides again after 3 s
        idleMainLooper(1, SECONDS);
        assertEquals(View.VISIBLE, top.getVisibility());
        // With no further tap, three more seconds hide the top bar again.
        idleMainLooper(3, SECONDS);
        assertEquals(View.GONE, top.getVisibility());

        // Deleting v1.mp4 after the grid lists it sends the player a path that no longer exists.
        player(video);
        assertEquals("path invalide !", ShadowToast.getTextOfLatestToast());
    }

    /** Started directly: pages over LocalScanAdapter.picList; a photo tap hides/shows the bars; SHARE sends the file, an .mp4 as a video. */
    @Test
    public void pagerOverScanList() throws Exception {
        LocalScanAdapter list = new LocalScanAdapter(RuntimeEnvironment.getApplication());
        // Three photos with ages of 1, 2 and 3 s are added in the order s1, s2, s3, so index 1 is
        // s2 and index 2 is s3.
        for (int i = 1; i <= 3; i++)
            list.addPhoto(new ScanImage(jpeg(photos, "s" + i + ".jpg", i).getPath(), null));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity2.class)
                .putExtra("image_index", 1).putExtra("filename", photos + "s2.jpg").putExtra("modechose", false);
        Activity a = Robolectric.buildActivity(ImagePagerActivity2.class, i).setup().get();
        HackyViewPager pager = a.findViewById(R.id.pager);
        assertEquals("2/3", text(a, R.id.mindicator));
        assertEquals("s2.jpg", text(a, R.id.mtitleTv));
        pager.setCurrentItem(2);
        idle();
        assertEquals("3/3", text(a, R.id.mindicator));
        assertEquals("s3.jpg", text(a, R.id.mtitleTv));

        tapHidesAndShowsBars(a, page(pager));

        a.findViewById(R.id.systemshared).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // A file Uri of the page in view, s3, is sent.
        assertEquals(Uri.fromFile(new File(photos + "s3.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        ImagePagerActivity2.shareMsg(a, null, null, null, put(videos, "clip.mp4", 10).getPath());
        send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
    }
}
