package com.zenvevan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The flight screens' video view: shows the newest frame scaled to the view. Frames may be handed
 * over from any thread.
 */
public class MySurfaceView extends SurfaceView {
	private volatile Bitmap frame;
	private final Rect dst = new Rect();

	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The frame is drawn in onDraw, which a SurfaceView skips unless told otherwise.
		setWillNotDraw(false);
	}

	public void showFrame(Bitmap bitmap) {
		frame = bitmap;
		postInvalidate();
	}

	/** The frame shown last, or null. */
	public Bitmap getFrame() {
		return frame;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap b = frame;
		if (b != null) {
			dst.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(b, null, dst, null);
		}
	}
}
