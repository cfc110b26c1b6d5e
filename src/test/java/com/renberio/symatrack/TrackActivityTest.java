/*
 * Drives the track screen with synthetic finger strokes and lets time pass with idleFor. It then
 * checks where the ball is drawn, read back from a shadow canvas, and the stick values in AirSld's
 * static fields or the last packet in wifination.lastCmd. DrawingWithBezier.Translate_Time is
 * static, so each test sets the ball's travel time before drawing. One test reaches the screen
 * through the flight screen and returns to it; the other builds it alone.
 */
package com.renberio.symatrack;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import drone.DroneStandIn;

import com.joyhonest.wifination.wifination;
import com.renberio.myview.AirSld;
import com.renberio.symago.MyStartActivity;
import com.renberio.symago.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import static com.renberio.symago.MyStartActivityTest.idleFor;
import static com.renberio.symago.MyStartActivityTest.openFlightScreen;
import static com.renberio.symago.MyStartActivityTest.shown;
import static com.renberio.symago.MyStartActivityTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Track flight: a path drawn with a finger, a ball along it, the sticks (and packets) after the ball. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class TrackActivityTest {
    /** A finger from (x0, y0) to (x1, y1) in four moves. */
    private static void draw(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            // Six events share one down and event time: DOWN at i = 0, MOVE for 1 to 4, UP at 5,
            // each a fifth further; from y 300 to 100 that is 300, 260, 220, 180, 140, 100.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
    }

    /** Where the view draws its ball now: {x, y}. */
    private static float[] ball(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas.CirclePaintHistoryEvent c = shadowOf(canvas).getDrawnCircle(0);
        return new float[]{c.centerX, c.centerY};
    }

    @Test
    public void drawnPathFliesTheDroneFromTheFlightScreen() throws Exception {
        ActivityController<MyStartActivity> flight = openFlightScreen();
        flight.get().findViewById(R.id.hide).performClick();
        flight.get().findViewById(R.id.track).performClick();
        // The captured intent is passed on to buildActivity, so the track screen starts with
        // whatever the flight screen put in it.
        Intent intent = shadowOf(flight.get()).getNextStartedActivity();
        assertEquals(TrackActivity.class.getName(), intent.getComponent().getClassName());
        flight.pause().stop();
        TrackActivity track = Robolectric.buildActivity(TrackActivity.class, intent).setup().get();
        View view = track.findViewById(R.id.track_view);
        DrawingWithBezier.Translate_Time = 4.6;
        // Up the screen: forward.
        draw(view, 100, 300, 100, 100);
        // 2300 ms is half of 4.6 s, so the ball is halfway from y 300 to 100, near 200; the
        // tolerance of 1 allows 201.
        idleFor(2300);
        assertArrayEquals(new float[]{100, 201}, ball(view), 1);
        assertEquals(127, wifination.lastCmd[1]);
        // lastCmd holds signed bytes: 128 and 0x80 are stored as -128, so the expected values need
        // the byte cast.
        assertEquals((byte) 128, wifination.lastCmd[3]);
        idleFor(2400);
        // 2300 + 2400 = 4700 ms is past 4.6 s, so the ball rests exactly at the end of the stroke.
        assertArrayEquals(new float[]{100, 100}, ball(view), 0);
        assertEquals((byte) 0x80, wifination.lastCmd[1]);
        track.findViewById(R.id.trackback).performClick();
        assertTrue(track.isFinishing());
        // Back on the flight screen, its video plays again.
        ImageView video = flight.get().findViewById(R.id.otherview);
        Bitmap before = shown(video);
        flight.restart().resume();
        // until compares references: it waits for a different Bitmap object, a newly shown frame.
        until(() -> shown(video) != before);
        flight.pause().stop().destroy();
        DroneStandIn.stop();
    }

    @Test
    public void sticksAlongAStraightPath() throws Exception {
        ActivityController<TrackActivity> ctl = Robolectric.buildActivity(TrackActivity.class).setup();
        View view = ctl.get().findViewById(R.id.track_view);
        DrawingWithBezier.Translate_Time = 2.3;
        // Down and to the right at 45 degrees: back and right alike.
        draw(view, 100, 50, 300, 250);
        for (int t = 400; t <= 2000; t += 400) {
            idleFor(400);
            assertEquals(38, AirSld.elev);
            assertEquals(218, AirSld.aile);
        }
        // Translate_Time is 2.3 s: the ball is at the end.
        idleFor(400);
        assertEquals(128, AirSld.elev);
        assertEquals(128, AirSld.aile);
        // Leaving the track mid-way stops the ball and recentres the sticks.
        draw(view, 100, 250, 300, 250);
        idleFor(400);
        assertEquals(255, AirSld.aile);
        ctl.pause();
        // Pausing recentres at once, and further idling leaves it there since the ball has
        // stopped.
        assertEquals(128, AirSld.aile);
        idleFor(400);
        assertEquals(128, AirSld.aile);
    }
}
