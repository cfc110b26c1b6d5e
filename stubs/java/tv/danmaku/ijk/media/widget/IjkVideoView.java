/*
 * Stand-in for IjkVideoView (an ijkplayer fork's video widget with RTSP extras; no registry serves
 * it). It never reads the stream: start() "opens" the path given (logs it, tag IjkVideoView);
 * when the drone stand-in answers at the path's host (standin.StandInFrames.droneAnswers) it
 * reports prepared, then shows a generated 640x480 frame every 100 ms in a child view and, once
 * setOutputVideo(true), hands it (packed RGB, format 0) to OnReceivedFrameListener. Listeners are
 * called on the main thread.
 * sendRtcpRrData keeps the last packet in the static LastRtcpRrData; takePicture writes
 * <folder>/<name>.jpg; startRecordVideo/stopRecordVideo write <folder>/<name>.mp4 through the
 * lgHwEncoder stand-in. When nothing answers, it reports OnErrorListener.onError and shows nothing.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.zenvevan.newsurfacelib.lgHwEncoder;
import com.zenvevan.view.MySurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;

import standin.StandInFrames;

public class IjkVideoView extends FrameLayout {
    /** The last packet sendRtcpRrData sent (null before the first). */
    public static volatile byte[] LastRtcpRrData;

    private final MySurfaceView renderView;
    private IVideoView.OnPreparedListener preparedListener;
    private IVideoView.OnErrorListener errorListener;
    private IVideoView.OnTookPictureListener tookPictureListener;
    private IVideoView.OnRecordVideoListener recordVideoListener;
    private IVideoView.OnReceivedFrameListener frameListener;
    private String path;
    private volatile boolean outputVideo;
    private StandInFrames source;
    private lgHwEncoder recorder;
    private FileOutputStream recordOut;
    private String recordName;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderView = new MySurfaceView(context, null);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoPath(String path) {
        this.path = path;
    }

    public void start() {
        if (source != null || path == null) return;
        Log.i("IjkVideoView", "open " + path);
        StandInFrames opened = source = new StandInFrames() {
            @Override
            protected void onFrame(byte[] rgb) {
                renderView.showFrame(toBitmap(rgb, W, H));
                if (recorder != null) recorder.encode(rgb);
                if (outputVideo && frameListener != null) frameListener.onReceivedFrame(IjkVideoView.this, rgb, W, H, 0);
            }
        };
        new Thread(() -> {
            boolean link = StandInFrames.droneAnswers(URI.create(path).getHost());
            StandInFrames.post(() -> {
                if (source != opened) return;
                if (link) {
                    opened.start();
                    if (preparedListener != null) preparedListener.onPrepared(this);
                } else {
                    source = null;
                    // what 1: unknown error; extra -1004: I/O error, as the player reports them
                    if (errorListener != null) errorListener.onError(this, 1, -1004);
                }
            });
        }, "IjkVideoView-open").start();
    }

    public void stopPlayback() {
        if (recorder != null) stopRecordVideo();
        if (source != null) source.finish();
        source = null;
        outputVideo = false;
    }

    public void release(boolean clearTargetState) {
        stopPlayback();
    }

    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    /** Background play is never enabled, so there is nothing to move or stop. */
    public void enterBackground() {
    }

    public void stopBackgroundPlay() {
    }

    /** The child view always scales the frame to fill the widget. */
    public void setRender(int render) {
    }

    public void setAspectRatio(int aspectRatio) {
    }

    /** Nothing is decoded or transcoded, so no option applies. */
    public void setOptions(IjkMpOptions options) {
    }

    public void setOutputVideo(boolean output) {
        outputVideo = output;
    }

    public void sendRtcpRrData(byte[] data) {
        if (source != null && source.isAlive()) LastRtcpRrData = Arrays.copyOf(data, data.length);
    }

    /** Writes folder/name.jpg of the current frame at width x height; num pictures asked, one written. */
    public void takePicture(String folder, String name, int width, int height, int num) {
        byte[] rgb = source == null ? null : source.last;
        String file = folder + "/" + name + ".jpg";
        boolean ok = rgb != null && StandInFrames.writeJpeg(rgb, StandInFrames.W, StandInFrames.H, width, height, file);
        StandInFrames.post(() -> {
            if (tookPictureListener != null) tookPictureListener.onTookPicture(this, ok ? 1 : -1, file);
        });
    }

    /** Result to OnRecordVideoListener: 0 started, 1 file finished, -1 failed. */
    public void startRecordVideo(String folder, String name, int width, int height) {
        recordName = new File(folder, name + ".mp4").getPath();
        try {
            recordOut = new FileOutputStream(recordName);
        } catch (IOException e) {
            recordResult(-1);
            return;
        }
        recorder = new lgHwEncoder(width, height, new lgHwEncoder.lgHwEncoderInterface() {
            @Override
            public void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int w, int h) {
                write(sps);
                write(pps);
            }

            @Override
            public void lgHwEncoderH264(byte[] h264, long pts, int keyFrame) {
                write(h264);
            }

            @Override
            public void lgHwEncoderStop() {
                try {
                    recordOut.close();
                    recordResult(1);
                } catch (IOException e) {
                    recordResult(-1);
                }
            }
        });
        recordResult(0);
    }

    private void write(byte[] data) {
        try {
            recordOut.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecordVideo() {
        if (recorder == null) return;
        recorder.stop();
        recorder = null;
    }

    private void recordResult(int result) {
        String name = recordName;
        StandInFrames.post(() -> {
            if (recordVideoListener != null) recordVideoListener.onRecordVideo(this, result, name);
        });
    }

    public void setOnPreparedListener(IVideoView.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnErrorListener(IVideoView.OnErrorListener l) {
        errorListener = l;
    }

    // The stand-in's stream never completes, or carries RTCP SR or data packets.
    public void setOnCompletionListener(IVideoView.OnCompletionListener l) {
    }

    public void setOnReceivedRtcpSrDataListener(IVideoView.OnReceivedRtcpSrDataListener l) {
    }

    public void setOnReceivedDataListener(IVideoView.OnReceivedDataListener l) {
    }

    public void setOnTookPictureListener(IVideoView.OnTookPictureListener l) {
        tookPictureListener = l;
    }

    public void setOnRecordVideoListener(IVideoView.OnRecordVideoListener l) {
        recordVideoListener = l;
    }

    public void setOnReceivedFrameListener(IVideoView.OnReceivedFrameListener l) {
        frameListener = l;
    }

    public interface IVideoView {
        interface OnPreparedListener {
            void onPrepared(IjkVideoView videoView);
        }

        interface OnErrorListener {
            boolean onError(IjkVideoView videoView, int what, int extra);
        }

        interface OnCompletionListener {
            void onCompletion(IjkVideoView videoView);
        }

        interface OnReceivedRtcpSrDataListener {
            void onReceivedRtcpSrData(IjkVideoView videoView, byte[] data);
        }

        interface OnReceivedDataListener {
            void onReceivedData(IjkVideoView videoView, byte[] data);
        }

        interface OnTookPictureListener {
            void onTookPicture(IjkVideoView videoView, int resultCode, String msg);
        }

        interface OnRecordVideoListener {
            void onRecordVideo(IjkVideoView videoView, int resultCode, String msg);
        }

        interface OnReceivedFrameListener {
            void onReceivedFrame(IjkVideoView videoView, byte[] data, int width, int height, int frameFormat);
        }
    }
}
