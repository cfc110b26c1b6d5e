package com.renberio.symatrack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renberio.myview.AirSld;

import java.util.ArrayList;
import java.util.List;

/**
 * Track flight: a finger draws a path, smoothed with quadratic Bezier curves through the
 * midpoints of the touch points. When the finger lifts, a ball travels the path in Translate_Time
 * seconds and the direction stick (AirSld.elev and aile) follows the ball's heading: up on the
 * screen is forward (elev above 128), right is right (aile above 128). Both go back to 128 when the
 * ball stops.
 */
public class DrawingWithBezier extends View {
	// Seconds the ball takes along the path; set by the speed buttons.
	public static double Translate_Time = 4.6;
	// The ball's centre; negative while there is no ball.
	private static float ballx = -1, bally = -1;

	private Path path = new Path();
	private float lastx, lasty;
	// The smoothed path as points along it: {x, y, length of the path up to here}.
	private List<float[]> points = new ArrayList<float[]>();
	private long starttime;
	private Handler handler = new Handler();
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DrawingWithBezier(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(6);
		linePaint.setColor(0xFF1E88E5);
		ballPaint.setColor(0xFFF4511E);
	}

	/** Takes the ball off the track. */
	public static void initballp() {
		ballx = -1;
		bally = -1;
	}

	/** Stops the ball and recentres the direction stick. */
	public void endAnimer() {
		handler.removeCallbacks(mover);
		AirSld.elev = 128;
		AirSld.aile = 128;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			endAnimer();
			path.reset();
			path.moveTo(x, y);
			points.clear();
			add(x, y);
			ballx = x;
			bally = y;
			break;
		case MotionEvent.ACTION_MOVE:
			path.quadTo(lastx, lasty, (x + lastx) / 2, (y + lasty) / 2);
			float[] p = points.get(points.size() - 1);
			for (int i = 1; i <= 8; i++) {
				float t = i / 8f, u = 1 - t;
				add(u * u * p[0] + 2 * u * t * lastx + t * t * (x + lastx) / 2, u * u * p[1] + 2 * u * t * lasty + t * t * (y + lasty) / 2);
			}
			break;
		case MotionEvent.ACTION_UP:
			path.lineTo(x, y);
			add(x, y);
			if (points.size() > 1) {
				startAnimer();
			}
			break;
		}
		lastx = x;
		lasty = y;
		invalidate();
		return true;
	}

	// Adds a point unless the finger has not moved.
	private void add(float x, float y) {
		float len = 0;
		if (!points.isEmpty()) {
			float[] p = points.get(points.size() - 1);
			len = (float) Math.hypot(x - p[0], y - p[1]);
			if (len == 0) {
				return;
			}
			len += p[2];
		}
		points.add(new float[]{x, y, len});
	}

	private void startAnimer() {
		starttime = SystemClock.uptimeMillis();
		handler.post(mover);
	}

	// Moves the ball to where it is after the time so far, every 40 ms until the end of the path.
	private Runnable mover = new Runnable() {
		@Override
		public void run() {
			float done = (SystemClock.uptimeMillis() - starttime) / (float) (Translate_Time * 1000);
			float[] end = points.get(points.size() - 1);
			float at = Math.min(done, 1) * end[2];
			int i = 1;
			while (points.get(i)[2] < at) {
				i++;
			}
			float[] a = points.get(i - 1), b = points.get(i);
			float seg = b[2] - a[2];
			ballx = a[0] + (b[0] - a[0]) * (at - a[2]) / seg;
			bally = a[1] + (b[1] - a[1]) * (at - a[2]) / seg;
			invalidate();
			if (done >= 1) {
				endAnimer();
			} else {
				// The heading is the unit vector along the segment; screen y grows downwards.
				AirSld.elev = Math.round(128 - 127 * (b[1] - a[1]) / seg);
				AirSld.aile = Math.round(128 + 127 * (b[0] - a[0]) / seg);
				handler.postDelayed(this, 40);
			}
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, linePaint);
		if (ballx >= 0) {
			canvas.drawCircle(ballx, bally, 20, ballPaint);
		}
	}
}
