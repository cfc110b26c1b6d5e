/*
 * Turns accelerometer tilt into stick positions and channel values for two on-screen AirSld
 * controls. The constructor picks the two controls from whichever start screen matches the Wi-Fi
 * id, and startGravity registers for game-rate readings. Each reading goes through accY and accX,
 * which set the shared x, y, forword_back and left_right fields, and refreshUi then writes those
 * to the controls and to AirSld's static channels. endGravity stops readings and recentres
 * everything.
 */
package com.renberio.myview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

import com.renberio.symago.NewlibStartActivity;
import com.renberio.symago.OldlibStartActivity;
import com.renberio.symago.WelcomeActivity;

public class Accelerate implements SensorEventListener{
	private SensorManager mSensorManager;
	private Sensor asensor;
	private boolean endacc;
	private int MAX_ANGLE;
	/**
	 * Centre coordinate of the stick; x and y range from 0 to twice this value.
	 */
	private float middle;
	private int left_right;
	private int forword_back;
	private float x,y;
	private AirSld show1,show2;
	private int wifiId = WelcomeActivity.mWifiID;
	public Accelerate(Context context) {
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		asensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		if (asensor == null) {
			Toast.makeText(context, "No sensor, can not control!",
					Toast.LENGTH_LONG).show();
		}
		if (wifiId == 1 ||wifiId == 4 ) {
			  show1 = NewlibStartActivity.show1;
				show2 = NewlibStartActivity.show2;
		}else if(wifiId == 3){
			show1 = OldlibStartActivity.show1;
			show2 = OldlibStartActivity.show2;
	}
		MAX_ANGLE = 7;
		left_right = 128;
		forword_back = 128;
		// Derived from the first control's size and radius, so both controls are assumed to share
		// that geometry.
		middle = (show1.airsize - show1.radius) / 2.0F;
	}

	public void startGravity() {
		endacc = false;
		mSensorManager.registerListener(this, asensor,
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void endGravity() {
		// Set before unregistering so a reading delivered late is ignored rather than moving the
		// stick off centre again.
		endacc = true;
		mSensorManager.unregisterListener(this);
		refreshUi(middle, middle, 128, 128);
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;

		int sensorType = event.sensor.getType();
		switch (sensorType) {
		case Sensor.TYPE_ACCELEROMETER:
			if(!endacc){
			// values[0] drives the forward/back axis (y) and values[1] drives left/right (x).
			float fba = values[0];
			float lra = values[1];
			accY(fba);
			accX(lra);
			  //values[0]:x轴，values[1]：y轴，values[2]：z轴  
            refreshUi(x,y,forword_back, left_right);
            }
			break;
		}
	}

	/**
	 * elev always takes fb; lr goes to aile on a control in mode 1 or to rudd on one in mode 3,
	 * and every such control gets the same x and y.
	 */
	private void refreshUi(float x,float y,int fb, int lr) {
		AirSld.elev = fb;
		
		if (show1.mode == 1) {
			AirSld.aile= lr;
			show1.currentX = x;
			show1.currentY = y;
			show1.postInvalidate();
		} else if (show1.mode == 3) {
			AirSld.rudd = lr;
			show1.currentX = x;
			show1.currentY = y;
			show1.postInvalidate();
		}
		
		if (show2.mode == 1) {
			AirSld.aile = lr;
			show2.currentX = x;
			show2.currentY = y;
			show2.postInvalidate();
		} else if (show2.mode == 3) {
			 
			AirSld.rudd = lr;
			show2.currentX = x;
			show2.currentY = y;
			show2.postInvalidate();
		}
		
		
	}

	/**
	 * Readings between -1 and 1 are a dead zone at centre 128, and beyond ±MAX_ANGLE the value
	 * saturates. With MAX_ANGLE 7, fba 4 gives y = 1.5·middle and forword_back = 128 - 64 = 64,
	 * while fba -4 gives y = 0.5·middle and 191, so the value falls as y grows.
	 */
	private void accY(float fba) {
		if (fba < -MAX_ANGLE) {
			y = 0;
			forword_back = 255;

		} else if (fba <= -1 && fba >= -MAX_ANGLE) {
			y = middle * (MAX_ANGLE + fba) / (MAX_ANGLE - 1);
			forword_back = (int) (127 * (fba + 1) / (1 - MAX_ANGLE) + 128);

		} else if (-1 < fba && fba < 1) {
			y = middle;
			forword_back = 128;

		} else if (fba >= 1 && fba <= MAX_ANGLE) {
			y = middle * (fba - 1) / (MAX_ANGLE - 1) + middle;
			forword_back = (int) ((128 * (1 - fba) / (MAX_ANGLE - 1)) + (128));

		} else if (fba > MAX_ANGLE) {
			y = 2 * middle;
			forword_back = 0;
		}
	}

	/**
	 * Same bands as accY, but the value rises with the stick: lra 4 gives x = 1.5·middle and
	 * left_right 191, lra -4 gives 0.5·middle and 64, and at ±1 both formulas meet the centre and
	 * 128.
	 */
	private void accX(float lra) {
		if (lra < -MAX_ANGLE) {
			x = 0;
			left_right = 0;

		} else if (lra <= -1 && lra >= -MAX_ANGLE) {
			x = middle * (MAX_ANGLE + lra) / (MAX_ANGLE - 1);
			left_right = (int) (((128 * (MAX_ANGLE + lra)) / (MAX_ANGLE - 1))
					);

		} else if (-1 < lra && lra < 1) {
			x = middle;
			left_right = 128;

		} else if (lra >= 1 && lra <= MAX_ANGLE) {
			x = middle * (lra - 1) / (MAX_ANGLE - 1) + middle;
			left_right = (int) (((127 * (lra - 1) / (MAX_ANGLE - 1)) + 128));

		} else if (lra > MAX_ANGLE) {
			x = 2 * middle;
			left_right = 255;
		}
	}

}
