package com.zenvevan.ffcamlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.renberio.symago.FileManageSys;
import com.renberio.symago.R;
import com.renberio.symago.WifiStateReceiver;
import com.zenvevan.myinterface.OnVideoDataRecv;
import com.zenvevan.view.MySurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The ffcam board's camera, over Ipcameral: the control right, the frames (JPEG) shown on the
 * screen's video view, the link reported once a second, photos and recordings in the FileManageSys
 * folders, and the control packet.
 */
public class CameraManagel implements OnVideoDataRecv {

	public interface new_live_ui_listerner {
		void on_video(int res);

		// 1 when the link comes up, 0 when it is lost.
		void on_connect(int res);

		// 1 when a recording starts, 0 when it stops.
		void on_record(int result);
	}

	// True while frames arrive.
	public static boolean connect_status = false;
	// Set when a recording starts: the next frame is saved beside it as its cover (.jpg).
	public boolean save_cover = false;

	private new_live_ui_listerner listener;
	private MySurfaceView video_view;
	private Timer check_timer;
	private volatile int frames = 0;
	private boolean snap = false;
	private boolean recording = false;
	private String record_name;

	/** Takes the control right for this phone and starts the video and the link check. */
	public void getCrt(Context context) {
		Ipcameral.SetLogicPrivilege(0, WifiStateReceiver.getLocalHostIp());
		Ipcameral.getInstance().startVideo(this);
		check_timer = new Timer();
		check_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				boolean link = frames > 0;
				frames = 0;
				if (link != connect_status) {
					connect_status = link;
					if (listener != null) {
						listener.on_connect(link ? 1 : 0);
						if (link) {
							listener.on_video(1);
						}
					}
				}
			}
		}, 1000, 1000);
	}

	public void stopGetCrt() {
		check_timer.cancel();
		Ipcameral.getInstance().stopVideo();
		connect_status = false;
	}

	public void set_live_listener(new_live_ui_listerner l) {
		listener = l;
	}

	/** The screen whose video view (R.id.sView) shows the frames; null stops showing them. */
	public void setContext(Context context) {
		video_view = context == null ? null : (MySurfaceView) ((Activity) context).findViewById(R.id.sView);
	}

	@Override
	public void dataRecv(int nType, int width, int height, byte[] data, int nLen) {
		frames++;
		if (snap) {
			snap = false;
			save(FileManageSys.get_snapshot_path() + FileManageSys.y_sformat.format(new Date()) + ".jpg", data, nLen);
		}
		if (save_cover) {
			save_cover = false;
			save(record_name + ".jpg", data, nLen);
		}
		if (video_view != null) {
			video_view.showFrame(BitmapFactory.decodeByteArray(data, 0, nLen));
		}
	}

	@Override
	public void audioData(byte[] data, int frametype, int nLen, int timestemp) {
	}

	/** The next frame is saved in the photo folder. */
	public void snapshot() {
		snap = true;
	}

	public void startRecord() {
		record_name = FileManageSys.get_record_path() + FileManageSys.y_sformat.format(new Date());
		recording = Ipcameral.getInstance().startRecord(record_name + ".mp4") == 0;
		save_cover = recording;
		listener.on_record(recording ? 1 : 0);
	}

	public void stopRecord() {
		Ipcameral.getInstance().stopRecord();
		recording = false;
		listener.on_record(0);
	}

	public boolean record_status() {
		return recording;
	}

	public void sendCtrlData(byte[] data, int len) {
		Ipcameral.getInstance().sendData(data, len);
	}

	private static void save(String path, byte[] data, int len) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			out.write(data, 0, len);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
