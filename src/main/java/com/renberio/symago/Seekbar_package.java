package com.renberio.symago;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * One trim bar. initView picks the trim it sets: 1 elevator (shown upright, at the screen's right
 * edge), 2 aileron, 3 rudder. Trims run from 1 to 31 with 16 in the middle; the send loops flip
 * them with getSeekbarValue before they go into bytes 5 to 7.
 */
public class Seekbar_package extends FrameLayout {

	public static int elev = 16;
	public static int rudd = 16;
	public static int aile = 16;

	/** Size of the bar before any rotation: as wide as a stick pad, 8% of the screen high. */
	public int seekbarwidth;
	public int seekbarheight;
	private SeekBar seekbar;
	private int type;

	public Seekbar_package(Context context, AttributeSet attrs) {
		super(context, attrs);
		seekbarwidth = MainActivity.height / 2;
		seekbarheight = (int) (MainActivity.height * 0.08);
		seekbar = new SeekBar(context);
		seekbar.setMax(30);
		addView(seekbar, new LayoutParams(seekbarwidth, seekbarheight));
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				setValue(progress + 1);
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
	}

	public void initView(int type) {
		this.type = type;
		// The elevator bar stands upright: rotated about its centre, up raises the trim.
		setRotation(type == 1 ? 270 : 0);
		seekbar.setProgress(getValue() - 1);
	}

	/** Puts this bar's trim back to the middle. */
	public void refresh() {
		setValue(16);
		seekbar.setProgress(15);
	}

	private int getValue() {
		return type == 1 ? elev : type == 2 ? aile : rudd;
	}

	private void setValue(int value) {
		if (type == 1)
			elev = value;
		else if (type == 2)
			aile = value;
		else if (type == 3)
			rudd = value;
	}
}
