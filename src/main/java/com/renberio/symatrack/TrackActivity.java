package com.renberio.symatrack;

import android.os.Bundle;
import android.view.View;

import com.renberio.symago.BaseActivity;
import com.renberio.symago.R;

/**
 * Track flight over the whole screen, opened from a flight screen's track button. The flight
 * screen underneath keeps sending its control packets, and those carry the stick values the ball
 * sets. Back returns to it.
 */
public class TrackActivity extends BaseActivity {
	private DrawingWithBezier trackView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track);
		trackView = (DrawingWithBezier) findViewById(R.id.track_view);
		DrawingWithBezier.initballp();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.trackback:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the track stops the ball and recentres the direction stick.
		trackView.endAnimer();
	}
}
