/*
 * Shows the live stream from the shared CameraManage on a SurfaceView, with a bottom control bar
 * for photo, record, files, Wi-Fi state and back. Camera callbacks (on_connect, on_video,
 * on_record) turn results into integer codes and post them to UI_Handler, which changes views and
 * playback or recording state on the main thread. While recording, a Timer counts seconds and
 * posts TIME_UPDATE messages for the elapsed-time label. onResume attaches the surface and starts
 * playback if already connected, onPause detaches it and stops recording, and onDestroy clears
 * every reference the camera manager holds to this activity.
 */
package com.renberio.symago;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.thinker.camlib.CamLib;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class OldlibVjActivity extends BaseActivity implements CameraManage.live_ui_listerner {
	private LinearLayout linearlayout;
	private ImageView photo;
	private ImageView record;
	private ImageView files;
	private ImageView wifi;
	private ImageView back;
	private TextView record_time;
	private SurfaceView video_view;
	/**
	 * Read from MainActivity.height when the instance is built; every size and margin set in
	 * onCreate scales from it.
	 */
	private int screenHeight = MainActivity.height;
	private Handler UI_Handler;
	IntentFilter filter;
	private WifiStateReceiver wifistatereceiver = null;
	
	private Timer timer;
	private int sec = 0 ;
	private int min = 0 ;
	private String secondText;
	private String minuteText;
	
	/**
	 * Shared camera manager whose connect_status and play_status stay set across activity
	 * instances, which is why onCreate and onResume branch on them instead of always connecting.
	 */
	private CameraManage camera_mgr = WelcomeActivity.camera;

	private final int TIME_UPDATE = 100;

	private Toast toast = null;

	/**
	 * True while wifistatereceiver is registered, so it is registered at most once and onDestroy
	 * unregisters it only if registered.
	 */
	private boolean isConnect = false;

	/**
	 * Photo gate: takephoto clears it, and TimeThread sets it again after 400 ms, so taps inside
	 * that window take no second snapshot.
	 */
	private boolean flag = true;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_start_vga);

		linearlayout = (LinearLayout) findViewById(R.id.aircraftlayout_vga);
		photo = (ImageView) findViewById(R.id.take_photo_vga);
		record = (ImageView) findViewById(R.id.record_vga);
		files = (ImageView) findViewById(R.id.files_vga);
		wifi = (ImageView) findViewById(R.id.wifi_vga);
		back = (ImageView) findViewById(R.id.back_vga);
		record_time = (TextView) findViewById(R.id.record_time_vga);
		video_view = (SurfaceView) findViewById(R.id.sView_vga);

		// Bar height is 10% of the screen height and each button is 1.626 times that wide; for a
		// height of 720 the bar is 72 px and each button is (int) 117.072 = 117 px.
		linearlayout.getLayoutParams().height =  (int) (screenHeight * 0.1);
		photo.getLayoutParams().width = (int) (screenHeight * 0.1 * 1.626);
		record.getLayoutParams().width = (int) (screenHeight * 0.1 * 1.626);
		files.getLayoutParams().width = (int) (screenHeight * 0.1 * 1.626);
		wifi.getLayoutParams().width = (int) (screenHeight * 0.1 * 1.626);
		back.getLayoutParams().width = (int) (screenHeight * 0.1 * 1.626);
		RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// The time label goes near the bottom-left: for a height of 720 the left margin is (int)
		// 3.6 = 3, the top is 684 - 40 = 644, the width is 108 and the text is 36 px.
		params.setMargins((int) (screenHeight * 0.05 * 0.1), (int) (0.95 * screenHeight-40), 0, 0);  
		params.width = (int) (screenHeight * 0.15);
		record_time.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(screenHeight * 0.05));
		record_time.setLayoutParams(params);
		
		wifistatereceiver = new WifiStateReceiver(this, wifi);
		filter = new IntentFilter();
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		
		if (!isConnect) {
			isConnect = true;
			registerReceiver(wifistatereceiver, filter);
		}
		camera_mgr.set_live_listener(this);
		camera_mgr.setContext(this);


		UI_Handler = new Handler() {
			@SuppressLint("UseValueOf")
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Codes 2 and 9 come from on_connect, 3 to 5 from on_video, 6 and 7 from
				// on_record, and TIME_UPDATE from the recording timer.
				switch (msg.what) {
				case 2:
					if (camera_mgr.record_status()) {
						camera_mgr.stopRecord();
						// Only when a recording is running: it is stopped and the camera library
						// is torn down and initialised again with fixed arguments.
						CamLib.deinitIpcamLib();
						Integer x = new Integer(0);
						Integer y = new Integer(0);
						CamLib.initIpcamLib(x, y,
								"EFGBFFBJKDJIGEJIENGKFIEHHBMAHONDGJFPBACDBKJCLOLFCEAOCFOBHDLPJEKCAKMMLMCHOLMHACDDJJNIIJAD",
								"203.0.113.10", 18118, 30000);
					}
					// Clearing play_status makes the record button ignore taps and lets onResume
					// start playback again once connected.
					if (camera_mgr.play_status) {
						camera_mgr.stop_video();
						camera_mgr.play_status = false;
					}
					break;
				case 3:
					System.out.println("open");
					break;
				case 4:
					video_view.setVisibility(View.GONE);
					if (camera_mgr.record_status()) {
						camera_mgr.stopRecord();
					}
					System.out.println("close");

					break;
				case 5:
					video_view.setVisibility(View.VISIBLE);
					break;
				case 6:
					record.setImageResource(R.drawable.recordvga_press);
					record_time.setVisibility(View.VISIBLE);
					StartTimerTask();
					break;
				case 7:
					StopTimerTask();
					record_time.setVisibility(View.GONE);
					record_time.setText(R.string.time);
					record.setImageResource(R.drawable.recordvga_off);
					break;
				case 9:
					camera_mgr.play_video(video_view);
					break;
				case TIME_UPDATE:
					record_time.setText(minuteText+":"+secondText);
					break;
				}
			}
		};
		// When not yet connected, playback starts later through on_connect and message 9; when
		// already connected, only the surface is attached here.
		if (!camera_mgr.connect_status) {
			camera_mgr.connect();
		} else {
			if (!isConnect) {
				isConnect = true;
				registerReceiver(wifistatereceiver, filter);
			}
			camera_mgr.set_video_view(video_view);
		}
	}
  
	/**
	 * Snapshots are limited to one per 400 ms through flag, released by TimeThread.
	 */
	public void takephoto() {
		if (flag) {
			setFlag();
			camera_mgr.snapshot();
			new TimeThread().start();
		}
	}

	private synchronized void setFlag() {
		flag = false;
	}

	/**
	 * The record button acts only while the stream plays; the icon and timer change later, when
	 * on_record posts message 6 or 7.
	 */
	public void onClick(View view) {
		System.out.println("view.getId(): " + view.getId());
		switch (view.getId()) {
		case R.id.back_vga:
			this.finish();
			break;
		case R.id.take_photo_vga:
			takephoto();
			break;
		case R.id.record_vga:
			if (camera_mgr.play_status) {
				if (!camera_mgr.record_status()) {
					camera_mgr.startRecord();

				} else {
					camera_mgr.stopRecord();

				}
			}
			break;
		case R.id.files_vga:
			FilesActivity.weathersdcard = false ;
			Intent intent = new Intent(OldlibVjActivity.this, FilesActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Forwards res values 3, 4 and 5 as the same message codes and ignores the rest; error is only
	 * logged.
	 */
	public void on_video(int error, int res) {
		System.out.println("--------------on_video: " + res);
		switch (res) {
		case 3: {
			UI_Handler.sendEmptyMessage(3);
			break;
		}
		case 4: {
			UI_Handler.sendEmptyMessage(4);
			break;
		}
		case 5: {
			UI_Handler.sendEmptyMessage(5);
			break;
		}
		}
	}

	/**
	 * Result 1 starts playback (message 9); any other result runs the teardown in message 2.
	 */
	public void on_connect(int error, int res) {
		System.out.println("--------: " + error + ", status: " + res);
		switch (res) {
		case 1: {
			UI_Handler.sendEmptyMessage(9);
			break;
		}
		default:
			UI_Handler.sendEmptyMessage(2);
			break;
		}
	}

	/**
	 * Any result of 1 or more counts as recording started (message 6, timer on); 0 or less counts
	 * as stopped (message 7).
	 */
	public void on_record(int result) {
		if (result >= 1) {
			UI_Handler.sendEmptyMessage(6);
		} else {
			UI_Handler.sendEmptyMessage(7);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause sets the view to null, so it is attached again here before either branch uses
		// it.
		camera_mgr.set_video_view(video_view);
		if (camera_mgr.play_status) {
			video_view.setVisibility(View.VISIBLE);
			camera_mgr.show_last_view();
		}
		if (camera_mgr.connect_status && !camera_mgr.play_status) {
			camera_mgr.play_video(video_view);
		}
		// Snapshot and recording folders are created on every resume if missing, so later saves
		// have a directory.
		File folder = new File(FileManageSys.get_snapshot_path());
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File folder_video = new File(FileManageSys.get_record_path());
		if (!folder_video.exists()) {
			folder_video.mkdirs();
		}
	}

	private class TimeThread extends Thread {
		@Override
		public void run() {
			try {
				Thread.sleep(400);
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Resets the counters and ticks once a second after a 1 s delay; at min 3 and sec 7 the texts
	 * become "03" and "07", shown as "03:07" through TIME_UPDATE.
	 */
	private void StartTimerTask(){
		sec = 0;
		min = 0;
		secondText = null;
		minuteText = null;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sec++;
				if(sec == 60){
					sec = 0;
					min++;
					// One hour of recording: the recording is stopped, the timer cancelled, and
					// the icon and label reset on the UI thread.
					if(min == 60){
						// views may only be touched on the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								record.setImageResource(R.drawable.recordvga_off);
							}
						});
						camera_mgr.stopRecord();
						StopTimerTask();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								record_time.setText(R.string.time);
							}
						});
					}
				}
				minuteText = ""+min;
				secondText = "" + sec;
				if(sec < 10){
					secondText = "0" + sec;
				}
				if(min < 10){
					minuteText = "0" + min;
				}
				Message message = new Message();
				message.what = TIME_UPDATE;
				UI_Handler.sendMessage(message);
			}
		}, 1000, 1000);
	}

	/**
	 * A cancelled java.util.Timer cannot schedule again, which is why StartTimerTask creates a new
	 * Timer each time.
	 */
	private void StopTimerTask(){
		timer.cancel();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		camera_mgr.set_video_view(null);
		if (camera_mgr.record_status()) {
			camera_mgr.stopRecord();

		}
	}

	@Override
	protected void onDestroy() {
		System.out.println("--------LiveActivity onDestroy--------");
		// Clears the listener, context and view so camera callbacks no longer reach this finished
		// activity.
		camera_mgr.set_live_listener(null);
		camera_mgr.setContext(null);
		camera_mgr.set_video_view(null);
		if(isConnect){
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// hence the isConnect check.
			unregisterReceiver(wifistatereceiver);
			isConnect = false;
		}
		super.onDestroy();
	}
}
