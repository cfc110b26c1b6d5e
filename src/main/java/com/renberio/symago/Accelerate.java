/*
 * Turns accelerometer tilt into a stick position on two on-screen AirSld views and into 0–255
 * control values. The constructor takes the view pair from the start activity that matches the
 * connection id, and derives the centre position from the first view's size. Between startGravity
 * and endGravity, each sensor event runs accY and then accX, which leave their results in x, y,
 * forword_back and left_right. refreshUi then copies those into the views and AirSld's static
 * channels. endGravity stops the events and snaps everything back to centre.
 */
package com.renberio.symago;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

import com.renberio.myview.AirSld;
import com.zenvevan.ffcamlib.NewlibStartActivity;

/**
 * wifiId   init  static member
 * mSensorManager
 * asensor
 * show1
 * show2
 * MAX_ANGLE
 * left_right
 * forword_back
 * middle
 */
public class Accelerate implements SensorEventListener {
    
    /**
     * Read once, at construction, so a later change to the static id does not switch the views.
     */
    private int wifiId = WelcomeActivity.mWifiID;
    
    private SensorManager mSensorManager;
    private Sensor asensor;
    private AirSld show1;
    private AirSld show2;
    /**
     * Set before unregistering so that any event still delivered afterwards is ignored and cannot
     * move the stick away from centre.
     */
    private boolean endacc;

    private float x, y;
    // judge accX(float lra) , accY(float fba) and refreshui(float x, float y, int fb, int lr) method
    private int MAX_ANGLE;
    private int left_right;
    private int forword_back;
    private float middle;

    public Accelerate(Context context) {
        mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        asensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (asensor == null)
            Toast.makeText(context, "No sensor, can not control!", Toast.LENGTH_LONG).show();
        if (wifiId == 1) {
            show1 = NewlibStartActivity.show1;
            show2 = NewlibStartActivity.show2;
        } else if(wifiId == 3){
            show1 = OldlibStartActivity.show1;
            show2 = OldlibStartActivity.show2;
        } else if (wifiId == 2) {
            show1 = MyStartActivity.show1;
            show2 = MyStartActivity.show2;
        }

        MAX_ANGLE = 7;
        left_right = 128;
        forword_back = 128;
        // Half of the knob's free travel: airsize 200 and radius 40 give middle 80, so x and y
        // span 0 to 160. Precondition: wifiId is 1, 2 or 3, because only those branches set show1.
        middle = (show1.airsize - show1.radius) / 2f;
    }

    /** start motion detection */
    public void startGravity() {
        endacc = false;
        mSensorManager.registerListener(this, asensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /** stop motion detection; recycle */
    public void endGravity() {
        endacc = true;
        mSensorManager.unregisterListener(this);
        // Neutral state: the stick sits at the centre on both axes and both channels are 128.
        refreshUi(middle, middle, 128, 128);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        int sensorType = event.sensor.getType();
        switch(sensorType) {
            case Sensor.TYPE_ACCELEROMETER:
                if (!endacc) {
                    // accY and accX only write fields, so refreshUi must run after both of them.
                    float fba = values[0];
                    float lra = values[1];
                    accY(fba);
                    accX(lra);
                    refreshUi(x, y, forword_back, left_right);    // x, y push move, forword_back, left_right update sharemember, 
                }
                break;
            default:
                break;
        }
    }

    private void refreshUi(float x, float y, int fb, int lr) {
        AirSld.elev = fb;  // update fb value
        
            // Each view passes lr on as the aileron in mode 1 or the rudder in mode 3. A view in
            // any other mode is neither moved nor redrawn. postInvalidate is used because, unlike
            // invalidate, it may be called off the UI thread.
            if (show1.mode == 1) {  //控制副翼
                AirSld.aile = lr;
                show1.currentX = x;
                show1.currentY = y;
                show1.postInvalidate(); //刷新
            } else if (show1.mode == 3) {  // 控制方向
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

    private void accY(float fba) {
        // Up and down 前后重力感应
        if (fba < -MAX_ANGLE) {
            y = 0;
            forword_back = 255;
        }
        else if (fba <= -1 && fba >= -MAX_ANGLE) {
            // fba = -4 gives y = middle / 2, and forword_back = (-3 × 127) / -6 + 128 = 191.5,
            // which is truncated to 191.
            y = ((MAX_ANGLE + fba) * middle) / (MAX_ANGLE - 1);
            forword_back = (int)(((fba + 1) * 127) / (1 - MAX_ANGLE) + 128);
        }
        
        else if (-1 < fba && fba < 1) {
            y = middle;
            forword_back = 128;
        }
        else if (fba >= 1 && fba <= MAX_ANGLE) {
            y = ((fba - 1) * middle) / (MAX_ANGLE - 1) + middle;
            // fba = 4 gives y = 1.5 × middle and forword_back = 64; at 7 it reaches 0. So
            // forword_back falls while y rises.
            forword_back = (int) (((1 - fba) * 128) / (MAX_ANGLE - 1) + 128);
        }
        else if (fba > MAX_ANGLE) {
            y = middle * 2;
            forword_back = 0;
        }
    }

    private void accX(float lra) {
        // Left and right 左右重力感应
        if (lra < -MAX_ANGLE) {
            x = 0;
            left_right = 0;
        }
        else if (lra <= -1 && lra >= -MAX_ANGLE) {
            x = ((MAX_ANGLE + lra) * middle) / (MAX_ANGLE - 1);
            // lra = -4 gives x = middle / 2 and left_right = 64. Unlike forword_back, left_right
            // rises with the reading.
            left_right = (int) (((MAX_ANGLE + lra) * 128) / (MAX_ANGLE - 1));
        }
        else if (-1 < lra && lra < 1) {
            x = middle;
            left_right = 128;
        }
        else if (lra >= 1 && lra <= MAX_ANGLE) {
            x = ((lra - 1) * middle) / (MAX_ANGLE - 1) + middle;
            left_right = (int) (((lra - 1) * 127) / (MAX_ANGLE - 1) + 128);
        }
        else if (lra > MAX_ANGLE) {
            x = middle * 2;
            left_right = 255;
        }
    }
}
