/*
 * Stand-in for LogicWiFi, the LogicWiFi board's library (a vendor SDK no registry serves). It
 * contacts no network; every callback reaches Interface on the main thread.
 * - StartPlay "connects" at once (CallbackConnectState(1)) and hands a generated 640x480 packed-RGB
 *   frame (StreamFormat 0) to CallbackStream every 100 ms. System property logicwifi.linkms: the
 *   link drops (CallbackConnectState(2)) that many ms after StartPlay; 0 or less: it never comes up.
 * - SendCtrlData keeps the last control packet in the static LastCtrlData.
 * - CapturePhoto writes a JPEG of the current frame; StartAppRecord/RecSpsPps/RecH26/StopRecord
 *   write the encoder's stream to the file named.
 * - The SD card is the folder named by system property logicwifi.sdcard (photos .jpg/.png, videos
 *   .mp4/.avi/.mov); BoardID() is system property logicwifi.boardid (default 0).
 */
package com.zenvevan.lgwifilib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import standin.StandInFrames;

public class LogicWiFi {
    /** The last control packet SendCtrlData sent (null before the first). */
    public static volatile byte[] LastCtrlData;
    private static final LogicWiFi instance = new LogicWiFi();

    public LogicWiFiInterface Interface;
    public int ConnetTimeOut, RecvTimeOutMs, DecodeType, ListBufferType, ListCount, AudioPlay, AudioRecType, AudioPushType;
    public boolean EnableSendData, AudioCapture, AutoGetPriv, EableFlyDbugData;

    private StandInFrames source;
    private volatile boolean connected;
    private FileOutputStream rec;
    private volatile long recStart;

    public static LogicWiFi getInstance() {
        return instance;
    }

    public void StartPlay(int type, int param) {
        if (source != null) return;
        long linkMs = Long.getLong("logicwifi.linkms", Long.MAX_VALUE);
        if (linkMs <= 0) {
            StandInFrames.post(() -> Interface.CallbackConnectState(2));
            return;
        }
        long start = System.currentTimeMillis();
        connected = true;
        StandInFrames.post(() -> Interface.CallbackConnectState(1));
        source = new StandInFrames() {
            @Override
            protected void onFrame(byte[] rgb) {
                if (System.currentTimeMillis() - start >= linkMs) {
                    StopPlay();
                    Interface.CallbackConnectState(2);
                } else {
                    Interface.CallbackStream(new lgFrameInFo(W, H), rgb);
                }
            }
        };
        source.start();
    }

    public void StopPlay() {
        if (source != null) source.finish();
        source = null;
        connected = false;
    }

    public int IsConnect() {
        return connected ? 1 : 0;
    }

    public int Protocol() {
        return 3;
    }

    /** Control privilege is taken on connecting when AutoGetPriv is set. */
    public boolean IsCtrlPrivilege() {
        return connected && AutoGetPriv;
    }

    public int BoardID() {
        return Integer.getInteger("logicwifi.boardid", 0);
    }

    /** Version 5.2.5 packed as bits 9-14, 5-8, 0-4. */
    public int BoardVersion() {
        return 0x0A45;
    }

    public void SendCtrlData(byte[] data, int len) {
        if (EnableSendData && connected) LastCtrlData = Arrays.copyOf(data, len);
    }

    /** Width and height 0 keep the frame's own size. */
    public int CapturePhoto(String path, int width, int height) {
        byte[] rgb = source == null ? null : source.last;
        if (rgb == null || !StandInFrames.writeJpeg(rgb, StandInFrames.W, StandInFrames.H, width, height, path)) return -1;
        StandInFrames.post(() -> Interface.CallbackCapturePhoto(path));
        return 0;
    }

    /** 1: the app records the stream of the phone's encoder (lgHwEncoder). */
    public int GetAVRecModel() {
        return 1;
    }

    public synchronized int StartAppRecord(int width, int height, boolean audio, String path) {
        try {
            rec = new FileOutputStream(path);
            recStart = System.currentTimeMillis();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public void RecSpsPps(byte[] sps, byte[] pps) {
        recWrite(sps);
        recWrite(pps);
    }

    public void RecH26(byte[] h264, long pts, int keyFrame) {
        recWrite(h264);
    }

    private synchronized void recWrite(byte[] data) {
        try {
            if (rec != null) rec.write(data);
        } catch (IOException e) {
            StopRecord();
        }
    }

    public synchronized void StopRecord() {
        try {
            if (rec != null) rec.close();
        } catch (IOException ignored) {
        }
        rec = null;
    }

    /** 0: not recording, 2: the app is recording. */
    public int RecordState() {
        return rec != null ? 2 : 0;
    }

    /** Milliseconds recorded so far. */
    public long RecordTimes() {
        return rec != null ? System.currentTimeMillis() - recStart : 0;
    }

    private File sdDir() {
        String dir = System.getProperty("logicwifi.sdcard");
        return dir == null ? null : new File(dir);
    }

    public boolean BoardIsSupportSdCar() {
        return true;
    }

    public boolean SdOnLine() {
        return sdDir() != null && sdDir().isDirectory();
    }

    public boolean SdIsFull() {
        return SdOnLine() && sdDir().getUsableSpace() == 0;
    }

    /** The card's photos, or its videos, by name. */
    private File[] sdFiles(boolean photos) {
        File[] files = SdOnLine() ? sdDir().listFiles(f -> f.isFile()
                && f.getName().toLowerCase().matches(photos ? ".+\\.(jpg|png)" : ".+\\.(mp4|avi|mov)")) : null;
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    public void GetSdCarBasicInfo() {
        lgSdCarBasicInFo info = new lgSdCarBasicInFo();
        info.IsOnLine = SdOnLine() ? 1 : 0;
        info.PicCount = sdFiles(true).length;
        info.RecCount = sdFiles(false).length;
        StandInFrames.post(() -> Interface.CallbackSdCarBasicInFo(info));
    }

    /** type 0: photos, 1: videos; answered by CallbackSdCarFileInFo. */
    public void GetSdCarFileList(int type) {
        File[] files = sdFiles(type == 0);
        lgSdCarFileInFo info = new lgSdCarFileInFo();
        info.FileType = type;
        info.FileName = new String[files.length];
        info.FileSize = new long[files.length];
        for (int i = 0; i < files.length; i++) {
            info.FileName[i] = files[i].getName();
            info.FileSize[i] = files[i].length();
        }
        StandInFrames.post(() -> Interface.CallbackSdCarFileInFo(info));
    }

    /** Copies a card file to savePath on a thread; progress and result go to CallbackSdCarDlState. */
    public void DownloadSdCarFile(String fileName, String savePath) {
        new Thread(() -> {
            File src = new File(sdDir(), fileName);
            boolean done = false;
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(savePath)) {
                byte[] buf = new byte[64 * 1024];
                long copied = 0;
                int len, shown = -1;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                    copied += len;
                    int percent = (int) (copied * 100 / src.length());
                    if (percent != shown) dlState(fileName, shown = percent, 0);
                }
                done = true;
            } catch (IOException e) {
                new File(savePath).delete();
            }
            dlState(fileName, done ? 100 : 0, done ? 1 : -1);
        }).start();
    }

    private void dlState(String fileName, int percent, int state) {
        lgSdCarDlState s = new lgSdCarDlState();
        s.FileName = fileName;
        s.Percent = percent;
        s.State = state;
        StandInFrames.post(() -> Interface.CallbackSdCarDlState(s));
    }

    /** The board takes n photos of the current frame onto its card. */
    public void SdCarGeneralPhoto(int n) {
        byte[] rgb = source == null ? null : source.last;
        for (int i = 0; i < n && rgb != null && SdOnLine(); i++) {
            String name = "PIC" + System.currentTimeMillis() + "_" + i + ".jpg";
            StandInFrames.writeJpeg(rgb, StandInFrames.W, StandInFrames.H, 0, 0, new File(sdDir(), name).getPath());
        }
    }

    /** The stand-in's card records no video. */
    public void StartSdCarRecord() {
    }

    public void StopSdCarRecord() {
    }

    public class lgFrameInFo {
        public int Width, Height;
        /** 0: a decoded picture (packed RGB here). */
        public int StreamFormat;

        public lgFrameInFo(int width, int height) {
            Width = width;
            Height = height;
        }
    }

    public static class lgSdCarBasicInFo {
        public int IsOnLine, PicCount, RecCount;
    }

    public static class lgSdCarFileInFo {
        public int FileType;
        public String[] FileName;
        public long[] FileSize;
    }

    /** State 0: copying, 1: done, -1: failed. */
    public static class lgSdCarDlState {
        public String FileName;
        public int Percent, State;
    }

    // Reports the stand-in never makes.
    public static class lgSdCarStatusInFo {
    }

    public static class lgBroadcastInFo {
    }

    public static class lgRecvInFo {
    }

    public static class lgH264StreamInFo {
    }

    public interface LogicWiFiInterface {
        void CallbackSdCarState(lgSdCarStatusInFo SCSInFo);

        void CallbackSdCarBasicInFo(lgSdCarBasicInFo InFo);

        void CallbackSdCarDlState(lgSdCarDlState ScdlStatus);

        void CallbackSdCarFileInFo(lgSdCarFileInFo FileNodeArray);

        void CallbackBroadcastInFo(lgBroadcastInFo bInFo);

        void CallbackConnectState(int status);

        void CallbackParameters(lgRecvInFo[] RecvInFoArray);

        void CallbackStream(lgFrameInFo InFo, byte[] FrameBuf);

        void CallbackCapturePhoto(String path);

        void CallbackH264Stream(lgH264StreamInFo InFo, byte[] Data);

        void CallbackRecYuv(byte[] Data, int w, int h);

        void CallbackUpgrade(int Percent, int statie);
    }
}
