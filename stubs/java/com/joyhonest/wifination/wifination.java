/*
 * Stand-in for wifination, the joyhonest board's native library (vendor library no registry serves).
 * naInit keeps the RTSP address and returns 0 only when the drone stand-in answers at its host
 * (standin.StandInFrames.droneAnswers); otherwise it returns -1 and naPlay does nothing. Once
 * linked, naPlay starts the generated camera and posts each frame as JPEG bytes (byte[]) on
 * greenrobot's EventBus, skipping frames while bUodated says the last one is not shown yet, and
 * every 10th frame posts the status (Integer: 0x01 online, 0x04 SD card checked, 0x08 SD card
 * recording); naStop posts 0. naSentCmd keeps the last control packet in lastCmd and counts them in cmdCount.
 * naSaveSnapshot writes the newest frame as a PNG; naSaveVideo writes the JPEG frames one after
 * another into the file until naStopSaveVideo.
 */
package com.joyhonest.wifination;

import android.graphics.Bitmap;

import org.greenrobot.eventbus.EventBus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;

import standin.StandInFrames;

public class wifination {
	/** Set when a frame is posted; the screen clears it once the frame is shown. */
	public static volatile boolean bUodated = false;
	public static volatile byte[] lastCmd;
	public static volatile int cmdCount;
	public static String url;
	private static StandInFrames camera;
	private static FileOutputStream video;
	private static boolean sdCheck, sdRecord, linked;

	public static int naInit(String str) {
		url = str;
		linked = StandInFrames.droneAnswers(URI.create(str).getHost());
		return linked ? 0 : -1;
	}

	/** The IC type picks the board's stream format; the generated camera has only one. */
	public static int naSetIcType(int type) {
		return 0;
	}

	/** Starts the frames, or lets them through again if they are already running. */
	public static synchronized int naPlay() {
		bUodated = false;
		if (!linked) return -1;
		if (camera != null) return 0;
		camera = new StandInFrames() {
			private int n;

			@Override
			protected void onFrame(byte[] rgb) {
				byte[] jpeg = StandInFrames.jpeg(rgb);
				synchronized (wifination.class) {
					try {
						if (video != null) video.write(jpeg);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (n++ % 10 == 0) EventBus.getDefault().post(status());
				if (!bUodated) {
					bUodated = true;
					EventBus.getDefault().post(jpeg);
				}
			}
		};
		camera.start();
		return 0;
	}

	public static synchronized int naStop() {
		if (camera != null) {
			camera.finish();
			camera = null;
			EventBus.getDefault().post(Integer.valueOf(0));
		}
		return 0;
	}

	public static int naSentCmd(byte[] data, int len) {
		lastCmd = Arrays.copyOf(data, len);
		cmdCount++;
		return len;
	}

	public static synchronized int naSaveSnapshot(String path) {
		byte[] rgb = camera == null ? null : camera.last;
		if (rgb == null) return -1;
		try (FileOutputStream out = new FileOutputStream(path)) {
			StandInFrames.toBitmap(rgb, StandInFrames.W, StandInFrames.H).compress(Bitmap.CompressFormat.PNG, 100, out);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public static synchronized int naSaveVideo(String path) {
		naStopSaveVideo();
		try {
			video = new FileOutputStream(path);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public static synchronized int naStopSaveVideo() {
		if (video != null) {
			try {
				video.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			video = null;
		}
		return 0;
	}

	/** The drone takes a photo on its SD card: nothing of it comes back to the phone. */
	public static int naRemoteSnapshot() {
		return 0;
	}

	/** Starts or stops the recording on the drone's SD card; the status reports it. */
	public static synchronized int naRemoteSaveVideo() {
		sdRecord = !sdRecord;
		return 0;
	}

	public static synchronized int naStartCheckSDStatus(boolean check) {
		sdCheck = check;
		return 0;
	}

	private static synchronized Integer status() {
		return 0x01 | (sdCheck ? 0x04 : 0) | (sdCheck && sdRecord ? 0x08 : 0);
	}
}
