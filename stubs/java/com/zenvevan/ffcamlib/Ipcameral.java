/*
 * Stand-in for Ipcameral, the ffcam board's native camera library (vendor library no registry
 * serves). It contacts no device: startVideo runs the generated camera (standin.StandInFrames) and
 * hands each frame to the OnVideoDataRecv as JPEG bytes (type 1) while link is true (a run sets it
 * false to drop the link); startRecord writes those JPEG frames one after another into the file
 * until stopRecord. While sending is enabled, sendData keeps the last control packet in ctrlData and
 * counts them in ctrlCount. The control right is a flag: SetLogicPrivilege(0, ip) takes it,
 * SetLogicPrivilege(1, ip) gives it back, getLogicPrivilegeState() is 1 while it is held.
 */
package com.zenvevan.ffcamlib;


import com.zenvevan.myinterface.OnVideoDataRecv;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import standin.StandInFrames;

public class Ipcameral {
	public static volatile boolean link = true;
	public static volatile byte[] ctrlData;
	public static volatile int ctrlCount;
	private static Ipcameral instance;
	private static volatile int enableSend;
	private static int privilege;
	private StandInFrames camera;
	private FileOutputStream record;

	public static synchronized Ipcameral getInstance() {
		if (instance == null) instance = new Ipcameral();
		return instance;
	}

	public static void setEnableSendData(int enable) {
		enableSend = enable;
	}

	public static synchronized int getLogicPrivilegeState() {
		return privilege;
	}

	public static synchronized int SetLogicPrivilege(int cmd, String ip) {
		privilege = cmd == 0 ? 1 : 0;
		return 0;
	}

	public int sendData(byte[] data, int len) {
		if (enableSend != 1) return -1;
		ctrlData = Arrays.copyOf(data, len);
		ctrlCount++;
		return len;
	}

	public synchronized void startVideo(final OnVideoDataRecv recv) {
		stopVideo();
		camera = new StandInFrames() {
			@Override
			protected void onFrame(byte[] rgb) {
				if (!link) return;
				byte[] jpeg = StandInFrames.jpeg(rgb);
				synchronized (Ipcameral.this) {
					try {
						if (record != null) record.write(jpeg);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				recv.dataRecv(1, W, H, jpeg, jpeg.length);
			}
		};
		camera.start();
	}

	public synchronized void stopVideo() {
		if (camera != null) {
			camera.finish();
			camera = null;
		}
	}

	public synchronized int startRecord(String path) {
		stopRecord();
		try {
			record = new FileOutputStream(path);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public synchronized void stopRecord() {
		if (record != null) {
			try {
				record.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			record = null;
		}
	}

	/** The drone records on its SD card while the control packet's record bit is set: nothing to stop here. */
	public void stopSDCarRecord() {
	}
}
