package com.renberio.symago;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceView;

import com.thinker.camlib.CamLib;

import java.util.Date;

/**
 * The IP-camera board (board type 3) through CamLib: connection, live video drawn into the
 * SurfaceView it is given (none is allowed: frames are then only kept), snapshot, recording and
 * the camera's serial port. Results reach the screen through live_ui_listerner, on CamLib's
 * threads: on_connect status 1 connected, 0 not connected or lost; on_video 3 video opened, 5
 * first frame shown, 4 video stopped; on_record 1 started, 0 stopped.
 */
public class CameraManage implements CamLib.CamListener {

	public interface live_ui_listerner {
		void on_connect(int error, int status);

		void on_video(int error, int res);

		void on_record(int result);
	}

	public boolean connect_status = false;
	public boolean play_status = false;
	private boolean recording = false;
	private boolean shown = false;
	private live_ui_listerner listener;
	private Context context;
	private SurfaceView video_view;
	private byte[] last_frame;

	public CameraManage() {
		CamLib.initIpcamLib(0, 0,
				"EFGBFFBJKDJIGEJIENGKFIEHHBMAHONDGJFPBACDBKJCLOLFCEAOCFOBHDLPJEKCAKMMLMCHOLMHACDDJJNIIJAD",
				"203.0.113.10", 18118, 30000);
	}

	public void set_live_listener(live_ui_listerner listener) {
		this.listener = listener;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void set_video_view(SurfaceView view) {
		video_view = view;
	}

	/** The result arrives later through on_connect. */
	public void connect() {
		CamLib.connect(System.getProperty("camera.host", "192.168.1.1"), this);
	}

	public void disconnect() {
		CamLib.disconnect();
	}

	/** Stops everything and releases the library; a new CameraManage initialises it again. */
	public void exitApk() {
		stopRecord();
		if (play_status)
			stop_video();
		CamLib.deinitIpcamLib();
	}

	public void play_video(SurfaceView view) {
		video_view = view;
		shown = false;
		play_status = CamLib.startVideo() == 0;
		if (play_status && listener != null)
			listener.on_video(0, 3);
	}

	public void stop_video() {
		CamLib.stopVideo();
		play_status = false;
		if (listener != null)
			listener.on_video(0, 4);
	}

	/** Draws the last frame again, e.g. when a screen comes back. */
	public void show_last_view() {
		draw();
	}

	/** A JPEG of the current picture in the photo folder. */
	public int snapshot() {
		return CamLib.snapshot(FileManageSys.get_snapshot_path() + FileManageSys.y_sformat.format(new Date()) + ".jpg");
	}

	/** A video in the video folder with its cover: the same name ending in .jpg. */
	public void startRecord() {
		String name = FileManageSys.get_record_path() + FileManageSys.y_sformat.format(new Date());
		CamLib.snapshot(name + ".jpg");
		if (CamLib.startRecord(name + ".mp4") == 0) {
			recording = true;
			if (listener != null)
				listener.on_record(1);
		}
	}

	public void stopRecord() {
		if (!recording)
			return;
		recording = false;
		CamLib.stopRecord();
		if (listener != null)
			listener.on_record(0);
	}

	public boolean record_status() {
		return recording;
	}

	/** 0 when the serial port is open, -20 when it could not be opened. */
	public int openSerial() {
		return CamLib.openSerial();
	}

	public void closeSerial() {
		CamLib.closeSerial();
	}

	public int serialWrite(byte[] data, int len) {
		return CamLib.serialWrite(data, len);
	}

	@Override
	public void onConnect(int error, int status) {
		connect_status = status == 1;
		if (listener != null)
			listener.on_connect(error, status);
	}

	@Override
	public void onFrame(byte[] jpeg) {
		last_frame = jpeg;
		if (!shown) {
			shown = true;
			if (listener != null)
				listener.on_video(0, 5);
		}
		draw();
	}

	private void draw() {
		SurfaceView view = video_view;
		byte[] jpeg = last_frame;
		if (view == null || jpeg == null)
			return;
		Canvas canvas = view.getHolder().lockCanvas();
		if (canvas == null)
			return;
		Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
		view.getHolder().unlockCanvasAndPost(canvas);
	}
}
