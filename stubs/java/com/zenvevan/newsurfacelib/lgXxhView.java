/*
 * Stand-in for lgXxhView, the LogicWiFi library's video view (vendor library no registry serves).
 * doFrame shows a frame (packed RGB, as the LogicWiFi and IjkVideoView stand-ins make them) through
 * MySurfaceView and, while startHwEncoder's encoder runs, hands it to the lgHwEncoder stand-in.
 */
package com.zenvevan.newsurfacelib;

import android.content.Context;
import android.util.AttributeSet;

import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.view.MySurfaceView;

import standin.StandInFrames;

public class lgXxhView extends MySurfaceView {
    private volatile lgHwEncoder encoder;

    public lgXxhView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void doFrame(LogicWiFi.lgFrameInFo info, byte[] frame) {
        showFrame(StandInFrames.toBitmap(frame, info.Width, info.Height));
        lgHwEncoder e = encoder;
        if (e != null) e.encode(frame);
    }

    public void startHwEncoder(int width, int height, lgHwEncoder.lgHwEncoderInterface callback) {
        encoder = new lgHwEncoder(width, height, callback);
    }

    public void stopHwEncoder() {
        lgHwEncoder e = encoder;
        encoder = null;
        if (e != null) e.stop();
    }
}
