/*
 * Stand-in for the IP-camera board library (com.thinker.camlib.CamLib), which no registry serves.
 * It contacts nothing: initIpcamLib only records its arguments, and connect() reports a connection
 * to the host it is given once the library is initialised. While video runs it generates a plain
 * moving picture (sky, ground, a drifting cloud) as 640x480 JPEG frames, 10 a second, and hands
 * each to the listener. snapshot() writes the latest frame as a JPEG file; startRecord()/stopRecord()
 * write the frames in between as a Motion-JPEG AVI file. Bytes written to the camera's serial port
 * are kept: lastSerialWrite() and serialWrites() let a run read them. The serial baud rate starts
 * at the system property camlib.baud (default 115200).
 */
package com.thinker.camlib;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class CamLib {

	public interface CamListener {
		/** status 1: connected; 0: not connected or connection lost. */
		void onConnect(int error, int status);

		void onFrame(byte[] jpeg);
	}

	public static final int WIDTH = 640, HEIGHT = 480, FPS = 10;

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
			synchronized (CamLib.class) {
				connected = inited;
			}
			l.onConnect(inited ? 0 : -1, inited ? 1 : 0);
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
		try {
			writeAvi(recordPath, frames);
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
		BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setPaint(new GradientPaint(0, 0, new Color(40, 90, 170), 0, HEIGHT, new Color(170, 210, 245)));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(new Color(70, 140, 60));
		g.fillRect(0, HEIGHT * 2 / 3, WIDTH, HEIGHT / 3);
		g.setColor(Color.WHITE);
		g.fillOval(frameNo++ * 6 % (WIDTH + 120) - 120, HEIGHT / 5, 120, 40);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** RIFF AVI with one MJPG video stream and an idx1 index. */
	private static void writeAvi(String path, List<byte[]> frames) throws IOException {
		ByteArrayOutputStream movi = new ByteArrayOutputStream(), idx = new ByteArrayOutputStream();
		int max = 0;
		for (byte[] f : frames) {
			le(idx, "00dc", 0x10, movi.size() + 4, f.length);
			le(movi, "00dc", f.length);
			movi.write(f);
			if (f.length % 2 == 1)
				movi.write(0);
			max = Math.max(max, f.length);
		}
		int n = frames.size();
		try (FileOutputStream out = new FileOutputStream(path)) {
			ByteArrayOutputStream h = new ByteArrayOutputStream();
			le(h, "RIFF", 4 + 8 + 192 + 12 + movi.size() + 8 + idx.size(), "AVI ", "LIST", 192, "hdrl");
			le(h, "avih", 56, 1000000 / FPS, max * FPS, 0, 0x10, n, 0, 1, max, WIDTH, HEIGHT, 0, 0, 0, 0);
			le(h, "LIST", 116, "strl", "strh", 56, "vids", "MJPG", 0, 0, 0, 1, FPS, 0, n, max, -1, 0, 0,
					(HEIGHT << 16) | WIDTH);
			le(h, "strf", 40, 40, WIDTH, HEIGHT, (24 << 16) | 1, "MJPG", WIDTH * HEIGHT * 3, 0, 0, 0, 0);
			le(h, "LIST", 4 + movi.size(), "movi");
			h.writeTo(out);
			movi.writeTo(out);
			le(h = new ByteArrayOutputStream(), "idx1", idx.size());
			h.writeTo(out);
			idx.writeTo(out);
		}
	}

	/** Writes four-character codes as they are and ints little-endian. */
	private static void le(ByteArrayOutputStream out, Object... fields) {
		for (Object o : fields) {
			if (o instanceof String) {
				out.write(((String) o).getBytes(), 0, 4);
			} else {
				int v = (Integer) o;
				out.write(v);
				out.write(v >> 8);
				out.write(v >> 16);
				out.write(v >> 24);
			}
		}
	}
}
