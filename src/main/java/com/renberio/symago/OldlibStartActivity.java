/*
 * Runs a full-screen flight screen that shows a camera's live video and, every 40 ms while the
 * camera reports a connection, packs two on-screen sticks, three trim bars and several button
 * flags into a 10-byte frame. The frame goes out either by serial write or as a UDP datagram.
 * Callbacks from CameraManage arrive through on_connect, on_video and on_record and are turned
 * into numbered messages for UI_Handler, which changes views and timers on the main thread. Button
 * listeners only change the Data fields and images, and the send loop reads those fields on its
 * Timer thread, so a flag set by a tap goes out on the next tick. onResume starts the Wi-Fi poll,
 * tilt input and send loop; onPause stops the first two, and hiding the controls stops the third.
 */
package com.renberio.symago;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.thinker.camlib.CamLib;
import com.renberio.myview.Accelerate;
import com.renberio.myview.AirSld;
import com.renberio.symatrack.TrackActivity;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * UI_Handler is an anonymous Handler subclass, which is what the HandlerLeak suppression covers.
 * The activity registers itself as the camera manager's live listener.
 */
@SuppressLint("HandlerLeak")
public class OldlibStartActivity extends BaseActivity implements CameraManage.live_ui_listerner{

	//定义加速计，首先给一个静态变量
	public static Accelerate acc;
	/**
	 * Static, and set in onCreate to the newest instance.
	 */
	public static OldlibStartActivity Oldinstance = null;

	private SharedPreferences userInfo;
	private CameraManage camera_mgr;
	/**
	 * Screen size copied from MainActivity when the activity object is built. Every size and
	 * margin in initLayout and every animation offset is a fraction of these two numbers.
	 */
	private int X = MainActivity.width;
	private int Y = MainActivity.height;
	private ImageView photo,record,stopbtn,sdbtn,phonebtn,
	                  gravity,onekeystart_takeoff,onkeystart_landing,
	                  files,speed,wifi,battery,hide,reset,head,fly_corner,
	                  mode,back,track,fly_hideclick,middle_grivtiybg;
	private FrameLayout airslider,tinylayout;
	private RelativeLayout titlelayout,fly_bottom_back,takeoff_rl;
	private LinearLayout linearlayout;
	private TextView record_time;
	/**
	 * Stick layout metrics derived from Y in initLayout and reused for the label positions there.
	 */
	public static double marginleft,margintop,textsize;
	private TextView leftl,upl,leftr,upr;
	private SurfaceView video_view,video_view_r;
	private String photopath = FileManageSys.get_snapshot_path();
	private String videopath = FileManageSys.get_record_path();
	private float size;
	/**
	 * HideListener shows the controls when this is true and hides them when it is false. It starts
	 * true, so the first tap takes the show branch and restarts the send loop.
	 */
	private boolean hideswitch = true;
	/**
	 * Whether wifistatereceiver is registered. It guards each registerReceiver call so the
	 * receiver is registered once, and onDestroy unregisters only when it was registered.
	 */
	private boolean isConnect = false;
	private boolean speedbool = false;
	private boolean headbool = false;
	/**
	 * True while the bottom bar rests at 0.98·Y, false while it is raised to 0.88·Y.
	 */
	private boolean hideclickbool = true;
	/**
	 * True while the sd and phone buttons are shown.
	 */
	private boolean expandbool = false;
	public static WifiStateReceiver wifistatereceiver = null;
	private IntentFilter filter;
	private Handler UI_Handler;
	private Timer timer,timersend;
	private int sec= 0;  
	private int min= 0; 
	private String secondText;
	private String minuteText;
	public static AirSld show1,show2;
	private int selectmode;
	float[] values;
	/**
	 * Message code for the record clock, distinct from the other codes UI_Handler handles.
	 */
	private final int TIME_UPDATE = 100;

	/**
	 * startsendMsg sets mTimerTask each time it schedules a loop. stopSendMsg cancels only when
	 * both mTimerTask and timersend are non-null.
	 */
	public OldlibStartActivity() {
		mTimerTask = null;
	}
	Context context = this;
	/**
	 * Flag values added into frame bytes 5 to 8 by the send loop, one bit each. For example,
	 * Data5_7speed is 0x80 in byte 5 and Data8_4onestop is 0x10 in byte 8. Data8_4onestop is
	 * public static, unlike the rest.
	 */
	public static int Data8_4onestop = 0;
	private int Data5_6mode = 0;
	private int Data5_7speed;
	private int Data6_6photo;
	private int Data6_7record;
	private int Data7_6takeoff;
	private int Data7_7head;
	private int Data8_3landing;
	private int Data8_5tinyreset;

	/**
	 * The control frame, rebuilt in place on every tick and sent whole. Bytes 0–3 hold the sticks,
	 * byte 4 is a constant 0x20, bytes 5–7 hold trims plus flags, byte 8 holds one-shot flags and
	 * byte 9 is the checksum.
	 */
	private byte[] targets = new byte[10];
	/**
	 * Starts at 5, so the send loop neither writes UDP nor reopens serial until storeSerialResult()
	 * stores 0 or -20.
	 */
	private static int mSerialResult = 5;
	/**
	 * Flipped together with AirSld.gravitymode on each gravity button tap.
	 */
	public static boolean isPressGravity = false; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, which is why it comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the screen from dimming while this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_start_720);
        Oldinstance = this;
        
        // The manager handed over by WelcomeActivity, if any, is shut down with exitApk() before a
        // fresh one replaces it, so only one manager stays active.
        camera_mgr = WelcomeActivity.camera;
        if (camera_mgr != null)
            camera_mgr.exitApk();
        camera_mgr = new CameraManage();
		// initView must run before initLayout, which sizes the views it finds. Both must run
		// before the block below, which uses video_view and the filter that initLayout builds.
		initView();
		initLayout();
		
		camera_mgr.set_live_listener(this);
		camera_mgr.setContext(this);
		// If the fresh manager already reports a connection, this reopens serial when the last
		// attempt stored -20 and attaches the video view. initLayout has already registered the
		// receiver, so the isConnect check skips a second registration.
		if (camera_mgr.connect_status) {
			if(mSerialResult== -20)
				storeSerialResult(camera_mgr.openSerial());
			if(!isConnect) {
				isConnect = true;
				registerReceiver(wifistatereceiver, filter);
			}
			camera_mgr.set_video_view(video_view);
		}
		// Creates the snapshot and recording folders if they are missing; mkdirs also creates any
		// missing parents.
		File photoFolder = new File(photopath);
		File videoFolder = new File(videopath);
		if(!photoFolder.exists()) 
			photoFolder.mkdirs();
		if(!videoFolder.exists()) 
			videoFolder.mkdirs();
		// Holds the stick mode under the key "values". slidercurrent reads it and ModeListener
		// flips it.
		userInfo = getSharedPreferences ("test_info", MODE_PRIVATE);	
		
		gravity.setOnClickListener(new GravityListener());
		hide.setOnClickListener(new HideListener());
		mode.setOnClickListener(new ModeListener());
		files.setOnClickListener(new FilesClickListener());
		fly_hideclick.setOnClickListener(new HideClickListener());
		onekeystart_takeoff.setOnClickListener(new OneKeyListener());
		onkeystart_landing.setOnClickListener(new OneLandingKeyListener());
		middle_grivtiybg.setOnTouchListener(new MiddleThroOnTouchListener());
		
		// Created on the main thread, so camera callbacks and the record timer post numbered
		// messages here to touch views safely on that thread.
		UI_Handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// on_connect with res 1 lands here.
					ObtainBaudRate.BaudRate(UI_Handler);
					break;
				// Any other on_connect result lands here. It stops recording and restarts the
				// camera library, then stops playback, hides both surfaces and closes serial.
				case 2:
					if (camera_mgr.record_status()) {
						camera_mgr.stopRecord();
						CamLib.deinitIpcamLib();
						Integer x = new Integer(0);
						Integer y = new Integer(0);
						CamLib.initIpcamLib(
								x,
								y,
								"EFGBFFBJKDJIGEJIENGKFIEHHBMAHONDGJFPBACDBKJCLOLFCEAOCFOBHDLPJEKCAKMMLMCHOLMHACDDJJNIIJAD",
								"203.0.113.10", 18118, 30000);
					}
					if (camera_mgr.play_status) {
						camera_mgr.stop_video();
						video_view.setVisibility(View.GONE);
						video_view_r.setVisibility(View.GONE);
						// Clearing play_status lets the onResume poll call play_video again once a
						// connection exists.
						camera_mgr.play_status = false;
						camera_mgr.closeSerial();
					}
					break;
				case 4:
					// on_video with res 4: hides both surfaces and ends any recording.
					video_view.setVisibility(View.GONE);
					video_view_r.setVisibility(View.GONE);
					if (camera_mgr.record_status()) 
						camera_mgr.stopRecord();
					break;
				case 5:
					video_view.setVisibility(View.VISIBLE);
					break;
				// Recording started: byte 6 bit 7 goes high in the frame and the clock restarts
				// from 00:00.
				case 6:
					record.setImageResource(R.drawable.record720_press);
					record_time.setVisibility(View.VISIBLE);
					StartTimerTask();
					Data6_7record = 0x80;
					break;
				case 7:
					// Recording stopped: the clock text goes back to its resource default and the
					// record bit in byte 6 is cleared.
					StopTimerTask();
					record_time.setVisibility(View.GONE);
					record_time.setText(R.string.time);
					record.setImageResource(R.drawable.record720_off);
					Data6_7record = 0;
					break;
				case 9:
					// The serial result is stored before playback starts, so the send loop sees 0
					// or -20. The logged value is the same number.
					int serialResult = storeSerialResult(camera_mgr.openSerial());
					Log.e("Lib statue", serialResult + "");
					
					camera_mgr.play_video(video_view);
					break;
				case 11:
					// Marks the camera disconnected. The send loop builds no frames until
					// connect_status is true again.
					camera_mgr.connect_status = false;
					Toast.makeText(OldlibStartActivity.this,getString(R.string.baudreset), Toast.LENGTH_LONG).show();
					break;
				// Sent once a second by the recording timer, with minuteText and secondText already
				// padded to two digits.
				case TIME_UPDATE:
					record_time.setText(minuteText + ":" + secondText);
					break;
				}
			}
		};
	}
	
	/**
	 * Zeroes six of the frame flags and binds each view field. A view missing from
	 * activity_start_720 would leave its field null and fail in initLayout.
	 */
	private void initView() {
		
		Data5_7speed = 0;
		Data6_6photo = 0;
		Data6_7record = 0;
		Data7_6takeoff = 0;
		Data7_7head = 0;
		Data8_3landing = 0;
		track = (ImageView) findViewById(R.id.track);
		back = (ImageView) findViewById(R.id.startback);
		middle_grivtiybg = (ImageView) findViewById(R.id.middlethro);
		fly_corner = (ImageView) findViewById(R.id.fly_corner);
		fly_hideclick = (ImageView) findViewById(R.id.fly_hideclick);
		fly_bottom_back = (RelativeLayout) findViewById(R.id.fly_bottom_back);
		linearlayout = (LinearLayout) findViewById(R.id.aircraftlayout);
		titlelayout = (RelativeLayout) findViewById(R.id.starttitle_layout);
		airslider = (FrameLayout) findViewById(R.id.airslider);
		tinylayout = (FrameLayout) findViewById(R.id.tinylayout);
		photo = (ImageView) findViewById(R.id.take_photo);
		record = (ImageView) findViewById(R.id.record);
		stopbtn = (ImageView) findViewById(R.id.stopbtn);
		files = (ImageView) findViewById(R.id.files);
		sdbtn = (ImageView) findViewById(R.id.sdbtn);
		phonebtn = (ImageView) findViewById(R.id.phonebtn);
		onekeystart_takeoff = (ImageView) findViewById(R.id.onekeystart_takeoff);
		onkeystart_landing = (ImageView) findViewById(R.id.onekeystart_landing);
		gravity = (ImageView) findViewById(R.id.gravity);
		wifi = (ImageView) findViewById(R.id.wifi);
		battery = (ImageView) findViewById(R.id.battery);
		hide = (ImageView) findViewById(R.id.hide);
		reset = (ImageView) findViewById(R.id.resettune);
		record_time = (TextView) findViewById(R.id.record_time);
		mode = (ImageView) findViewById(R.id.mode);
		video_view = (SurfaceView) findViewById(R.id.sView_rc);
		video_view_r = (SurfaceView) findViewById(R.id.sView_r_rc);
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
	 * Registers the Wi-Fi receiver and sizes every control from X and Y so the layout scales with
	 * the screen. With X=1280 and Y=720: marginleft is 90, margintop 180, textsize 25.2 and size
	 * 360, and show2left = 1280−90−360−38.4 = 791.6, truncated to 791.
	 */
	private void initLayout() {

		wifistatereceiver = new WifiStateReceiver(this, wifi);
		filter = new IntentFilter();
		filter.addAction("android.net.wifi.RSSI_CHANGED");
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		if (!isConnect) {
			isConnect = true;
			registerReceiver(wifistatereceiver, filter);
		}
		video_view.getLayoutParams().width = X;
		// The second surface gets half the screen width.
		video_view_r.getLayoutParams().width = X/2;
		
		LayoutParams paramsbb = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		// A top margin of 0.98·Y leaves only the top edge of the 0.18·Y-high bar on screen.
		// HideClickListener slides it between 0.98·Y and 0.88·Y.
		paramsbb.setMargins(0,(int) (Y*0.98),0,0);
		paramsbb.height = (int) (Y*0.18);
		fly_bottom_back.setLayoutParams(paramsbb);
		linearlayout.getLayoutParams().height = (int) (Y*0.1);
 
	
		fly_hideclick.getLayoutParams().width = (int) (X*0.15);
		fly_corner.getLayoutParams().height = (int) (Y*0.06);
		fly_corner.getLayoutParams().width = (int) (X*0.09);

		LayoutParams paramssd = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// (X−X/4)/2 is 3X/8, for example 480 when X is 1280. The sd and phone buttons share this
		// spot, and FilesClickListener shifts sdbtn up by 0.1·Y.
		paramssd.setMargins((X-X/4)/2, (int) (Y*0.867), 0, 0);
		paramssd.width = X/9;
		paramssd.height = (int) (Y*0.10-1);
		sdbtn.setLayoutParams(paramssd);
		LayoutParams paramsphone = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		paramsphone.setMargins((X-X/4)/2, (int) (Y*0.867), 0, 0);
		paramsphone.width = X/9;
		paramsphone.height = (int) (Y*0.10-1);
		phonebtn.setLayoutParams(paramsphone);
		LayoutParams paramstitle = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		paramstitle.setMargins((int) (X*0.075),(int) (Y*0.03), 0, 0);
		paramstitle.width = (int) (X*0.85);
		paramstitle.height = (int) (Y*0.1);
		titlelayout.setLayoutParams(paramstitle);
		
		photo.getLayoutParams().width = (int) (Y*0.15);
		record.getLayoutParams().width = (int) (Y*0.15);
		stopbtn.getLayoutParams().width = (int) (Y*0.15);
		wifi.getLayoutParams().width = (int) (Y*0.15);
		battery.getLayoutParams().width = (int) (Y*0.15);
		
		LayoutParams params = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Centres the record clock horizontally: (1280−108)/2 = 586 for X=1280 and Y=720. Its top,
		// 0.13·Y, is where the title bar (0.03·Y margin plus 0.1·Y height) ends.
		params.setMargins((int) ((X-Y*0.15)/2), (int) (Y*0.03+Y*0.1), 0, 0);
		params.width = (int) (Y*0.15);
		params.height = (int) (Y*0.1);
		record_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(Y*0.05));
		record_time.setLayoutParams(params);
		
		// Y/8 and Y/4 are integer divisions done before widening to double, so Y=700 gives 87
		// rather than 87.5.
		marginleft = Y/8;
		margintop = Y/4;
		textsize = 0.035*Y;
		double seekbartop = Y * 0.77;
		// The bar sizes come from package1's own fields, which is why initView must have bound it
		// first.
		double seekbarheight = package1.seekbarheight;
		double seekbarwidth = package1.seekbarwidth;
		size = Y/2;
		int show2left = (int) (X-marginleft-size-X*0.03);
		
		LayoutParams paramsbar1 = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		// package1 sits at the right edge and is centred vertically on Y/2.
		paramsbar1.setMargins((int)(X - seekbarwidth/2-seekbarheight/2-10), (int) (Y/2-seekbarheight/2), -X, 0);
		package1.setLayoutParams(paramsbar1);
		LayoutParams paramsbar2 = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		// package2 lines up under the left stick and package3 under the right one, both at 0.77·Y.
		paramsbar2.setMargins((int) (marginleft), (int) seekbartop, 0, 0);
		package2.setLayoutParams(paramsbar2);
		LayoutParams paramsbar3 = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		paramsbar3.setMargins(show2left, (int) seekbartop, 0, 0);
		package3.setLayoutParams(paramsbar3);

		LayoutParams paramsl = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		paramsl.setMargins((int) (marginleft), (int) (margintop), 0, 0);
		paramsl.width = Y/2;
		paramsl.height = Y/2;
		show1.setLayoutParams(paramsl);
		
		LayoutParams params2 = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// upl is centred above show1, textsize+3 px above its top, and leftl sits to its left,
		// centred vertically. upr and leftr below do the same for show2 at show2left.
		params2.setMargins((int) (marginleft+(size-Y*0.08)/2), (int) (margintop-textsize-3), 0, 0);
		upl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)textsize);
		upl.setGravity(Gravity.CENTER);
		upl.setLayoutParams(params2);
		LayoutParams params3 = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params3.setMargins((int) (marginleft-textsize-textsize/2-5), (int) (margintop+(size-Y*7/200)/2), 0, 0);
		leftl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)textsize);
		leftl.setGravity(Gravity.CENTER);
		leftl.setLayoutParams(params3);

		LayoutParams paramsr = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		paramsr.setMargins(show2left, (int) (margintop), 0, 0);
		paramsr.width = Y/2;
		paramsr.height = Y/2;
		show2.setLayoutParams(paramsr);

		LayoutParams params5 = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params5.setMargins((int) (show2left+(size-Y*0.08)/2), (int) (margintop-textsize-3), 0, 0);
		upr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)textsize);
		upr.setGravity(Gravity.CENTER);
		upr.setLayoutParams(params5);
		LayoutParams params6 = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params6.setMargins((int) (show2left-(textsize)-(textsize)/2-1), (int) (margintop+(size-Y*7/200)/2), 0, 0);
		leftr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)textsize);
		leftr.setGravity(Gravity.CENTER);
		leftr.setLayoutParams(params6);

		RelativeLayout.LayoutParams paramsonekey = new RelativeLayout.LayoutParams((int)(X*0.07),(int)(Y*0.14));
		// Landing starts at 0.67·Y and takeoff at Y/2, both at 0.465·X. HideClickListener moves
		// takeoff by 0.1·Y and landing by 0.072·Y.
		paramsonekey.setMargins((int)(X*0.93/2), (int) (Y-Y*0.15-Y*0.18), 0, 0);
		onkeystart_landing.setLayoutParams(paramsonekey);
		RelativeLayout.LayoutParams paramsonekeytakeoff = new RelativeLayout.LayoutParams((int)(X*0.07),(int)(Y*0.14));
		paramsonekeytakeoff.setMargins((int)(X*0.93/2), Y/2, 0, 0);
		onekeystart_takeoff.setLayoutParams(paramsonekeytakeoff);
	
		
	}
	
	@SuppressWarnings("deprecation")
	public void onClick(View view) {
		Intent i;
		switch (view.getId()) {
			case R.id.startback:
				// Back ends the activity and the send loop, and closes serial when connected. The
				// slide animation is set after finish so it applies to this exit.
				finish();
				stopSendMsg();
				if(camera_mgr.connect_status)		
					camera_mgr.closeSerial();
				this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
				break;
			
			case R.id.track:
				Intent intent = new Intent(OldlibStartActivity.this,TrackActivity.class);
				startActivity(intent);
				this.overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_top);
				break;
			case R.id.record:
				// Record works only while video plays. It starts only when connected and not
				// already recording; every other case calls stopRecord. The button image changes
				// later, when on_record reports back.
				if (camera_mgr.play_status) {
					if (false == camera_mgr.record_status()
							&& camera_mgr.connect_status) {
						camera_mgr.startRecord();
					} else
						camera_mgr.stopRecord();
				}
				break;
			case R.id.take_photo:
				camera_mgr.snapshot();
				Toast.makeText(OldlibStartActivity.this, "snapshot",
						Toast.LENGTH_SHORT).show();
				break;
			case R.id.phonebtn:
				// The static flag is set before FilesActivity starts: false for phonebtn, true for
				// sdbtn.
				FilesActivity.weathersdcard = false;
				i = new Intent(this,FilesActivity.class);
				startActivity(i);
				this.overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_top);
				break;
			case R.id.sdbtn:
				FilesActivity.weathersdcard = true;
				i = new Intent(this,FilesActivity.class);
				startActivity(i);
				this.overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_top);
				break;
		}
	}
	
	/**
	 * Second click handler for flight toggles. Speed and head flip a bit-7 flag in bytes 5 and 7.
	 * Reset and stop raise one-shot bits in byte 8 and clear them later on a main-thread Handler.
	 */
	public void onClickFunc(View view) {
		
		switch (view.getId()) {
		case R.id.speedbtn:
			if (speedbool == false) {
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
			if (headbool == false) {
				headbool = true;
				Data7_7head = 0x80;
				head.setImageResource(R.drawable.headbtn);
			} else {
				headbool = false;
				Data7_7head = 0;
				head.setImageResource(R.drawable.noheadbtn);
			}
			break;	
		case R.id.resettune:
			// The button stays disabled for the 3 s that the 0x20 reset bit is set, so about 75
			// frames at 40 ms carry it. All three trim bars are refreshed first.
			reset.setEnabled(false); 
			reset.setImageResource(R.drawable.resettune_press);
			package1.refresh();
			package2.refresh();
			package3.refresh();
			Data8_5tinyreset = 0x20;
			Runnable r = new Runnable() {    
		         public void run() { 
		        	Data8_5tinyreset = 0;
		        	reset.setEnabled(true);
		        	reset.setImageResource(R.drawable.resettune_off);
		         }   
		    };  
			Handler handler=new Handler();    
		    handler.postDelayed(r, 3000);  
			break;
		case R.id.stopbtn:
			// The stop bit 0x10 stays set for 1 s, about 25 frames, and the button is disabled
			// meanwhile.
			Data8_4onestop = 0x10;
			stopbtn.setEnabled(false); 
			Runnable r1 = new Runnable() {    
		         public void run() { 
		        	 Data8_4onestop = 0;
		        	 stopbtn.setEnabled(true);
		         }   
		    };  
			Handler handler1=new Handler();    
		    handler1.postDelayed(r1, 1000);  
			break;
		}
	}
	
	Timer connectTimer;
	TimerTask connectTimerTask;
	/** Runs the Wi-Fi poll that onResume starts. */
	private final Handler handler = new Handler();
	@Override
	public void on_video(int error,int res) {
		switch(res){
		case 3:
			UI_Handler.sendEmptyMessage(3);
			break;
		case 4:
			UI_Handler.sendEmptyMessage(4);
			break;
		case 5:
			UI_Handler.sendEmptyMessage(5);
			break;
		}
	}

	@Override
	public void on_connect(int error,int res) {
		switch(res){
		case 1:
			UI_Handler.sendEmptyMessage(1);
			break;
		default:
			UI_Handler.sendEmptyMessage(2);
			break;
		}
	}

	@Override
	public void on_record(int result) {
		if(result >= 1)
			UI_Handler.sendEmptyMessage(6);
		else
			UI_Handler.sendEmptyMessage(7);
	}
	
	/**
	 * Cancels only when both fields are set, then clears them, so a second call does nothing.
	 */
	private void stopConnectTimer() {
		if(connectTimer != null && connectTimerTask != null) {
			connectTimer.cancel();
			connectTimer = null;
			connectTimerTask.cancel();
			connectTimerTask = null;
		}
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		// When tilt mode was on, acc came from GravityListener and is restarted here after onPause
		// ended it.
		if(AirSld.gravitymode )
			acc.startGravity();	
		files.setImageResource(R.drawable.file720_off);
		// Polls every 250 ms until getWifiId returns a non-zero value. Only 3 leads to a
		// connect, and any other non-zero value ends the polling without one. onPause ends it.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				int mWifiID = WifiStateReceiver.getWifiId(OldlibStartActivity.this);
				if (mWifiID == 0)
					handler.postDelayed(this, 250);
				else if (mWifiID == 3) {
					camera_mgr.set_live_listener(OldlibStartActivity.this);
					camera_mgr.setContext(OldlibStartActivity.this);
					// Connects only when not yet connected. The view is attached either way, so
					// show_last_view or play_video draw into it.
					if (false == camera_mgr.connect_status) {
						camera_mgr.connect();
					}
					camera_mgr.set_video_view(video_view);
					if (camera_mgr.play_status) {
						video_view.setVisibility(View.VISIBLE);
						camera_mgr.show_last_view();
					}
					if (camera_mgr.connect_status == true
							&& camera_mgr.play_status == false) {
						camera_mgr.play_video(video_view);
					}
					handler.removeCallbacks(this);
				}
			}
		};
		handler.postDelayed(runnable, 250);
		// Reloads the stored stick mode and centres all four stick values at 128 before the loop
		// sends again.
		slidercurrent();
		initcurrent();
		// The first resume starts the send loop; later ones restart it only while the controls
		// are shown, because hiding them stopped it.
		if (timersend == null || !hideswitch)
			startsendMsg();
	}
	/**
	 * Mirrors 0–31 as 32−value, capped at 31: 31→1, 20→12, 1→31, and 0→32, which is capped to 31.
	 * Values above 31 pass through unchanged. The send loop adds the result to a flag bit in bytes
	 * 5 to 7.
	 */
	public int getSeekbarValue(int value) {
		int tmpvalue = value;
		if (tmpvalue <= 31) {
			tmpvalue = 31 - tmpvalue + 1;
			if (tmpvalue > 31) {
				tmpvalue = 31;
			}
		}
		return tmpvalue;
	}
	TimerTask mTimerTask;
	/**
	 * Cancels the 40 ms loop and clears both references. It does nothing if either reference is
	 * null, and it leaves the socket open.
	 */
	public void stopSendMsg() {
		if (timersend != null && mTimerTask != null) {
			timersend.cancel();
			timersend = null;
			mTimerTask.cancel();
			mTimerTask = null;
			
		}
	}
	DatagramSocket ds ;
	/**
	 * Replaces any running loop and socket with new ones, then schedules the frame task with no
	 * initial delay and a 40 ms period, which is 25 frames per second. The task runs on the Timer
	 * thread and reads the Data fields and AirSld statics that the main thread writes.
	 */
	public void startsendMsg() {
		if (timersend != null)  
			stopSendMsg();
		timersend = new Timer();
		try {
			if(ds != null) {
				ds.close();
				ds = null;
			}
			ds = new DatagramSocket();
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		timersend.schedule(mTimerTask= new TimerTask() {
			@Override
			public void run() {
				if (camera_mgr.connect_status) {
					// Throttle goes out raw; the other three sticks are remapped around their
					// centre of 128.
					targets[0] = (byte) AirSld.thro;
					// Elevator mapping: 200 → 72, 128 → 0x80, and 100 → 255−100 = 155.
					if (AirSld.elev > 128)
						targets[1] = (byte) (AirSld.elev - 128);
					else if (AirSld.elev == 128)
						targets[1] = (byte) 0x80;
					else
						targets[1] = (byte) (255 - AirSld.elev);

					// Rudder and aileron keep values of 128 and above as they are and map lower
					// values to 127−value: 100 → 27 and 0 → 127.
					if (AirSld.rudd >= 128)
						targets[2] = (byte) AirSld.rudd;
					else
						targets[2] = (byte) (127 - AirSld.rudd);
					
					if (AirSld.aile >= 128)
						targets[3] = (byte) AirSld.aile;
					else
						targets[3] = (byte) (127 - AirSld.aile);
					
					targets[4] = (byte) 0x20;
					// & binds more loosely than +, so the whole sum is masked. With trim input 20
					// (→12) and speed on, the byte is 12+0+0x80 = 140.
					targets[5] = (byte) (getSeekbarValue(Seekbar_package.elev)
							+ Data5_6mode + Data5_7speed & 0xff);
					targets[6] = (byte) (getSeekbarValue(Seekbar_package.rudd)
							+ Data6_6photo + Data6_7record&0xff);
					targets[7] = (byte) (getSeekbarValue(Seekbar_package.aile)
							+ Data7_6takeoff + Data7_7head&0xff);
					// The three flags are distinct bits (0x20, 0x10 and 0x08), so adding them
					// gives the same result as OR.
					targets[8] = (byte) (Data8_5tinyreset + Data8_4onestop + Data8_3landing);
					// checksum: XOR of the first nine bytes plus 85
					targets[9] = (byte) ((targets[0] ^ targets[1] ^ targets[2]
							^ targets[3] ^ targets[4] ^ targets[5] ^ targets[6]
							^ targets[7] ^ targets[8]) + 85);
					// Mode "3" writes the frame over serial regardless of mSerialResult. Other
					// modes send UDP only after openSerial returned 0; on -20 they retry
					// openSerial on each tick instead of sending.
					if("3".equals(WelcomeActivity.jsmode)){
						camera_mgr.serialWrite(targets,targets.length);
					}else{
						try {
							if (mSerialResult == -20) {
							storeSerialResult(camera_mgr.openSerial());
							} else if (mSerialResult == 0) {
							DatagramPacket dp = new DatagramPacket(targets,
									targets.length, InetAddress.getByName(System.getProperty("camera.host", "192.168.1.1")), 48080);
							ds.send(dp); 
							}
						} catch (Exception e) {
							e.printStackTrace();
					}
				}
			}}
		}, 0, 40);
	}
	/**
	 * Static, so the last result is shared by every instance of this activity. It returns its
	 * argument so a caller can store and use the result in one expression, as case 9 does for its
	 * log.
	 */
	public static int storeSerialResult(int result){
		mSerialResult = result;
		return result;
	}
	
	private Seekbar_package package1,package2,package3;
	
	private void slidercurrent(){
		
		// The stored mode, 1 when nothing is saved. A stored value other than 1 or 2 leaves the
		// views unchanged.
		selectmode = userInfo.getInt("values", 1);
		
		// Mode 1 sets the stick modes to 2 and 1 and orders the trim bars 1, 3, 2. Mode 2 sets 4
		// and 3 with bars 1, 2, 3, and swaps which stick's horizontal label is lr and which is
		// lrside.
		if(selectmode == 1){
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
		}else if(selectmode == 2){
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
	 * Centres the four shared stick values at 128 and places both knobs at (size−show1.radius)/2,
	 * for example (360−radius)/2 when Y is 720. postInvalidate requests the redraw.
	 */
	private void initcurrent(){
		
		AirSld.elev = 128;
		AirSld.aile = 128;
		AirSld.thro = 128;
		AirSld.rudd = 128;
		show1.currentY = (size-show1.radius)/2;
		show1.currentX = (size-show1.radius)/2;
		show1.postInvalidate();
		show2.currentY = (size-show1.radius)/2;
		show2.currentX = (size-show1.radius)/2;
		show2.postInvalidate();
	}
	
	/**
	 * Counts from 00:00 on its own Timer thread, with the first tick after 1 s; after 61 ticks the
	 * text reads 01:01. minuteText and secondText are written before the message is sent, and the
	 * main thread reads them in the TIME_UPDATE case.
	 */
	private void StartTimerTask(){
		sec = 0;min = 0;
		secondText = null;minuteText = null;
		timer = new Timer();      
		timer.schedule(new TimerTask() {  
		  public void run()  
		   {
		    sec++;  
		    if(sec==60)
		    {
		     sec = 0;
		     min++;
		     // The stop resets the time; no time is sent after it.
		     if(min == 60) {
		    	 camera_mgr.stopRecord();
		    	 return;
		     }
		    }
	
		    minuteText = min+"";
		    secondText = sec+"";
			if(sec<10) 
				secondText="0"+sec;
			if(min<10)
				minuteText="0"+min;
			Message message = new Message();
			message.what = TIME_UPDATE;
			UI_Handler.sendMessage(message);
		    }
		  }, 1000, 1000);
	}
	
	private void StopTimerTask(){
		// Cancels the clock. The next StartTimerTask builds a new Timer, since a cancelled Timer
		// cannot schedule again.
		timer.cancel();
	}
	
	/**
	 * Disables eight title and bottom controls, then re-enables all of them when isShow is true.
	 * Passing false leaves all eight unusable.
	 */
	private void showBottom(boolean isShow){
		hide.setEnabled(false);
		hide.setClickable(false);
		reset.setEnabled(false); 
		reset.setClickable(false);
		speed.setEnabled(false);
		speed.setClickable(false);
		files.setEnabled(false);
		files.setClickable(false);
		gravity.setEnabled(false);
		gravity.setClickable(false);
		head.setEnabled(false);
		head.setClickable(false);
		track.setEnabled(false);
		track.setClickable(false);
		back.setEnabled(false);
		back.setClickable(false);
		if(isShow){
			hide.setEnabled(true);
			hide.setClickable(true);
			reset.setEnabled(true); 
			reset.setClickable(true);
			speed.setEnabled(true);
			speed.setClickable(true);
			files.setEnabled(true);
			files.setClickable(true);
			gravity.setEnabled(true);
			gravity.setClickable(true);
			head.setEnabled(true);
			head.setClickable(true);
			track.setEnabled(true);
			track.setClickable(true);
			back.setEnabled(true);
			back.setClickable(true);
		}
	}
	
	/**
	 * Reads the system auto-rotate setting. When the setting is not found, it prints the exception
	 * and returns 3.
	 */
	public static int getRationStatus(Context ctx) {
		int status = 3;
		try {
			status = Settings.System.getInt(ctx.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return status;
	}
	
	public static void setRationStatus(ContentResolver resolver, int status) {
		// Writes the auto-rotate setting, then notifies observers of its URI. Writing system
		// settings requires the WRITE_SETTINGS permission.
		Uri uri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
		Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION,
				status);
		resolver.notifyChange(uri, null);
	}
	
	/**
	 * 控件动画效果
	 * @param target 控件对象
	 * @param modex x方向的属性
	 * @param x1, x2 x方向的值（x1为起始值，x2为终止值）
	 * @param modey y方向的属性
	 * @param y1, y2 y方向的值（y1为起始值，y2为终止值）
	 * @param time 执行动画的时间
	 * @return AnimatorSet  
	 */
	private AnimatorSet modelAnimator(Object target, String modex, double x1, double x2, String modey, double y1, double y2, long time){
		// Both animators run together for time ms, and the values are narrowed to float. The
		// caller must start the returned set.
		ObjectAnimator animX = ObjectAnimator.ofFloat(target, modex, (float)x1, (float)x2);
		ObjectAnimator animY = ObjectAnimator.ofFloat(target, modey, (float)y1, (float)y2);
		AnimatorSet animSet = new AnimatorSet();
		animSet.play(animX).with(animY);
		animSet.setDuration(time);
		return animSet;
	} 

	@Override
	protected void onPause() {
		super.onPause();
		// Recording never continues in the background past onPause, nor do the Wi-Fi poll and the
		// tilt listener, which onResume starts again.
		if(camera_mgr.record_status()){
			camera_mgr.stopRecord();
		}
		handler.removeCallbacksAndMessages(null);
		if(AirSld.gravitymode)
			acc.endGravity();
		// Collapses the sd/phone menu so the files icon and the buttons agree when the screen
		// returns.
		if(expandbool){
			sdbtn.setVisibility(View.GONE);
			phonebtn.setVisibility(View.GONE);
			files.setImageResource(R.drawable.file720_off);
			expandbool = false;
		}
	}
	@Override
	protected void onDestroy() {
		// Clears the listener, context and view held by the manager before closing serial and
		// marking it disconnected. The send loop is stopped only when a socket exists.
		show1.exitSld();
		show2.exitSld();
		camera_mgr.set_live_listener(null);
		camera_mgr.setContext(null);
		camera_mgr.set_video_view(null);
		if(camera_mgr.connect_status){	
			camera_mgr.closeSerial();
			camera_mgr.connect_status = false;
		}
		if(isConnect){
			unregisterReceiver(wifistatereceiver);
			isConnect = false;
		}
		if (ds != null) {
			ds.close();
			stopSendMsg();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}
	
	/**
	 * Each tap flips the shared tilt flag. Turning it on builds a fresh Accelerate and starts it;
	 * turning it off ends the current one.
	 */
	class GravityListener implements android.view.View.OnClickListener {
		int status ;
		
		@Override
		public void onClick(View arg0) {

			AirSld.gravitymode = !AirSld.gravitymode;
			isPressGravity = !isPressGravity;
			if (AirSld.gravitymode) {
				gravity.setImageResource(R.drawable.gravity_press);
				acc = new Accelerate(OldlibStartActivity.this);
				acc.startGravity();

			} else {
				acc.endGravity();
				gravity.setImageResource(R.drawable.gravity_off);
			}
		}
	}

	
	/**
	 * From the lowered state, the bar slides up to 0.88·Y while takeoff rises by 0.1·Y and landing
	 * by 0.072·Y. The other branch collapses the file menu and reverses all three moves over 200
	 * ms. showBottom receives true in both branches.
	 */
	private class HideClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			if(hideclickbool == false){
				if(expandbool){
					sdbtn.setVisibility(View.GONE);
					phonebtn.setVisibility(View.GONE);
					expandbool = false;
				}
				fly_corner.setImageResource(R.drawable.menu_up);
				files.setImageResource(R.drawable.file720_off);
				hideclickbool = true;
				showBottom(hideclickbool);
				AnimatorSet animsetbottom = modelAnimator(fly_bottom_back,"x", 0,0,"y",0.88*Y,0.98*Y, 200);
				animsetbottom.start();
				modelAnimator(onekeystart_takeoff,"x", X*0.93/2, X*0.93/2,"y",0.4*Y,Y/2, 200).start();
				modelAnimator(onkeystart_landing,"x", X*0.93/2, X*0.93/2,"y",Y-Y*0.15-Y*0.18*1.4,Y-Y*0.15-Y*0.18, 200).start();	
				linearlayout.setEnabled(true);
			}else if(hideclickbool == true) {
				showBottom(hideclickbool);
				AnimatorSet animsetbottom = modelAnimator(fly_bottom_back,"x", 0,0,"y",0.98*Y,0.88*Y, 200);
				animsetbottom.start();
				fly_corner.setImageResource(R.drawable.menu_down);
				hideclickbool = false;
				modelAnimator(onekeystart_takeoff,"x", X*0.93/2, X*0.93/2,"y",Y/2,(int)(0.4*Y), 200).start();
				modelAnimator(onkeystart_landing,"x", X*0.93/2, X*0.93/2,"y",Y-Y*0.15-Y*0.18,(int)(Y-Y*0.15-Y*0.18*1.4), 200).start();	
				
			}
		}
	}
	
	/**
	 * Hiding cancels timersend, closes the socket and disables the mode button. Showing calls
	 * startsendMsg, which builds a new Timer and socket.
	 */
	class HideListener implements android.view.View.OnClickListener {
		
		@Override
		public void onClick(View arg0) {
			if (hideswitch == false) {
				airslider.setVisibility(View.GONE);
				tinylayout.setVisibility(View.GONE);
				stopbtn.setVisibility(View.INVISIBLE);
				onekeystart_takeoff.setVisibility(View.GONE);
				onkeystart_landing.setVisibility(View.GONE);
				hide.setImageResource(R.drawable.hide_press);
				if (ds != null) {
					ds.close();
					timersend.cancel();
				}
				mode.setEnabled(false);
				hideswitch = true;
			} else {
				airslider.setVisibility(View.VISIBLE);
				tinylayout.setVisibility(View.VISIBLE);
				stopbtn.setVisibility(View.VISIBLE);
				onekeystart_takeoff.setVisibility(View.VISIBLE);
				onkeystart_landing.setVisibility(View.VISIBLE);
				hide.setImageResource(R.drawable.hide_off);
				mode.setEnabled(true);
				startsendMsg();
				hideswitch = false;
			}
		}

	}
	
	/**
	 * Opening shows both buttons and slides sdbtn up by 0.1·Y so it stacks above phonebtn, which
	 * stays in place. Closing hides them without animation.
	 */
	class FilesClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			if(expandbool == false){
				AnimatorSet animsetsd = modelAnimator(sdbtn,"translationX", 0, 0,"translationY",0.0,-Y*0.1, 200);
				AnimatorSet animsetphone = modelAnimator(phonebtn,"translationX", 0, 0,"translationY",0.0,0, 200);
				sdbtn.setVisibility(View.VISIBLE);
				phonebtn.setVisibility(View.VISIBLE);
				animsetsd.start();
				animsetphone.start();
				files.setImageResource(R.drawable.file720_press);
				expandbool = true;
			}else{
				sdbtn.setVisibility(View.GONE);
				phonebtn.setVisibility(View.GONE);
				files.setImageResource(R.drawable.file720_off);
				expandbool = false;
			}
		}
	}	
	
	/**
	 * Flips the stored value between 1 and 2, then reapplies it and recentres the sticks. apply
	 * updates the in-memory preferences at once, so slidercurrent reads the new value. Any other
	 * stored value is left unchanged.
	 */
	class ModeListener implements android.view.View.OnClickListener {
		
		@Override
		public void onClick(View arg0) {
			if (selectmode == 1) {
				userInfo.edit().putInt("values", 2).apply();
			} else if (selectmode == 2) {
				userInfo.edit().putInt("values", 1).apply();
			}
			slidercurrent();
			initcurrent();
		}
	}
	
	class OneKeyListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Takeoff raises bit 0x40 in byte 7 and clears the landing flag. It clears itself
			// after 1 s, about 25 frames. & 00 is an octal zero, so it sets the field to 0.
			Data7_6takeoff = Data7_6takeoff | 0x40;
			Data8_3landing = Data8_3landing & 00;
			onekeystart_takeoff.setImageResource(R.drawable.takeoff_sel);
			Runnable r1 = new Runnable() {    
		         public void run() { 
		        	 onekeystart_takeoff.setImageResource(R.drawable.takeoff_nor);
		        	 Data7_6takeoff = Data7_6takeoff & 00;
		         }   
		    };  
			Handler handler1=new Handler();    
		    handler1.postDelayed(r1, 1000);  
		}
	}
	
	class OneLandingKeyListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Landing raises bit 0x08 in byte 8 and clears the takeoff flag, then clears itself
			// after 1 s, mirroring OneKeyListener.
			Data8_3landing = Data8_3landing | 0x08;
			Data7_6takeoff = Data7_6takeoff & 00;
			onkeystart_landing.setImageResource(R.drawable.landing_sel);
			Runnable r1 = new Runnable() {    
		         public void run() { 
		        	 onkeystart_landing.setImageResource(R.drawable.landing_nor);
		        	 Data8_3landing = Data8_3landing&00;
		         }   
		    };  
			Handler handler1=new Handler();    
		    handler1.postDelayed(r1, 1000);  
		}
	}
	
	class MiddleThroOnTouchListener implements View.OnTouchListener {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// In tilt mode, a press on the throttle area restarts tilt input with a new Accelerate
			// and a release ends it. Returning false leaves the event unconsumed.
			if(AirSld.gravitymode){
				if(event.getAction() == MotionEvent.ACTION_DOWN) { 
					acc.endGravity();
					acc = new Accelerate(OldlibStartActivity.this);
		            acc.startGravity();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP) {
		            acc.endGravity();
				}
			}	
			return false;
		}
	}
	
	
}
