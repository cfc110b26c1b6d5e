package com.renberio.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renberio.symago.MainActivity;

/**
 * One flight stick: a square pad of side airsize with a round thumb of diameter radius. currentX
 * and currentY are the thumb's top-left corner, from 0 to airsize - radius, centred at
 * (airsize - radius) / 2. The thumb sets two of the shared channel values (0..255, centre 128) by
 * mode: 1 elev and aile, 2 thro and rudd, 3 elev and rudd, 4 thro and aile (vertical axis first).
 * Up gives more than 128, right gives more than 128. Letting go brings the thumb back to centre.
 */
public class AirSld extends View {

	public static int thro = 128;
	public static int elev = 128;
	public static int rudd = 128;
	public static int aile = 128;
	/** Tilt control: the accelerometer (Accelerate) drives the pad in mode 1 or 3. */
	public static boolean gravitymode = false;

	public int mode;
	public int airsize;
	public int radius;
	public float currentX, currentY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AirSld(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The screens lay the pad out as a square of MainActivity.height / 2.
		airsize = MainActivity.height / 2;
		radius = airsize / 6;
		currentX = currentY = (airsize - radius) / 2f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		airsize = Math.min(w, h);
		radius = airsize / 6;
		currentX = currentY = (airsize - radius) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float c = airsize / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.argb(160, 255, 255, 255));
		canvas.drawCircle(c, c, c - 2, paint);
		canvas.drawLine(c, radius / 2f, c, airsize - radius / 2f, paint);
		canvas.drawLine(radius / 2f, c, airsize - radius / 2f, c, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(200, 255, 255, 255));
		canvas.drawCircle(currentX + radius / 2f, currentY + radius / 2f, radius / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In tilt control the accelerometer owns the pad in mode 1 or 3.
		if (gravitymode && (mode == 1 || mode == 3))
			return false;
		float middle = (airsize - radius) / 2f;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			currentX = Math.max(0, Math.min(2 * middle, event.getX() - radius / 2f));
			currentY = Math.max(0, Math.min(2 * middle, event.getY() - radius / 2f));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			currentX = currentY = middle;
			break;
		default:
			return true;
		}
		setValues(middle);
		invalidate();
		return true;
	}

	/** Releases the stick: the thumb goes back to centre and its channels to 128. */
	public void exitSld() {
		float middle = (airsize - radius) / 2f;
		currentX = currentY = middle;
		setValues(middle);
		postInvalidate();
	}

	private void setValues(float middle) {
		// Same scale as Accelerate: 0 at the left (bottom) edge, 128 at centre, 255 at the right
		// (top) edge.
		int h = (int) (currentX <= middle ? 128 * currentX / middle : 128 + 127 * (currentX - middle) / middle);
		int v = (int) (currentY <= middle ? 255 - 127 * currentY / middle : 128 - 128 * (currentY - middle) / middle);
		if (middle <= 0)
			h = v = 128;
		if (mode == 1 || mode == 3)
			elev = v;
		else if (mode == 2 || mode == 4)
			thro = v;
		if (mode == 1 || mode == 4)
			aile = h;
		else if (mode == 2 || mode == 3)
			rudd = h;
	}
}
