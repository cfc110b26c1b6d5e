/*
 * Stand-in for lgHwEncoder, the phone's hardware H.264 encoder behind lgXxhView (vendor library no
 * registry serves). No codec runs on the JVM: it reports fixed SPS/PPS for its size before the first
 * frame, then one NAL unit per frame (a key frame every 30th) whose payload is the frame's bytes,
 * deflated; pts is in microseconds.
 */
package com.zenvevan.newsurfacelib;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

public class lgHwEncoder {
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, 0x00, 0x1E};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
    private final int width, height;
    private final lgHwEncoderInterface callback;
    private int count;

    public lgHwEncoder(int width, int height, lgHwEncoderInterface callback) {
        this.width = width;
        this.height = height;
        this.callback = callback;
    }

    public void encode(byte[] frame) {
        if (count == 0) callback.lgHwEncoderSpsPps(SPS, PPS, width, height);
        int key = count++ % 30 == 0 ? 1 : 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0, 0, 0, 1, (byte) (key == 1 ? 0x65 : 0x41)}, 0, 5);
        Deflater deflater = new Deflater();
        deflater.setInput(frame);
        deflater.finish();
        byte[] buf = new byte[64 * 1024];
        while (!deflater.finished()) out.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        callback.lgHwEncoderH264(out.toByteArray(), System.nanoTime() / 1000, key);
    }

    public void stop() {
        callback.lgHwEncoderStop();
    }

    public interface lgHwEncoderInterface {
        void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int width, int height);

        void lgHwEncoderH264(byte[] h264, long pts, int keyFrame);

        void lgHwEncoderStop();
    }
}
