/*
 * Drives a live camera and flight-control screen: it shows the video stream, takes snapshots and
 * recordings, and sends a 10-byte control packet every 40 ms. onCreate sizes the widgets from the
 * screen width X and height Y, registers a Wi-Fi receiver, attaches itself as the camera manager's
 * live listener and starts the send timer. Click handlers only change the DataN fields and AirSld
 * values, which the send task reads on its timer thread. Delayed Runnables clear one-shot command
 * bits again. Camera callbacks are forwarded as message codes to UI_Handler. onPause ends
 * recording and tilt input, and onDestroy detaches and stops sending.
 */
package com.zenvevan.ffcamlib;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.duduhuo.custoast.CusToast;

import com.zenvevan.view.MySurfaceView;
import com.renberio.symago.Accelerate;
import com.renberio.myview.AirSld;
import com.renberio.symago.BaseActivity;
import com.renberio.symago.FileManageSys;
import com.renberio.symago.FilesActivity;
import com.renberio.symago.MainActivity;
import com.renberio.symago.R;
import com.renberio.symago.Seekbar_package;
import com.renberio.symago.WelcomeActivity;
import com.renberio.symago.WifiStateReceiver;
import com.renberio.symatrack.TrackActivity;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The camera manager calls back into on_video, on_connect and on_record through the listener
 * interface; those callbacks only post messages to UI_Handler.
 */
public class NewlibStartActivity extends BaseActivity implements CameraManagel.new_live_ui_listerner {
	/**
	 * Tilt input source. GravityListener or a press on the middle throttle view creates it, and it
	 * is only started while gravity mode is on.
	 */
	public static Accelerate acc;
	/**
	 * Set in initlayout from the screen height: margintop is Y/4, marginleft is Y/8 (both integer
	 * divisions), textsize is Y*0.035. For Y = 720 they are 180, 90 and 25.2.
	 */
	public static double marginleft, margintop, textsize;
	public static NewlibStartActivity instance = null;
	/**
	 * Added into byte 8 of the control packet. The stop button sets it to 16 and a Runnable clears
	 * it to 0 after one second.
	 */
	public static int Data8_4onestop;
	private static final String TAG = "new720";

	private ImageView takephoto, record, stopbtn, files, sdbtn, phonebtn, onekeystart_landing,onekeystart_takeoff, gravity, wifi, battery, hide, mode, reset, speed, head, fly_hideclick,
			fly_corner,middle_grivtiybg;
	private boolean hideclickbool, hideswitch, speedbool, headbool, expandbool, onekeybool;
	/**
	 * Components summed into bytes 5 to 8 of the control packet. Buttons set each to 0 or to a
	 * single bit value such as 0x80, 0x40, 32, 16 or 8.
	 */
	private int sec, min, selectmode, Data8_3landing, Data6_6photo, Data6_7record,
	Data7_6takeoff, Data7_7head, Data8_5tinyreset, Data5_6mode, Data5_7speed;
	/**
	 * Copied from MainActivity when the instance is constructed, so the screen size must already
	 * be stored there before this activity starts.
	 */
	private int X = MainActivity.width;
	private int Y = MainActivity.height;
	/**
	 * Both paths are read at construction, and onCreate creates the folders if they are missing.
	 */
	private String photopath = FileManageSys.get_snapshot_path();
	private String videopath = FileManageSys.get_record_path();
	private String secondText, minuteText;
	private float size;
	private RelativeLayout fly_bottom_back,titlelayout;
	private FrameLayout airslider, tinylayout;
	private LinearLayout linearlayout;
	private MySurfaceView video_view, video_view_r;
	private TextView record_time;
	private SharedPreferences userInfo;
	private SharedPreferences userInfocount;
	private Seekbar_package package1, package2, package3;

	/**
	 * One buffer reused on every send tick and filled on the send timer's thread.
	 */
	private byte targets[] = new byte[10];
	public static WifiStateReceiver wifistatereceiver = null;
	private IntentFilter filter;
	private boolean isConnect = false;

	/**
	 * Taken from WelcomeActivity at construction, so the shared manager must exist before this
	 * screen opens.
	 */
	private CameraManagel camera_mgr = WelcomeActivity.newcamera;

	public static AirSld show1, show2;

	/**
	 * Message code for the recording clock. It is distinct from the other codes, 1, 2, 12 and 13,
	 * that UI_Handler handles.
	 */
	private final int TIME_UPDATE = 100;
	/**
	 * timer drives the recording clock and timersend drives the control packets.
	 */
	private Timer timer,timersend = null;

	private Toast toast = null;

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there.
	 * Timer threads and camera callbacks post here because views may only be changed on that
	 * thread. Codes 6 and 7 from on_record reach the default branch and change nothing.
	 */
	Handler UI_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			System.out.println("--------------handleMessage: " + msg.what);
			switch (msg.what) {
			// Code 1 comes from on_connect(1) and cancels the countdown.
			case 1:
				if(timeflag) {
					timeflag = false;
				}
				stopTimer();
				break;
			// Any other connect status starts the ten-second countdown. startTimer ignores the
			// request while a countdown timer is still held.
			case 2:
				startTimer();
				break;
			case TIME_UPDATE:
				// minuteText and secondText are filled by the record timer before it posts
				// TIME_UPDATE. Both stay null until the first tick one second after recording starts.
				record_time.setText(minuteText + ":" + secondText);
				break;
				
			// Sent by on_video; the video view is only shown while the manager reports a
			// connection.
			case 12:
				if(CameraManagel.connect_status)
				   video_view.setVisibility(View.VISIBLE);
				break;
			case 13:
				// Only acts if a recording is still running when the countdown or the hour ends.
				if (camera_mgr.record_status()) {
					camera_mgr.stopRecord();
					StopTimerTask();
					record_time.setVisibility(View.GONE);
					record_time.setText("00:00");
					record.setImageResource(R.drawable.record720_off);
					isvideo = false;
					Data6_7record = 0;
				}
				break;
				

			default:
				break;
			}
		}
	};
	
	private Timer connecttimer = null;
	private int timecount;
	/**
	 * True while a countdown is running. Case 1 clears it, so a tick already running stops
	 * counting down.
	 */
	private boolean timeflag = false;
	float values[];

	// Counts down ten seconds, then stops a running recording
	private void startTimer() {
		// A new countdown starts only after stopTimer has cleared connecttimer.
		if (connecttimer == null) {
			timecount = 10;
			timeflag = true;
			connecttimer = new Timer();
			// The first tick runs at once and each later one a second apart. timecount goes 10, 9
			// … 0, so message 13 is posted on the eleventh tick, about ten seconds after the
			// start.
			connecttimer.schedule(new TimerTask() {
				public void run() {
					Log.e(TAG, "timecount:" + timecount);
					if(timeflag) {
						if (timecount == 0) {
							UI_Handler.sendEmptyMessage(13);
							connecttimer.cancel();
						} else {
							timecount--;
						}
					}
				}
			}, 0, 1000);
		}
	}

	private void stopTimer() {
		if (connecttimer != null) {
			connecttimer.cancel();
			connecttimer = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start_720);
		// initview must run before initlayout and before the receiver is built, because both use
		// the view fields it fills.
		initview();
		instance = this;
		initlayout();
		wifistatereceiver = new WifiStateReceiver(this, wifi);
		filter = new IntentFilter();
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// isConnect records that the receiver is registered, so onDestroy unregisters it only
		// once.
		if (!isConnect) {
			isConnect = true;
			registerReceiver(wifistatereceiver, filter);
		}
		File photofolder = new File(photopath);
		File videofolder = new File(videopath);
		if (!photofolder.exists()) {
			photofolder.mkdirs();
		}
		if (!videofolder.exists()) {
			videofolder.mkdirs();
		}
		// Registers with the shared camera manager. onDestroy undoes these three calls.
		camera_mgr.getCrt(this);
		camera_mgr.set_live_listener(this);
		camera_mgr.setContext(this);
		userInfo = getSharedPreferences("test_info", Context.MODE_PRIVATE);
		userInfocount = PreferenceManager.getDefaultSharedPreferences(NewlibStartActivity.this.getBaseContext());
		gravity.setOnClickListener(new GravityListener());
		hide.setOnClickListener(new HideListener());
		mode.setOnClickListener(new ModeListener());
		files.setOnClickListener(new FilesClickListener());
		fly_hideclick.setOnClickListener(new HideClickListener());
		onekeystart_takeoff.setOnClickListener(new OneKeyListener());
		onekeystart_landing.setOnClickListener(new OneLandingKeyListener());
		middle_grivtiybg.setOnTouchListener(new MiddleThroOnTouchListener());
		// hideswitch starts true, so the first tap on the hide button shows the controls and
		// restarts sending. hideclickbool starts true to match the lowered bottom bar placed by
		// initlayout.
		hideswitch = true;
		speedbool = headbool = false;
		hideclickbool = true;
		expandbool = false;
		onekeybool = false;
		Data5_7speed = 0;
		Data6_6photo = Data6_7record = 0;
		Data7_6takeoff = 0;
		Data7_7head = Data8_3landing = 0;
		// Packets start flowing as soon as the screen is created, before any control is touched.
		startsendMsg();
		if(CameraManagel.connect_status) {
		    video_view.setVisibility(View.VISIBLE);
		}
	}

	private boolean flag = true;
	private boolean isvideo = false;

	/**
	 * flag gates repeat taps: it is cleared here and TimeThread sets it again after 500 ms, so a
	 * second tap within half a second takes no snapshot.
	 */
	public void takephoto() {
		if (flag) {
			setFlag();
			camera_mgr.snapshot();
			CusToast.showToast("snapshot");
			new TimeThread().start();
		}
	}

	// Re-enables snapshots after a short delay
	private class TimeThread extends Thread {

		public void run() {
			try {
				sleep(500);
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private synchronized void setFlag() {
		flag = false;
	}

	private void initview() {
   		middle_grivtiybg = (ImageView) findViewById(R.id.middlethro);
   		fly_corner = (ImageView) findViewById(R.id.fly_corner);
		fly_hideclick = (ImageView) findViewById(R.id.fly_hideclick);
		fly_bottom_back = (RelativeLayout) findViewById(R.id.fly_bottom_back);
		linearlayout = (LinearLayout) findViewById(R.id.aircraftlayout);
		titlelayout = (RelativeLayout) findViewById(R.id.starttitle_layout);
		airslider = (FrameLayout) findViewById(R.id.airslider);
		tinylayout = (FrameLayout) findViewById(R.id.tinylayout);
		takephoto = (ImageView) findViewById(R.id.take_photo);
		record = (ImageView) findViewById(R.id.record);
		stopbtn = (ImageView) findViewById(R.id.stopbtn);
		files = (ImageView) findViewById(R.id.files);
		sdbtn = (ImageView) findViewById(R.id.sdbtn);
		phonebtn = (ImageView) findViewById(R.id.phonebtn);
		onekeystart_landing = (ImageView) findViewById(R.id.onekeystart_landing);
		onekeystart_takeoff = (ImageView) findViewById(R.id.onekeystart_takeoff);

		gravity = (ImageView) findViewById(R.id.gravity);
		wifi = (ImageView) findViewById(R.id.wifi);
		battery = (ImageView) findViewById(R.id.battery);
		hide = (ImageView) findViewById(R.id.hide);
		reset = (ImageView) findViewById(R.id.resettune);
		record_time = (TextView) findViewById(R.id.record_time);
		mode = (ImageView) findViewById(R.id.mode);
		video_view = (MySurfaceView) findViewById(R.id.sView);
		video_view_r = (MySurfaceView) findViewById(R.id.sView_r);
		package1 = (Seekbar_package) findViewById(R.id.package1);
		package2 = (Seekbar_package) findViewById(R.id.package2);
		package3 = (Seekbar_package) findViewById(R.id.package3);
		speed = (ImageView) findViewById(R.id.speedbtn);
		head = (ImageView) findViewById(R.id.head);
		show1 = (AirSld) findViewById(R.id.show1);
		show2 = (AirSld) findViewById(R.id.show2);
		upl = (TextView) findViewById(R.id.upl);
		leftl = (TextView) findViewById(R.id.leftl);
		upr = (TextView) findViewById(R.id.upr);
		leftr = (TextView) findViewById(R.id.leftr);
	}

	/**
	 * Sizes and places every control from X and Y. For example, with X = 1280 and Y = 720, sdbtn
	 * and phonebtn get left margin (1280 - 320) / 2 = 480, top 624, width 142 and height 71.
	 */
	private void initlayout() {
		video_view.getLayoutParams().width = X;
		video_view_r.getLayoutParams().width = X / 2;
		FrameLayout.LayoutParams paramsbb = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A top margin of 0.98Y puts the bottom bar almost fully below the screen.
		// HideClickListener animates its y between 0.98Y and 0.88Y, which is 705 and 633 for Y =
		// 720.
		paramsbb.setMargins(0, (int) (Y * 0.98), 0, 0);
		paramsbb.height = (int) (Y * 0.18);
		fly_bottom_back.setLayoutParams(paramsbb);
		linearlayout.getLayoutParams().height = (int) (Y * 0.1);
		fly_hideclick.getLayoutParams().width = (int) (X * 0.15);
		fly_corner.getLayoutParams().height = (int) (Y * 0.06);
		fly_corner.getLayoutParams().width = (int) (X * 0.09);
		FrameLayout.LayoutParams paramssd = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramssd.setMargins((X - X / 4) / 2, (int) (Y * 0.867), 0, 0);
		paramssd.width = X / 9;
		paramssd.height = (int) (Y * 0.1 - 1);
		sdbtn.setLayoutParams(paramssd);
		FrameLayout.LayoutParams paramsphone = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsphone.setMargins((X - X / 4) / 2, (int) (Y * 0.867), 0, 0);
		paramsphone.width = X / 9;
		paramsphone.height = (int) (Y * 0.1 - 1);
		phonebtn.setLayoutParams(paramsphone);
		RelativeLayout.LayoutParams paramsonekey = new RelativeLayout.LayoutParams((int)(X * 0.07),  (int)(Y * 0.14));
		// The landing button sits at y = Y - 0.15Y - 0.18Y = 0.67Y, which is 482 for Y = 720. Its
		// x is X*0.93/2, which is 595 for X = 1280.
		paramsonekey.setMargins((int)(X * 0.93/2), (int)(Y - Y * 0.15 - Y * 0.18), 0, 0);
		onekeystart_landing.setLayoutParams(paramsonekey);
		
		RelativeLayout.LayoutParams paramsonekeytakeoff = new RelativeLayout.LayoutParams((int)(X * 0.07),  (int)(Y * 0.14));
		paramsonekeytakeoff.setMargins((int)(X * 0.93/2), Y /2, 0, 0);
		onekeystart_takeoff.setLayoutParams(paramsonekeytakeoff);
		FrameLayout.LayoutParams paramstitle = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramstitle.setMargins((int) (X *0.075), (int) (Y*0.03), 0, 0);
		paramstitle.width = (int) (X *0.85);
		paramstitle.height = (int) (Y*0.1);
		titlelayout.setLayoutParams(paramstitle);
		takephoto.getLayoutParams().width = (int) (Y * 0.15);
		record.getLayoutParams().width = (int) (Y * 0.15);
		stopbtn.getLayoutParams().width = (int) (Y * 0.15);		
		wifi.getLayoutParams().width = (int) (Y * 0.15);
		battery.getLayoutParams().width = (int) (Y * 0.15);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centers the clock horizontally: (X - 0.15Y) / 2 = (1280 - 108) / 2 = 586 for a 1280×720
		// screen.
		params.setMargins((int) ((X - Y * 0.15) / 2), (int) (Y * 0.03 + Y * 0.1), 0, 0);
		params.width = (int) (Y * 0.15);
		params.height = (int) (Y * 0.1);
		record_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Y * 0.05));
		record_time.setLayoutParams(params);
		margintop = Y / 4;
		marginleft = Y / 8;
		textsize = Y * 0.035;
		double seekbartop = Y * 0.77;
		double seekbarheight = package1.seekbarheight;
		double seekbarwidth = package1.seekbarwidth;
		// Both stick views are Y/2 square, which is 360 for Y = 720. initcurrent uses this value
		// to center the knobs.
		size = Y / 2;
		// Right stick's left edge: X - marginleft - size - 0.03X = 1280 - 90 - 360 - 38.4,
		// truncated to 791.
		int show2left = (int) (X - marginleft - size - X * 0.03);
		FrameLayout.LayoutParams paramsbar1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Places package1 near the right edge and vertically centered on Y/2, using its own
		// reported bar width and height.
		paramsbar1.setMargins((int) (X - (seekbarwidth / 2) - (seekbarheight / 2) - 10), (int) (Y / 2 - (seekbarheight / 2)), -X, 0);
		package1.setLayoutParams(paramsbar1);
		FrameLayout.LayoutParams paramsbar2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsbar2.setMargins((int) (marginleft), (int) (seekbartop), 0, 0);
		package2.setLayoutParams(paramsbar2);
		FrameLayout.LayoutParams paramsbar3 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsbar3.setMargins(show2left, (int) (seekbartop), 0, 0);
		package3.setLayoutParams(paramsbar3);
		FrameLayout.LayoutParams paramsl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsl.setMargins((int) marginleft, (int) margintop, 0, 0);
		paramsl.width = Y / 2;
		paramsl.height = Y / 2;
		show1.setLayoutParams(paramsl);
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Centers the upper label above the left stick. For Y = 720 the left margin is 90 + (360 -
		// 57.6) / 2 = 241 and the top is 180 - 25.2 - 3 = 151.
		params2.setMargins((int) (marginleft + (size - Y * 0.08) / 2), (int) (margintop - textsize - 3), 0, 0);
		upl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
		upl.setGravity(Gravity.CENTER);
		upl.setLayoutParams(params2);
		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Y * 7 / 200 is integer arithmetic, so for Y = 720 it gives 25 and the top is 180 +
		// 167.5, truncated to 347. The left margin is 90 - 25.2 - 12.6 - 5, truncated to 47.
		params3.setMargins((int) (marginleft - textsize - textsize / 2 - 5), (int) (margintop + (size - Y * 7 / 200) / 2), 0, 0);
		leftl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
		leftl.setGravity(Gravity.CENTER);
		leftl.setLayoutParams(params3);
		FrameLayout.LayoutParams paramsr = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsr.setMargins(show2left,(int) margintop, 0, 0);
		paramsr.width = Y / 2;
		paramsr.height = Y / 2;
		show2.setLayoutParams(paramsr);
		FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params5.setMargins((int) (show2left + (size - Y * 0.08) / 2), (int) (margintop - textsize - 3), 0, 0);
		upr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
		upr.setGravity(Gravity.CENTER);
		upr.setLayoutParams(params5);
		FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params6.setMargins((int) (show2left - textsize - textsize / 2 -1), (int) (margintop + (size - Y * 7 / 200) / 2), 0, 0);
		leftr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
		leftr.setGravity(Gravity.CENTER);
		leftr.setLayoutParams(params6);
		leftr.setLayoutParams(params6);
		
	}

	/**
	 * Starting needs a live connection, but stopping does not. Bit 128 in Data6_7record marks
	 * recording in byte 6 of the packet.
	 */
	public void record() {
		if (!isvideo) {
			if (CameraManagel.connect_status) {
				isvideo = true;
				camera_mgr.startRecord();
				record.setImageResource(R.drawable.recordvga_press);
				record_time.setVisibility(View.VISIBLE);
				StartTimerTask();
				Data6_7record = 128;
			}

		} else {
			isvideo = false;
			camera_mgr.save_cover = false;
			camera_mgr.stopRecord();
			record_time.setVisibility(View.GONE);
			record_time.setText(R.string.time);
			record.setImageResource(R.drawable.recordvga_off);
			StopTimerTask();
			Data6_7record = 0;
		}
	}

	/**
	 * Dispatches by view id. The SD and phone buttons open the same file screen and differ only in
	 * the static flag set just before.
	 */
	public void onClick(View view) {
		System.out.println("view.getId(): " + view.getId());
		Intent intent = null;
		switch (view.getId()) {
		case R.id.track:
			intent = new Intent(this, TrackActivity.class);
			startActivity(intent);
			break;

		case R.id.startback:
			// Sending is stopped before finish so no packets go out after this screen closes.
			stopSendMsg();
			finish();
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
			break;
		case R.id.take_photo:
			takephoto();
			break;
		case R.id.record:
			record();
			break;
		case R.id.sdbtn:
			FilesActivity.weathersdcard = true;
			intent = new Intent(this, FilesActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
			break;
		case R.id.phonebtn:
			FilesActivity.weathersdcard = false;
			intent = new Intent(this, FilesActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
			break;

		}
	}

	/**
	 * Reset recenters all three seekbars and raises bit 32 of byte 8 for three seconds, with the
	 * button disabled so it cannot be pressed again meanwhile. Speed and head are toggles that put
	 * 0x80 into bytes 5 and 7. Stop pulses 16 into byte 8 for one second.
	 */
	public void onClickFunc(View view) {
		switch (view.getId()) {
		case R.id.resettune:
			reset.setEnabled(false);
			reset.setImageResource(R.drawable.resettune_press);
			package1.refresh();
			package2.refresh();
			package3.refresh();
			Data8_5tinyreset = 32;
			Runnable r = new Runnable() {
			
				@Override
				public void run() {
					Data8_5tinyreset = 0;
					reset.setEnabled(true);
					reset.setImageResource(R.drawable.resettune_off);
				}
			};

			// The Handler is built on the main thread here, so the Runnable that re-enables the
			// button also runs there.
			new Handler().postDelayed(r, 3000);		
			break;
		case R.id.speedbtn:
			if (!speedbool) {
				speedbool = true;
				Data5_7speed = 0x80;
				speed.setImageResource(R.drawable.high_speed);
			} else {
				speedbool = false;
				Data5_7speed = 0;
				speed.setImageResource(R.drawable.low_speed);
			}
			break;
		case R.id.head:
			if (!headbool) {
				headbool = true;
				Data7_7head = 0x80;
				head.setImageResource(R.drawable.headbtn);
			} else {
				headbool = false;
				Data7_7head = 0;
				head.setImageResource(R.drawable.noheadbtn);
			}

			break;
		case R.id.stopbtn:
			Data8_4onestop = 16;
			stopbtn.setEnabled(false);
			Runnable r1 = new Runnable() {
				
				@Override
				public void run() {
					Data8_4onestop = 0;
					stopbtn.setEnabled(true);
				}
			};

			new Handler().postDelayed(r1, 1000);
			break;
			
		}
	}


	/**
	 * Posts code 12 so the visibility change happens on the main thread.
	 */
	@Override
	public void on_video(int res) {
		UI_Handler.sendEmptyMessage(12);
	}

	/**
	 * Status 1 cancels the countdown. Every other status starts it, and the countdown ends a
	 * running recording after ten seconds.
	 */
	public void on_connect(int res) {
		System.out.println("--------on_connect--------" + ": , status: " + res);
		switch (res) {
		case 1:
			UI_Handler.sendEmptyMessage(1);
			break;

		default:
			UI_Handler.sendEmptyMessage(2);
			break;
		}
	}

	/**
	 * Posts 6 for a positive result and 7 otherwise; UI_Handler takes no action on either.
	 */
	@Override
	public void on_record(int result) {
		if (result >= 1) {
			UI_Handler.sendEmptyMessage(6);
		} else {
			UI_Handler.sendEmptyMessage(7);
		}
	}
	
	/**
	 * Runs on every return to this screen. It restarts tilt input if gravity mode is on, reapplies
	 * the saved stick mode and recenters both sticks.
	 */
	protected void onResume() {
		super.onResume();
		if (show1.gravitymode) {
			acc.startGravity();
		}
		files.setImageResource(R.drawable.file720_off);
		slidercurrent();
		initcurrent();

	}

	/**
	 * Inverts the range 0..31 and leaves larger values unchanged: 1 becomes 31, 20 becomes 12, 31
	 * becomes 1, and 0 would become 32 but is capped to 31. An input of 40 returns 40.
	 */
	public int getSeekbarValue(int value) {
		int tmpvalue = value;
		if (tmpvalue <= 31) {
			tmpvalue = 31 - tmpvalue + 1;
			if (tmpvalue>31) {
				tmpvalue = 31;
			}
		}
		return tmpvalue;
	}
	
	/**
	 * Each part is null-checked, so repeat calls only repeat the setEnableSendData(0) call.
	 */
	public void stopSendMsg() {
		Ipcameral.setEnableSendData(0);
		if(timersend != null) {
			Log.e(TAG,"stopsend");
			timersend.cancel();
			timersend = null;
		}  
		if(mTask != null) { 
			mTask.cancel();
			mTask = null;
		}
	}
	
	private TimerTask mTask;
	
	/**
	 * An existing timer and task are cancelled before a new pair is made. onCreate and the hide
	 * toggle both call this method.
	 */
	public void startsendMsg() {
		if(timersend != null && mTask != null) {
			stopSendMsg();
		}
		Log.e(TAG,"startsend");
		Ipcameral.setEnableSendData(1);
		timersend = new Timer();
		// Sends the 10-byte control packet every 40 ms; the last byte is an XOR checksum plus 0x55
		timersend.schedule(mTask = new TimerTask() {
			@Override
			public void run() {
				// The sticks report 0..255 with 128 as center. Elevation maps 200 to 72 and 128 to
				// 0x80, and below center 100 becomes 155.
				targets[0] = (byte) AirSld.thro;
				if (AirSld.elev > 128) {
					targets[1] = (byte) (AirSld.elev - 128);
				} else if (AirSld.elev == 128) {
					targets[1] = (byte) -128;
				} else
					targets[1] = (byte) (255 - AirSld.elev);

				// Rudder and aileron at or above center are sent unchanged, so 200 casts to 0xC8.
				// Below center 127 - value is sent, so 100 becomes 27.
				if (AirSld.rudd >= 128) {
					targets[2] = (byte) AirSld.rudd;
				} else
					targets[2] = (byte) (127 - AirSld.rudd);
				if (AirSld.aile >= 128)
					targets[3] = (byte) AirSld.aile;
				else
					targets[3] = (byte) (127 - AirSld.aile);
				targets[4] = 0x20;
				// Addition binds tighter than &, so the whole sum is masked to 8 bits. A seekbar
				// value of 16 plus speed 0x80 gives 0x90.
				targets[5] = (byte) (getSeekbarValue(package1.elev) + Data5_6mode + Data5_7speed & 0xff);
				targets[6] = (byte) (getSeekbarValue(package1.rudd) + Data6_6photo + Data6_7record & 0xff);
				targets[7] = (byte) (getSeekbarValue(package1.aile) + Data7_6takeoff + Data7_7head & 0xff);
				// The three terms 32, 16 and 8 are different bits, so their sum equals their OR.
				targets[8] = (byte) (Data8_5tinyreset + Data8_4onestop + Data8_3landing);
				// Java bytes are signed, but XOR of the sign-extended values keeps the same low 8
				// bits. If the XOR is 0xC0, then 0xC0 + 0x55 = 0x115, and the cast keeps 0x15.
				targets[9] = (byte) ((targets[0] ^ targets[1] ^ targets[2] ^ targets[3] ^ targets[4] ^ targets[5] ^ targets[6] ^ targets[7] ^ targets[8]) + 0x55);
				camera_mgr.sendCtrlData(targets, targets.length);
			}
		}, 0, 40);
	}
	
	/**
	 * Reads the saved "values" setting, defaulting to 1. Modes 1 and 2 swap which stick axes and
	 * seekbars get which labels and roles. Any other stored number leaves the current setup as it
	 * is.
	 */
	private void slidercurrent() {
		selectmode = userInfo.getInt("values", 1);
		if (selectmode == 1) {
			show1.mode = 2;
			show2.mode = 1;
			upl.setText(R.string.throttle);
			leftl.setText(R.string.lrside);
			upr.setText(R.string.fb);
			leftr.setText(R.string.lr);
			mode.setImageResource(R.drawable.mode1);
			package1.initView(1);
			package2.initView(3);
			package3.initView(2);
		} else if (selectmode == 2) {
			show1.mode = 4;
			show2.mode = 3;
			upl.setText(R.string.throttle);
			leftl.setText(R.string.lr);
			upr.setText(R.string.fb);
			leftr.setText(R.string.lrside);
			mode.setImageResource(R.drawable.mode2);
			package1.initView(1);
			package2.initView(2);
			package3.initView(3);
		}
	}

	/**
	 * Puts all four stick values at center 128 and moves both knobs to (size - radius) / 2. show2
	 * also uses show1's radius, so both views must share one knob radius.
	 */
	private void initcurrent() {
		AirSld.elev = 128;
		AirSld.aile = 128;
		AirSld.thro = 128;
		AirSld.rudd = 128;
		show1.currentY = (size - show1.radius) / 2;
		show1.currentX = (size - show1.radius) / 2;
		show1.postInvalidate();
		show2.currentY = (size - show1.radius) / 2;
		show2.currentX = (size - show1.radius) / 2;
		show2.postInvalidate();
	}

	/**
	 * Counters are reset, so after the first second the clock reads "00:01".
	 */
	private void StartTimerTask() {
		sec = 0;
		min = 0;
		secondText = null;
		minuteText = null;
		timer = new Timer();
		// The first tick comes after 1 s. At min 2 and sec 5 the text becomes "02:05". At 60
		// minutes message 13 stops the recording, this timer and the display.
		timer.schedule(new TimerTask() {
			public void run() {
				sec++;
				if (sec == 60) {
					sec = 0;
					min++;
					if (min == 60) {
						UI_Handler.sendEmptyMessage(13);
						// At 60 minutes the task returns without posting a time update. Message 13
						// then cancels the timer if recording is still running.
						return;
					}
				}
				minuteText = min + "";
				secondText = sec + "";
				if (sec < 10) {
					secondText = "0" + sec;
				}
				if (min < 10) {
					minuteText = "0" + min;
				}
				Message message = new Message();
				message.what = TIME_UPDATE;
				UI_Handler.sendMessage(message);
			}
		}, 1000, 1000);
	}
	private TextView upl, upr, leftl, leftr;
	
	/**
	 * Runs two float animations together on one target for the given number of milliseconds, for
	 * example "x" and "y" as used by the bottom bar.
	 */
	private AnimatorSet modelAnimator(Object target, String modex, double x1, double x2, String modey, double y1, double y2, long time) {
		ObjectAnimator animX = ObjectAnimator.ofFloat(target, modex, (float) x1, (float) x2);
		ObjectAnimator animY = ObjectAnimator.ofFloat(target, modey, (float) y1, (float) y2);
		AnimatorSet animSet = new AnimatorSet();
		animSet.play(animX).with(animY);
		animSet.setDuration(time);
		return animSet;
	}
	
	/**
	 * Needs StartTimerTask to have created timer first, which record does before any stop path
	 * runs.
	 */
	private void StopTimerTask() {
		timer.cancel();
	}

	/**
	 * Toggles the SD and phone buttons. When shown, sdbtn slides up by 0.1Y and phonebtn keeps its
	 * place.
	 */
	class FilesClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (!expandbool) {
				AnimatorSet animsetsd = modelAnimator(sdbtn, "translationX", 0, 0, "translationY", 0, -Y * 0.1, 200);
				AnimatorSet animsetphone = modelAnimator(phonebtn, "translationX", 0, 0, "translationY", 0, 0, 200);
				sdbtn.setVisibility(View.VISIBLE);
				phonebtn.setVisibility(View.VISIBLE);
				animsetsd.start();
				animsetphone.start();
				files.setImageResource(R.drawable.file720_press);
				expandbool = true;
			} else {
				sdbtn.setVisibility(View.GONE);
				phonebtn.setVisibility(View.GONE);
				files.setImageResource(R.drawable.file720_off);
				expandbool = false;
			}
		}
	}


	/**
	 * hideclickbool true means the bar is lowered. Raising it lifts takeoff from Y/2 to 0.4Y and
	 * landing from 0.67Y to 0.598Y, so for Y = 720 landing moves from 482 to 430. Lowering
	 * reverses this and first collapses the file buttons.
	 */
	private class HideClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (!hideclickbool) {
				if (expandbool) {
					sdbtn.setVisibility(View.GONE);
					phonebtn.setVisibility(View.GONE);
					expandbool = false;
				}
				AnimatorSet animsetbottom = modelAnimator(fly_bottom_back, "x", 0, 0, "y", 0.88 * Y, 0.98 * Y, 200);
				animsetbottom.start();
				modelAnimator(onekeystart_takeoff, "x", X*0.93/2, X*0.93/2, "y", Y*0.4, Y/2, 200).start();
				modelAnimator(onekeystart_landing, "x", X*0.93/2, X*0.93/2, "y", Y - Y * 0.15 - Y * 0.18*1.4, Y - Y * 0.15 - Y*0.18, 200).start();
				fly_corner.setImageResource(R.drawable.menu_up);
				files.setImageResource(R.drawable.file720_off);
				hideclickbool = true;
			} else {
				AnimatorSet animsetbottom = modelAnimator(fly_bottom_back, "x", 0, 0, "y", 0.98* Y, 0.88 * Y, 200);
				animsetbottom.start();
				fly_corner.setImageResource(R.drawable.menu_down);
				hideclickbool = false;
				modelAnimator(onekeystart_takeoff, "x", X*0.93/2, X*0.93/2, "y", Y/2, (int)(Y*0.4), 200).start();
				modelAnimator(onekeystart_landing, "x", X*0.93/2, X*0.93/2, "y", Y - Y * 0.15 - Y*0.18, (int)(Y - Y * 0.15 - Y * 0.18*1.4), 200).start();
			}
		}
	}

	/**
	 * Raises bit 0x40 in byte 7 and clears the landing bits, then a Runnable clears takeoff and
	 * resets the icon after one second. The two commands never stay set together.
	 */
	class OneKeyListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			System.out.println("一键起飞的点击事件");
			Data7_6takeoff = Data7_6takeoff |0x40;
			Data8_3landing = Data8_3landing & 0x00;
			onekeystart_takeoff.setImageResource(R.drawable.takeoff_sel);
			Runnable r1 = new Runnable() {
				
				@Override
				public void run() {
					onekeystart_takeoff.setImageResource(R.drawable.takeoff_nor);
					Data7_6takeoff = Data7_6takeoff & 0x00;
				}
			};
			new Handler().postDelayed(r1, 1000);
			
		}
		
	}
	
	/**
	 * Mirror of takeoff: it raises bit 0x08 in byte 8 for one second and clears the takeoff value.
	 */
	class OneLandingKeyListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Data8_3landing = Data8_3landing | 0x08;
			Data7_6takeoff = Data7_6takeoff & 0x00;
			onekeystart_landing.setImageResource(R.drawable.landing_sel);
			Runnable r1 = new Runnable() {
				
				@Override
				public void run() {
					onekeystart_landing.setImageResource(R.drawable.landing_nor);
					Data8_3landing = Data8_3landing & 0x00;
				}
			};
			new Handler().postDelayed(r1, 1000);
		}
	}
	
	/**
	 * Hiding removes the stick and trim panels, disables the mode button and stops packet sending.
	 * Showing brings them back and restarts sending.
	 */
	class HideListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (!hideswitch) {
				airslider.setVisibility(View.GONE);
				tinylayout.setVisibility(View.GONE);
				stopbtn.setVisibility(View.INVISIBLE);
				onekeystart_takeoff.setVisibility(View.GONE);
				onekeystart_landing.setVisibility(View.GONE);
				hide.setImageResource(R.drawable.hide_press);
				mode.setEnabled(false);
				stopSendMsg();
				hideswitch = true;
			} else {
				onekeystart_takeoff.setVisibility(View.VISIBLE);
				onekeystart_landing.setVisibility(View.VISIBLE);
				airslider.setVisibility(View.VISIBLE);
				tinylayout.setVisibility(View.VISIBLE);
				stopbtn.setVisibility(View.VISIBLE);
				hide.setImageResource(R.drawable.hide_off);
				mode.setEnabled(true);
				startsendMsg();
				hideswitch = false;
			}

		}
	}

	/**
	 * Flips the saved setting between 1 and 2 with a synchronous commit, then slidercurrent reads
	 * it back and initcurrent recenters the sticks.
	 */
	class ModeListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (selectmode == 1) {
				userInfo.edit().putInt("values", 2).commit();
			} else if (selectmode == 2) {
				userInfo.edit().putInt("values", 1).commit();
			}
			slidercurrent();
			initcurrent();
		}
	}

	/**
	 * Toggles the static gravity flag shared through AirSld. Each switch-on creates a new
	 * Accelerate, and switch-off ends the current one.
	 */
	class GravityListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			AirSld.gravitymode = !AirSld.gravitymode;
			if (AirSld.gravitymode) {
				gravity.setImageResource(R.drawable.gravity_press);
				acc = new Accelerate(NewlibStartActivity.this);
				acc.startGravity();
			} else {
				acc.endGravity();
				gravity.setImageResource(R.drawable.gravity_off);
			}
		}
	}

	/**
	 * Only acts in gravity mode. A press replaces acc with a fresh started instance, and a release
	 * ends it. Returning false lets the view's own touch handling still run.
	 */
	class MiddleThroOnTouchListener implements OnTouchListener {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (AirSld.gravitymode) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					acc.endGravity();
					acc = new Accelerate(NewlibStartActivity.this);
					acc.startGravity();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					acc.endGravity();
				}
			}
			return false;
		}
	}

	/**
	 * Besides the phone-side recording, the SD card recording is stopped through Ipcameral, and
	 * the record icon and clock are reset.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// onResume starts the tilt listener again.
		if (show1.gravitymode) {
			acc.endGravity();
		}
		if (camera_mgr.record_status()) {
			StopTimerTask();
			record_time.setVisibility(View.GONE);
			record_time.setText(R.string.time);
			record.setImageResource(R.drawable.recordvga_off);
			camera_mgr.stopRecord();
			Ipcameral.getInstance().stopSDCarRecord();
			isvideo = false;
			Data6_7record = 0;
		}
		// The expanded file buttons are collapsed so the screen returns with the menu closed.
		if (expandbool) {
			sdbtn.setVisibility(View.GONE);
			phonebtn.setVisibility(View.GONE);
			expandbool = false;
		}
	}

	@Override
	protected void onDestroy() {
		System.out.println("--------LiveActivity onDestroy--------");
		Log.e(TAG,"权限状态 :"+Ipcameral.getLogicPrivilegeState());
		// When the privilege state reads 1, it is set again with this device's local IP before the
		// screen is torn down.
		if(Ipcameral.getLogicPrivilegeState() == 1) {
			Ipcameral.SetLogicPrivilege(1, WifiStateReceiver.getLocalHostIp());
		}
		camera_mgr.stopGetCrt();
		show1.exitSld();
		show2.exitSld();
		// Clearing the listener and context stops the manager from calling back into a finished
		// activity.
		camera_mgr.set_live_listener(null);
		camera_mgr.setContext(null);
		if (isConnect) {
			isConnect = false;
			unregisterReceiver(wifistatereceiver);
			wifi.setImageLevel(0);
		}
		stopSendMsg();
		super.onDestroy();
	}
	
	/**
	 * Plays the same slide-out animation as the on-screen back button. Packet sending is stopped
	 * later in onDestroy.
	 */
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        System.out.println("按下了back键   onBackPressed()");
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }
	
}
