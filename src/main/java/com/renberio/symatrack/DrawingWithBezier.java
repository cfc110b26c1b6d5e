package com.renberio.symatrack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renberio.myview.AirSld;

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
	private PathMeasure measure = new PathMeasure();
	private float[] pos = new float[2];
	private float[] tan = new float[2];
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
			ballx = x;
			bally = y;
			break;
		case MotionEvent.ACTION_MOVE:
			path.quadTo(lastx, lasty, (x + lastx) / 2, (y + lasty) / 2);
			break;
		case MotionEvent.ACTION_UP:
			path.lineTo(x, y);
			startAnimer();
			break;
		}
		lastx = x;
		lasty = y;
		invalidate();
		return true;
	}

	private void startAnimer() {
		measure.setPath(path, false);
		starttime = SystemClock.uptimeMillis();
		handler.post(mover);
	}

	// Moves the ball to where it is after the time so far, every 40 ms until the end of the path.
	private Runnable mover = new Runnable() {
		@Override
		public void run() {
			float done = (SystemClock.uptimeMillis() - starttime) / (float) (Translate_Time * 1000);
			measure.getPosTan(Math.min(done, 1) * measure.getLength(), pos, tan);
			ballx = pos[0];
			bally = pos[1];
			invalidate();
			if (done >= 1) {
				endAnimer();
			} else {
				// tan is the unit heading; screen y grows downwards.
				AirSld.elev = Math.round(128 - 127 * tan[1]);
				AirSld.aile = Math.round(128 + 127 * tan[0]);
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
