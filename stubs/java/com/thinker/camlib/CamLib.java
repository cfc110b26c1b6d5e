/*
 * Stand-in for the IP-camera board library (com.thinker.camlib.CamLib), which no registry serves.
 * initIpcamLib only records its arguments. connect() reports a connection (onConnect status 1) only
 * when the library is initialised and the drone stand-in answers at the host it is given
 * (standin.StandInFrames.droneAnswers), and status 0 otherwise. While video runs it hands the stand-in
 * camera's picture (standin.StandInFrames) to the listener as JPEG frames, 10 a second.
 * snapshot() writes the latest frame as a JPEG file; startRecord()/stopRecord() write the frames in
 * between, one JPEG after another, into the recording file. Bytes written to the camera's serial port
 * are kept: lastSerialWrite() and serialWrites() let a run read them. The serial baud rate starts
 * at the system property camlib.baud (default 115200).
 */
package com.thinker.camlib;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInFrames;

public class CamLib {

	public interface CamListener {
		/** status 1: connected; 0: not connected or connection lost. */
		void onConnect(int error, int status);

		void onFrame(byte[] jpeg);
	}

	public static final int FPS = 10;

	private static boolean inited, connected, serialOpen;
	private static String server, host;
	private static CamListener listener;
	private static Thread video;
	private static int frameNo;
	private static byte[] lastFrame;
	private static List<byte[]> recording;
	private static String recordPath;
	private static byte[] lastSerial;
	private static int serialWrites;
	private static int baud = Integer.getInteger("camlib.baud", 115200);

	public static synchronized int initIpcamLib(Integer x, Integer y, String key, String serverAddr, int port, int timeout) {
		inited = true;
		server = serverAddr + ":" + port;
		return 0;
	}

	public static int deinitIpcamLib() {
		stopRecord();
		disconnect();
		inited = false;
		return 0;
	}

	/** Reports the result on its own thread, as the library does. */
	public static synchronized int connect(String cameraHost, CamListener l) {
		listener = l;
		host = cameraHost;
		new Thread(() -> {
			boolean link = inited && StandInFrames.droneAnswers(cameraHost);
			synchronized (CamLib.class) {
				connected = link;
			}
			l.onConnect(link ? 0 : -1, link ? 1 : 0);
		}, "CamLib-connect").start();
		return 0;
	}

	public static void disconnect() {
		CamListener l;
		synchronized (CamLib.class) {
			if (!connected)
				return;
			connected = false;
			serialOpen = false;
			video = null;
			l = listener;
		}
		if (l != null)
			l.onConnect(0, 0);
	}

	public static synchronized int startVideo() {
		if (!connected)
			return -1;
		if (video == null) {
			video = new Thread(CamLib::videoLoop, "CamLib-video");
			video.setDaemon(true);
			video.start();
		}
		return 0;
	}

	public static synchronized void stopVideo() {
		video = null;
	}

	/** Writes the latest frame (or a new one, before video starts) as a JPEG file. */
	public static int snapshot(String path) {
		byte[] f;
		synchronized (CamLib.class) {
			if (!connected)
				return -1;
			f = lastFrame;
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(f != null ? f : frame());
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public static synchronized int startRecord(String path) {
		if (video == null || recording != null)
			return -1;
		recording = new ArrayList<>();
		recordPath = path;
		return 0;
	}

	public static int stopRecord() {
		List<byte[]> frames;
		synchronized (CamLib.class) {
			if (recording == null)
				return -1;
			frames = recording;
			recording = null;
			if (frames.isEmpty() && lastFrame != null)
				frames.add(lastFrame);
		}
		try (FileOutputStream out = new FileOutputStream(recordPath)) {
			for (byte[] f : frames)
				out.write(f);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public static synchronized int openSerial() {
		serialOpen = connected;
		return serialOpen ? 0 : -20;
	}

	public static synchronized void closeSerial() {
		serialOpen = false;
	}

	public static synchronized int serialWrite(byte[] data, int len) {
		if (!serialOpen)
			return -1;
		lastSerial = Arrays.copyOf(data, len);
		serialWrites++;
		return len;
	}

	public static synchronized byte[] lastSerialWrite() {
		return lastSerial;
	}

	public static synchronized int serialWrites() {
		return serialWrites;
	}

	public static synchronized int getSerialBaud() {
		return baud;
	}

	public static synchronized void setSerialBaud(int rate) {
		baud = rate;
	}

	private static void videoLoop() {
		while (video == Thread.currentThread()) {
			byte[] f = frame();
			CamListener l;
			synchronized (CamLib.class) {
				lastFrame = f;
				if (recording != null)
					recording.add(f);
				l = listener;
			}
			if (l != null)
				l.onFrame(f);
			try {
				Thread.sleep(1000 / FPS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static byte[] frame() {
		return StandInFrames.jpeg(StandInFrames.picture(frameNo++));
	}
}
