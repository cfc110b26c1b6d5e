/*
 * Shared by the device stand-ins in stubs/ (CamLib, LogicWiFi, lgXxhView, IjkVideoView, wifination,
 * Ipcameral): the drone's camera, and droneAnswers, the link check of CamLib, wifination and
 * IjkVideoView.
 * A frame is a generated 640x480 picture in packed RGB (3 bytes a pixel, rows top to bottom).
 * As a thread it makes one every 100 ms and hands it to onFrame on the main thread; a frame
 * made while the last one is still waiting there is dropped.
 */
package standin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public abstract class StandInFrames extends Thread {
    public static final int W = 640, H = 480;
    /** The newest frame: what a photo is taken of. */
    public volatile byte[] last;
    private volatile boolean running = true, pending;

    /** Called on the main thread with each frame. */
    protected abstract void onFrame(byte[] rgb);

    @Override
    public void run() {
        for (int n = 0; running; n++) {
            byte[] rgb = picture(n);
            last = rgb;
            if (!pending) {
                pending = true;
                post(() -> {
                    pending = false;
                    if (running) onFrame(rgb);
                });
            }
            try {
                sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void finish() {
        running = false;
    }

    /** Whether the drone stand-in (drone.DroneStandIn) answers at host: a TCP connect to its port 80. */
    public static boolean droneAnswers(String host) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(host, 80), 500);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Red grows to the right, green downwards, and a blue bar moves right by 8 pixels a frame. */
    public static byte[] picture(int n) {
        byte[] p = new byte[W * H * 3];
        for (int y = 0, i = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                p[i++] = (byte) (x * 255 / W);
                p[i++] = (byte) (y * 255 / H);
                p[i++] = (byte) (((x - n * 8) & 127) < 24 ? 255 : 0);
            }
        }
        return p;
    }

    public static Bitmap toBitmap(byte[] rgb, int w, int h) {
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            px[i] = 0xFF000000 | (rgb[3 * i] & 0xFF) << 16 | (rgb[3 * i + 1] & 0xFF) << 8 | (rgb[3 * i + 2] & 0xFF);
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    /** The frame as JPEG bytes. */
    public static byte[] jpeg(byte[] rgb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        toBitmap(rgb, W, H).compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /** Writes the frame as a JPEG, scaled to outW x outH unless those are 0. */
    public static boolean writeJpeg(byte[] rgb, int w, int h, int outW, int outH, String path) {
        Bitmap b = toBitmap(rgb, w, h);
        if (outW > 0 && outH > 0) b = Bitmap.createScaledBitmap(b, outW, outH, true);
        try (FileOutputStream out = new FileOutputStream(path)) {
            return b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
