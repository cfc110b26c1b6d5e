/*
 * Runs the flight screen. It shows video frames from the wifination library and turns the two
 * AirSld sticks, the three Seekbar_package trims and the button toggles into a 10-byte command
 * that R_Send sends every 40 ms; it also handles photos, recording and file browsing. Button
 * listeners only change the Data* fields and view state, and F_SentCmd reads those fields and the
 * static AirSld channels on each tick, so a pulse such as take-off lasts as long as its field
 * stays set. Frames arrive as EventBus byte-array events in _OnImageReceive, which resets the
 * F_Check watchdog. onCreate sets up views, stream and sender; onResume and onPause start and stop
 * streaming, the watchdog and tilt control.
 */
package com.renberio.symago;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joyhonest.wifination.wifination;
import com.renberio.myview.AirSld;
import com.zenvevan.ffcamlib.NewlibStartActivity;
import com.renberio.symatrack.TrackActivity;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyStartActivity extends BaseActivity {
	private String TAG = "jh-Activity";
	/**
	 * F_SentCmd adds each Data<n>_ field into targets[n], so each one holds either 0 or a single
	 * flag value chosen by a button.
	 */
	private int Data5_6mode;
	private int Data5_7speed;
	private int Data6_6photo;
	private int Data6_7record;
	private int Data7_6takeoff;
	private int Data7_7head;
	private int Data8_5tinyreset;
	/**
	 * Public static, so its value outlives this activity; stopbtn holds it at 0x10 for one second
	 * and then returns it to 0.
	 */
	public static int Data8_4onestop;
	private int Data8_3landing;
	private RelativeLayout titlelayout;
	private FrameLayout airslider;// 摇杆
	private LinearLayout linearlayout;
	private ImageView hide;// 显示遥感按键
	private ImageView record;// 录制视频
	private ImageView stopbtn;
	private ImageView photo;// 拍照
	private ImageView files;// 浏览文件
	private ImageView phonebtn;// 浏览手机内容
	private ImageView gravity;// 重力加速
	private ImageView wifi;
	private ImageView battery;
	private Bitmap backbitmap;
	
	private RelativeLayout fly_bottom_back;//底下的背影
	private FrameLayout tinylayout;
	private ImageView reset;// 微调复位按钮
	private ImageView sdbtn;// 浏览SD卡内容
	private TextView record_time;
	private ImageView mode;//模式
	private ImageView mOtherView;//视频画面
	private ImageView mOtherViewr;
	private ImageView middle_grivtiybg;
	private ImageView fly_corner;//收起按钮
	private ImageView fly_hideclick;//隐藏点击事件
	private ImageView onekeystart_takeoff;//一键起飞
	private ImageView onekeystart_landing;//一键降落
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, both guarded by isConnect so the pair
	 * stays matched.
	 */
	public static WifiStateReceiver wifistatereceiver = null;
	private ImageView speed;// 速度
	private ImageView head;// 无头模式
	private Seekbar_package package1;
	private Seekbar_package package2;
	private Seekbar_package package3;
	/**
	 * Left and right sticks; initcurrent moves both knobs back to the centre, and onDestroy calls
	 * exitSld on each.
	 */
	public static AirSld show1;
	public static AirSld show2;

	private TextView upl, leftl, upr, leftr;//左右摇杆

	private SharedPreferences userInfo;
	private SharedPreferences userInfocount;
	private float size;
	private int sec = 0;
	private int min = 0;
	private String secondText, minuteText;
	/**
	 * True means the stick layouts are hidden and F_SentCmd sends nothing; it starts true, so no
	 * command goes out until Hide is pressed once.
	 */
	private boolean hideswitch;// 点击隐藏按钮的点击事件
	private boolean speedbool;// 点击速度按钮的点击事件，默认为false
	private boolean headbool;// 点击无头模式按钮的点击事件，默认为false
	/**
	 * True while the bottom bar sits collapsed at 0.98 of the height; HideClickListener flips it
	 * on each tap.
	 */
	private boolean hideclickbool;// 点击主面板显示数据按键的事件,默认为true
	/**
	 * True while the SD and phone buttons are shown; onPause and a bottom-bar collapse both clear
	 * it and hide them.
	 */
	private boolean expandbool;// 点击展开文件的事件,默认为false
	private boolean onekeybool;//一键起飞、一键降落默认事件


	/**
	 * Stick mode last read from preferences by slidercurrent; only 1 and 2 change the views.
	 */
	private int selectmode;
	/**
	 * Static and replaced by a new instance each time tilt control is switched on or a touch
	 * starts on the middle throttle view.
	 */
	public static Accelerate acc;

	/**
	 * Copied once when the activity object is built, so every size in initlayout and every
	 * bottom-bar animation derives from these two numbers.
	 */
	private int X = MainActivity.width;
	private int Y = MainActivity.height;

	private Timer timersend = null;
	/**
	 * Guards receiver registration so onDestroy unregisters only what onCreate registered.
	 */
	private boolean isConnect = false;
	public static NewlibStartActivity instance = null;
	private final int TIME_UPDATE = 100;
	/**
	 * Set true when naInit returns 0, then follows bit 0 of each status event; takephoto and
	 * record do nothing while it is false.
	 */
	private boolean bIsOnline = false;
	/**
	 * Built with the no-argument Handler while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch record_time, while the timer thread only prepares the
	 * two strings.
	 */
	Handler UI_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case TIME_UPDATE:
				
				record_time.setText(minuteText + ":" + secondText);
				break;

			}
		}

	};
	/**
	 * Cleared by takephoto and set again by TimeThread about 500 ms later, which limits photos to
	 * roughly two per second.
	 */
	private boolean flag = true;
	private boolean bNeedReLink = false;
	/**
	 * bIsVaild and nCheck form a frame watchdog: each received frame zeroes nCheck and sets
	 * bIsVaild, and F_Check counts up between frames.
	 */
	private boolean bIsVaild = true;
	private int nCheck = 0;
	Handler H_Check = new Handler();
	/**
	 * Reposts itself every 300 ms from onResume until onPause.
	 */
	Runnable F_Check = new Runnable() {

		@Override
		public void run() {
			nCheck++;
			// 15 ticks of 300 ms means about 4.5 s without a frame before the background image
			// replaces the video.
			if (nCheck >= 15) {
				if (bIsVaild) {
					bIsVaild = false;
					mOtherView.setImageBitmap(backbitmap);

					// naPlay runs only once per outage, because bIsVaild stays false until the
					// next frame arrives.
					if (!bNeedReLink) {
						wifination.naPlay();
					}
				}
				// Holding nCheck at 15 keeps the counter from growing during a long outage.
				nCheck = 15;
			}

			H_Check.postDelayed(this, 300);
		}
	};
	/**
	 * Reused command frame: bytes 0 to 3 are stick channels, byte 4 a constant, bytes 5 to 8 flags
	 * plus trims, byte 9 a checksum.
	 */
	private byte[] targets = new byte[10];

	Handler H_Send = new Handler();
	/**
	 * Started once in onCreate and removed only in onDestroy, so it keeps firing 25 times a second
	 * between onPause and onResume as well.
	 */
	Runnable R_Send = new Runnable() {

		@Override
		public void run() {
			F_SentCmd();
			H_Send.postDelayed(this, 40);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Decoded once so F_Check can show it when frames stop.
		backbitmap=BitmapFactory.decodeResource(getResources(), R.drawable.background);   
		setContentView(R.layout.activity_start_720);
		EventBus.getDefault().register(this);
		// initview must come before initlayout and the listener setup, which all read the view
		// fields it fills.
		initview();
		initlayout();

		// The host comes from the joyhonest.host system property with a built-in fallback; only a
		// return of 0 from naInit shows the video view and marks the screen online.
		String str_url = "rtsp://" + System.getProperty("joyhonest.host", "192.168.234.1") + "/12";
		if (0 == wifination.naInit(str_url)) {

			wifination.naSetIcType(0);
			mOtherView.setVisibility(View.VISIBLE);
			bIsOnline = true;
		}
		wifistatereceiver = new WifiStateReceiver(MyStartActivity.this, wifi);
		filter = new IntentFilter();
		// 2,获取Wi-Fi强度变化的Action
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		// 3,注册Wi-Fi状态改变的Action,接收Wi-Fi有效和无效状态，动态注册receiver
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		if (isConnect == false) {
			isConnect = true;
			registerReceiver(wifistatereceiver, filter);// 启用Wi-Fi监听广播者
		}

		// 获取userInfo标签中的数据
		userInfo = getSharedPreferences("test_info", MODE_PRIVATE);
		userInfocount = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		// 隐藏，模式选择四个按钮
		gravity.setOnClickListener(new GravityListener());
		hide.setOnClickListener(new HideListener());
		mode.setOnClickListener(new ModeListener());
		files.setOnClickListener(new FilesClickListener());//浏览文件按钮
		fly_hideclick.setOnClickListener(new HideClickListener());//收缩底部的点击事件
		onekeystart_takeoff.setOnClickListener(new OneKeyListener());//一键起飞事件
		onekeystart_landing.setOnClickListener(new OneLandingKeyListener());//一键降落事件
		middle_grivtiybg.setOnTouchListener(new MiddleThroOnTouchListener());
		/*按钮状态的默认值*/
		hideswitch = true;
		speedbool = false;
		headbool = false;
		hideclickbool = true;
		expandbool = false;
		onekeybool = false;
		hideswitch = true;
		speedbool = false;
		headbool = false;
		hideclickbool = true;
		expandbool = false;
		onekeybool = false;
		/*快速磨合、暂停达到、速度控制、无头模式，回复控制0*/
		
		this.Data5_7speed = 0;
		this.Data6_6photo = 0;
		this.Data6_7record = 0;
		this.Data7_6takeoff = 0;
		this.Data7_7head = 0;
		this.Data8_3landing = 0;
		// Starts the 40 ms sender loop; frames go out only after HideListener sets hideswitch to
		// false.
		H_Send.post(R_Send);
	}

	/*一键起飞的单击时间事件*/
	class OneKeyListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			System.out.println("一键起飞的点击事件");
			// Sets 0x40 in byte 7 and clears any pending landing, so take-off and landing are
			// never both set by these two buttons.
			Data7_6takeoff = Data7_6takeoff | 0x40;
			Data8_3landing = Data8_3landing & 0;
			onekeystart_takeoff.setImageResource(R.drawable.takeoff_sel);
			Runnable r1 =new Runnable(){
				@Override
				public void run() {
					onekeystart_takeoff.setImageResource(R.drawable.takeoff_nor);
					Data7_6takeoff = Data7_6takeoff & 0;
					
				}
			};
			// A Handler created here on the main thread runs the reset after 1000 ms, about 25
			// command frames at the 40 ms rate while the sticks are shown.
			new Handler().postDelayed(r1, 1000);
			
		}
	}
	/*一键降落的单击事件*/
	class OneLandingKeyListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Sets 0x08 in byte 8 and clears take-off, mirroring OneKeyListener, for one second.
			Data8_3landing = Data8_3landing | 0x08;
			Data7_6takeoff = Data7_6takeoff & 0;
			onekeystart_landing.setImageResource(R.drawable.landing_sel);
			Runnable r1 =new Runnable(){
				@Override
				public void run() {
					onekeystart_landing.setImageResource(R.drawable.landing_nor);
					Data8_3landing = Data8_3landing & 0;
					
				}
			};
			new Handler().postDelayed(r1, 1000);
			
		}
	}
	/*拍摄快照*/
	public void takephoto() {
		// Both the online bit and the 500 ms flag must allow it; a tap that fails either test is
		// dropped.
		if(bIsOnline && flag){
			setFlag();
			// Mode 0 gives a timestamped .png path in the snapshot folder.
			String fileNamep = getFileNameFromDate(0);
			wifination.naSaveSnapshot(fileNamep);
			Log.e(TAG, "takephoto-filename-->:" + fileNamep);
			wifination.naRemoteSnapshot();//遥控相机拍摄照片
			// Re-enables photos after its 500 ms sleep.
			new TimeThread().start();
		}
	}

	/*拍照期间暂停再次拍照*/
	private synchronized void setFlag() {
		flag = false;
	}
	/*控件赋值*/
	private void initview() {
		middle_grivtiybg =(ImageView)findViewById(R.id.middlethro);
		fly_corner =(ImageView)findViewById(R.id.fly_corner);
		fly_hideclick =(ImageView)findViewById(R.id.fly_hideclick);
		fly_bottom_back =(RelativeLayout)findViewById(R.id.fly_bottom_back);
		linearlayout =(LinearLayout)findViewById(R.id.aircraftlayout);
		titlelayout = (RelativeLayout) findViewById(R.id.starttitle_layout);
		airslider = (FrameLayout) findViewById(R.id.airslider);
		tinylayout = (FrameLayout) findViewById(R.id.tinylayout);
		photo = (ImageView) findViewById(R.id.take_photo);
		record = (ImageView) findViewById(R.id.record);
		stopbtn = (ImageView) findViewById(R.id.stopbtn);
		files = (ImageView) findViewById(R.id.files);
		sdbtn = (ImageView) findViewById(R.id.sdbtn);
		phonebtn = (ImageView) findViewById(R.id.phonebtn);
		onekeystart_landing=(ImageView)findViewById(R.id.onekeystart_landing);
		onekeystart_takeoff=(ImageView)findViewById(R.id.onekeystart_takeoff);
		gravity = (ImageView) findViewById(R.id.gravity);
		wifi = (ImageView) findViewById(R.id.wifi);
		battery = (ImageView) findViewById(R.id.battery);
		hide = (ImageView) findViewById(R.id.hide);
		reset = (ImageView) findViewById(R.id.resettune);
		record_time = (TextView) findViewById(R.id.record_time);
		mode = (ImageView) findViewById(R.id.mode);
		mOtherView = (ImageView) findViewById(R.id.otherview);
		mOtherViewr = (ImageView) findViewById(R.id.otherviewr);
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

	/*初始化姿态布局*/
	private void initlayout() {
		// The video view spans the full width and the second view half of it.
		mOtherView.getLayoutParams().width = MainActivity.width;
		mOtherViewr.getLayoutParams().width = MainActivity.width/2;
		 FrameLayout.LayoutParams paramsbb =new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	     // A top margin of 0.98 of the height leaves only a strip of the bar on screen;
	     // HideClickListener animates it between 0.98 and 0.88.
	     paramsbb.setMargins(0, (int)(Y*0.98), 0, 0);
	     paramsbb.height=(int)(Y*0.18);
		 fly_bottom_back.setLayoutParams(paramsbb); 
		 
		linearlayout.getLayoutParams().height = (int)(Y*0.1);
		 fly_hideclick.getLayoutParams().width = (int)(X*0.15);
		 fly_corner.getLayoutParams().height = (int)(Y*0.06);
		 fly_corner.getLayoutParams().width = (int)(X*0.09);
		 FrameLayout.LayoutParams paramssd = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		 // SD and phone buttons share one position; FilesClickListener then slides the SD button
		 // up by 0.1 of the height. With X=1280 and Y=720 both sit at left 480, top 624.
		 paramssd.setMargins((X-X/4)/2,(int)(Y*0.867), 0, 0);
		 paramssd.width = X/9;
		 paramssd.height = (int) (Y * 0.1 - 1);
		 sdbtn.setLayoutParams(paramssd);

		 FrameLayout.LayoutParams paramsphone = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		 paramsphone.setMargins((X-X/4)/2,(int)(Y*0.867), 0, 0);
		 paramsphone.width = X/9;
		 paramsphone.height = (int) (Y * 0.1 - 1);
		 phonebtn.setLayoutParams(paramsphone);
		 
         //一键降落
		 RelativeLayout.LayoutParams paramsonekey = new RelativeLayout.LayoutParams((int)(X*0.07),(int)(Y*0.14));
		 // Landing button top is Y minus 0.15Y minus 0.18Y, 0.67 of the height: 482 for Y=720,
		 // with left at 0.465 of the width.
		 paramsonekey.setMargins((int)(X*0.93/2), (int)(Y-Y*0.15-Y*0.18), 0, 0);
		 onekeystart_landing.setLayoutParams(paramsonekey);
		  //一键起飞
		 RelativeLayout.LayoutParams paramsonekeytakeoff = new RelativeLayout.LayoutParams((int)(X*0.07),(int)(Y*0.14));
		 // Take-off button starts at half the height, 360 for Y=720.
		 paramsonekeytakeoff.setMargins((int)(X*0.93/2),Y/2, 0, 0);
		 onekeystart_takeoff.setLayoutParams(paramsonekeytakeoff);
		
		 
		 FrameLayout.LayoutParams paramstitle = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		 paramstitle.setMargins((int)(X*0.075), (int) (Y * 0.03), 0, 0);
		 paramstitle.width = (int)(X*0.85);
		 paramstitle.height = (int) (Y * 0.1);
		 titlelayout.setLayoutParams(paramstitle);
		 record.getLayoutParams().width = (int)(Y*0.15) ;
		 photo.getLayoutParams().width =(int)(Y*0.15);
		 stopbtn.getLayoutParams().width =(int)(Y*0.15);
		 wifi.getLayoutParams().width =(int)(Y*0.15);
		 battery.getLayoutParams().width =(int)(Y*0.15);
		 FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		 // Centres the timer label: with X=1280 and Y=720 the left margin is (1280-108)/2 = 586
		 // and the top 21.6+72 = 93.
		 params.setMargins((int)((X-Y*0.15)/2.0), (int) (Y * 0.03 + Y * 0.1), 0, 0);
		 params.width = (int)(Y*0.15);
		 params.height = (int) (Y * 0.1);
		 record_time.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(Y*0.05));
		 record_time.setLayoutParams(params);

		 
		// These statics are set here and used by the rest of this method; for Y=720 they give
		// margintop 180, marginleft 90 and textsize 25.2.
		margintop = (Y / 4);
		marginleft = (Y / 8);
		textsize = Y * 0.035;
		/*seekbar_package位置的变化*/
		double seekbartop = Y * 0.77;
		double seekbarheight = package1.seekbarheight;
		double seekbarwidth = package1.seekbarwidth;
		// Y/2 is integer division before widening to float. For X=1280 and Y=720, size is 360 and
		// show2left is 1280-90-360-38.4 = 791.
		size = Y / 2;
		int show2left = (int) (X-marginleft-size-X*0.03);
		FrameLayout.LayoutParams paramsbar1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsbar1.setMargins((int)(X-seekbarwidth/2.0-seekbarheight/2.0-10),(int)((Y/2-seekbarheight/2.0)), -X, 0);
		package1.setLayoutParams(paramsbar1);
		FrameLayout.LayoutParams paramsbar2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsbar2.setMargins((int) marginleft, (int) seekbartop, 0, 0);
		package2.setLayoutParams(paramsbar2);
		FrameLayout.LayoutParams paramsbar3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsbar3.setMargins(show2left, (int) seekbartop, 0, 0);
		package3.setLayoutParams(paramsbar3);
		/*show1页面*/
		FrameLayout.LayoutParams paramsl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsl.setMargins((int) marginleft, (int) margintop, 0, 0);
		paramsl.width = Y / 2;
		paramsl.height = Y / 2;
		show1.setLayoutParams(paramsl);

		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Centres the label above the left stick: for Y=720 the left is 90+(360-57.6)/2 = 241 and
		// the top 180-25.2-3 = 151.
		params2.setMargins((int) (marginleft + (size - Y * 0.08) / 2),(int) (margintop - textsize - 3), 0, 0);
		upl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
		upl.setGravity(Gravity.CENTER);
		upl.setLayoutParams(params2);

		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Y*7/200 is integer arithmetic: for Y=720 it is 5040/200 = 25, not 25.2.
		params3.setMargins((int) (marginleft - textsize - textsize / 2 - 5),(int) (margintop + (size - Y * 7 / 200) / 2), 0, 0);
		leftl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
		leftl.setGravity(Gravity.CENTER);
		leftl.setLayoutParams(params3);
		/*show2*/
		FrameLayout.LayoutParams paramsr = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsr.setMargins(show2left, (int) margintop, 0, 0);
		paramsr.width = Y / 2;
		paramsr.height = Y / 2;
		show2.setLayoutParams(paramsr);

		FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params5.setMargins((int) (show2left + (size - Y * 0.08) / 2), (int) (margintop - textsize - 3), 0, 0);
		upr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
		upr.setGravity(Gravity.CENTER);
		upr.setLayoutParams(params5);

		FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params6.setMargins((int) (show2left - textsize - textsize / 2 - 1),(int) (margintop + (size - Y * 7 / 200) / 2), 0, 0);
		leftr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
		leftr.setGravity(Gravity.CENTER);
		leftr.setLayoutParams(params6);
		leftr.setLayoutParams(params6);
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void _OnImageReceive(byte[] data) {
		
	
		// Runs on an EventBus background thread so decoding stays off the main thread;
		// BitmapFactory returns null for bytes it cannot decode.
		final Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
		
		runOnUiThread(new Runnable() {
			public void run() {
				// Any received frame, decodable or not, counts as a live stream for the watchdog.
				nCheck = 0;
				bIsVaild = true;
				mOtherView.setImageBitmap(bm);
				// Cleared after the frame is shown on the main thread.
				wifination.bUodated = false;
			}
		});
		
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnStatusChanged(Integer n) {

		byte nStatus = n.byteValue();

		Log.v("ddd", "df:" + nStatus);
		// Only bit 0 has an effect here: it switches photos and recording on or off.
		if ((n & 0x01) == 1) {

			bIsOnline = true;
		} else {

			bIsOnline = false;
		}

		if ((n & 0x02) == 2) {
		}

		if ((n & 0x04) == 4) {
			if ((n & 0x08) == 8) {

			} else {

			}

		}
	}
	/*发送命令*/
	private void F_SentCmd() {
		// Sends only while the sticks are shown; with hideswitch true the loop keeps running but
		// nothing goes out.
		if (hideswitch == false) {
			// Throttle is sent as is; the cast keeps the low 8 bits.
			targets[0] = (byte) (AirSld.thro);
			// Elevator is folded around the centre: 200 gives 72, exactly 128 gives 0x80, 100
			// gives 155 and 0 gives 255, so values below the centre land in 128 to 255.
			if (AirSld.elev > 128)
				targets[1] = (byte) (AirSld.elev - 128);
			else if (AirSld.elev == 128)
				targets[1] = (byte) -128;
			else
				targets[1] = (byte) (255 - AirSld.elev);
			// Rudder at or above 128 passes through (200 gives 0xC8); below it the distance is
			// mirrored, so 100 gives 27 and 0 gives 127.
			if (AirSld.rudd >= 128)
				targets[2] = (byte) (AirSld.rudd);
			else
				targets[2] = (byte) (127 - AirSld.rudd);
			// Aileron uses the same mapping as rudder.
			if (AirSld.aile >= 128)
				targets[3] = (byte) (AirSld.aile);
			else
				targets[3] = (byte) (127 - AirSld.aile);

			targets[4] = 0x20;
			// Each byte adds its flag to a trim from getSeekbarValue, so with high speed on and an
			// elev trim of 0x25 byte 5 is 0x80+0x25 = 0xA5.
			targets[5] = (byte) ((Data5_6mode + Data5_7speed + getSeekbarValue(Seekbar_package.elev)) & 0xff);
			targets[6] = (byte) ((Data6_6photo + Data6_7record + getSeekbarValue(Seekbar_package.rudd)) & 0xff);
			targets[7] = (byte) ((Data7_6takeoff + Data7_7head + getSeekbarValue(Seekbar_package.aile)) & 0xff);
			// Sum of up to three single-bit flags: reset 0x20, stop 0x10 and landing 0x08, so all
			// three together give 0x38.
			targets[8] = (byte) ((Data8_5tinyreset   + Data8_4onestop + Data8_3landing  ));
			// XOR of bytes 0 to 8 plus 0x55, keeping the low 8 bits after the cast: an XOR of 0x20
			// gives 0x75, and 0xC0 gives 0x115, sent as 0x15.
			targets[9] = (byte) ((
					targets[0] ^ targets[1] ^ targets[2] ^ targets[3] ^ targets[4] ^ targets[5] ^ targets[6] ^ targets[7] ^ targets[8])
					+ 0x55);

			wifination.naSentCmd(targets, targets.length);
		}
	}

	private IntentFilter filter;
	
	/*保存文件根据时间为名称*/
	private String name = null;
	private boolean isrecord = false;

	/**
	 * Builds a timestamped path and also stores it in the name field; mode 1 gives an .mp4 under
	 * the record path, mode 0 a .png under the snapshot path, and any other mode returns null.
	 */
	private String getFileNameFromDate(int mode) {
		name = null;
		Date date = new Date();
		String time = FileManageSys.y_sformat.format(date);

		if (mode == 1) {
			name = FileManageSys.get_record_path() + time + ".mp4";
		} else if (mode == 0) {
			name = FileManageSys.get_snapshot_path() + time + ".png";
		} 

		return name;
	}
	/**
	 * 录像事件*/

	public void record() {
		// Each call toggles recording; while offline the call does nothing and isrecord stays as
		// it was.
		if (bIsOnline) {
			// 需要录制视频
			if (!isrecord) {
				isrecord = true;
				// 生成录像文件名
				String fileName = getFileNameFromDate(1);
				Log.e(TAG, "record--name-->:" + fileName);
				
				// 开启快照保存
				String fileNamep = fileName.substring(0, fileName.lastIndexOf("."));
				fileNamep += ".png";
				wifination.naSaveSnapshot(fileNamep);
				// 开启视频保存
				wifination.naSaveVideo(fileName);
				record.setImageResource(R.drawable.record720_press);
				record_time.setVisibility(View.VISIBLE);
				// Starts the on-screen counter that also ends recording at 60 minutes.
				StartTimerTask();

			} else {
				isrecord = false;
				// 关闭录制视频保存
				wifination.naStopSaveVideo();
				record.setImageResource(R.drawable.record720_off);
				record_time.setText("00:00");
				record_time.setVisibility(View.GONE);
				StopTimerTask();
			}
			// Sent on both start and stop.
			wifination.naRemoteSaveVideo();
		}
	}

	/*布局的点击事件*/

	public void onClick(View view) {
		System.out.println("view.getId(): " + view.getId());
		switch (view.getId()) {
		case R.id.track:
			Intent i=new Intent(this,TrackActivity.class);
			startActivity(i);
			break;
		
		case R.id.startback:
			// 点击回退，关闭界面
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
			// 点击跳转到游览sd的保存文件页面
			FilesActivity.weathersdcard = true;
			Intent intent = new Intent(this, FilesActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
			break;
		case R.id.phonebtn:
			// 点击跳转到游览手机的保存文件页面
			FilesActivity.weathersdcard = false;
			intent = new Intent(this, FilesActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
			break;
		}
	}

	/**
	 * 点击事件
	 * @param view
	 */
	public void onClickFunc(View view) {
		/**
		 * 点击微调复位
		 */
		Runnable r;
		switch (view.getId()) {
		case R.id.resettune:
			// The button stays disabled for the whole 3 s pulse so taps cannot overlap.
			reset.setEnabled(false);
			reset.setImageResource(R.drawable.resettune_press);
			package1.refresh();
			package2.refresh();
			package3.refresh();
			// Byte 8 carries 0x20 for 3000 ms, about 75 frames at 40 ms while the sticks are
			// shown, after the trims have been refreshed.
			Data8_5tinyreset = 0x20;
			r = new Runnable() {
				@Override
				public void run() {
					Data8_5tinyreset = 0;
					reset.setEnabled(true);
					reset.setImageResource(R.drawable.resettune_off);
				}
			};
			new Handler().postDelayed(r, 3000);
			break;
		case R.id.speedbtn:// 点击速度控制
			// Each tap toggles 0x80 in byte 5 and swaps the icon.
			if (speedbool == false) {
				speedbool = true;
				Data5_7speed = 0x80;
				speed.setImageResource(R.drawable.high_speed);
			} else {
				speedbool = false;
				Data5_7speed = 0x00;
				speed.setImageResource(R.drawable.low_speed);
			}
			break;
		
		case R.id.head:
			// Each tap toggles 0x80 in byte 7, alongside the take-off bit 0x40.
			if (headbool == false) {
				headbool = true;
				Data7_7head = 0x80;
				head.setImageResource(R.drawable.headbtn);
			} else {
				headbool = false;
				Data7_7head = 0x00;
				head.setImageResource(R.drawable.noheadbtn);
			}
			break;
		case R.id.stopbtn:
			// Byte 8 carries 0x10 for one second while the button is disabled.
			Data8_4onestop = 0x10;
			stopbtn.setEnabled(false);
			r = new Runnable() {
				@Override
				public void run() {
					Data8_4onestop = 0x00;
					stopbtn.setEnabled(true);
				}
			};
			new Handler().postDelayed(r, 1000);
			break;
		}
	}
	/*生命周期，onResume，2*/

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the stream and the watchdog from zero, so a resume waits the full 4.5 s before
		// showing the background.
		wifination.naPlay();
		nCheck = 0;
		H_Check.postDelayed(F_Check, 200);
		wifination.naStartCheckSDStatus(true);
		// 重力加速度Gravity
		if (AirSld.gravitymode) {
			// acc was created when tilt control was switched on, and the static gravitymode keeps
			// its state across pauses.
			acc.startGravity();
		}
		files.setImageResource(R.drawable.file720_off);
		// Mode and labels are applied before the sticks are recentred.
		slidercurrent();
		initcurrent();
	}
/*增加中间的按钮值*/
	public int getSeekbarValue(int value) {
		// Values at or below 0x1f are flipped to 0x20 minus the value and capped at 0x1f: 0 gives
		// 31, 5 gives 27, 0x1f gives 1; larger values pass through.
		int tmpvalue = value;
		if (tmpvalue <= 0x1f) {
			tmpvalue = 0x1f - tmpvalue + 1;
			if (tmpvalue > 0x1f) {
				tmpvalue = 0x1f;
			}
		}
		return tmpvalue;
	}

	// 根据保存的模式设置摇杆显示
	private void slidercurrent() {
		// Defaults to mode 1 when nothing has been saved.
		selectmode = userInfo.getInt("values", 1);

		if (selectmode == 1) {
			// 摇杆值显示为模式1
			show1.mode = 2;
			show2.mode = 1;
			upl.setText(R.string.throttle);
			leftl.setText(R.string.lrside);
			upr.setText(R.string.fb);
			leftr.setText(R.string.lr);
			mode.setImageResource(R.drawable.mode1);
			// Each mode also assigns the three trim bars their channels in its own order: 1, 3, 2
			// here and 1, 2, 3 in mode 2.
			package1.initView(1);
			package2.initView(3);
			package3.initView(2);
		} else if (selectmode == 2) {
			show1.mode = 4;
			show2.mode = 3;
			upl.setText(R.string.throttle);// 摇杆值显示为模式2
			leftl.setText(R.string.lr);
			upr.setText(R.string.fb);
			leftr.setText(R.string.lrside);
			mode.setImageResource(R.drawable.mode2);
			package1.initView(1);
			package2.initView(2);
			package3.initView(3);
		}
	}

	private void initcurrent() {
		// 128 is the centre of every channel, so the next frame after a mode change or resume
		// carries neutral sticks.
		AirSld.elev = 128;
		AirSld.aile = 128;
		AirSld.thro = 128;
		AirSld.rudd = 128;
		// Places each knob at (size minus radius)/2 on both axes, then asks for a redraw from any
		// thread.
		show1.currentY = (size - show1.radius) / 2;
		show1.currentX = (size - show1.radius) / 2;
		show1.postInvalidate();
		show2.currentY = (size - show1.radius) / 2;
		show2.currentX = (size - show1.radius) / 2;
		show2.postInvalidate();
	}

	private Timer timer;

	private void StartTimerTask() {
		// Cancels any earlier Timer first so only one counter runs; the counter and both strings
		// start from zero.
		StopTimerTask();
		sec = 0;
		min = 0;
		secondText = null;
		minuteText = null;
		timer = new Timer();
		// First tick after 1000 ms, then every 1000 ms on the Timer's own thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
					// This runs on the Timer thread. The text is handed to UI_Handler, and the
					// stop at the cap to the main thread, because views may only be changed there.
					sec++;

					if (sec == 60) {
						sec = 0;
						min++;
						// Recording is capped at 60 minutes. The counter stops when min reaches
						// 60, and sends no time that would overwrite the reset text.
						if (min == 60) {
							StopTimerTask();
							runOnUiThread(new Runnable() {
								public void run() {
									// 录制时间录制最大时间为60分钟
									record.setImageResource(R.drawable.record720_off);
									// 停止录制视频
									wifination.naStopSaveVideo();
									isrecord = false;
									record_time.setText(R.string.time);
								}
							});
							return;
						}
					}

					// Zero-pads each part: min 3 and sec 7 give "03:07"; on the 60th second sec
					// wraps to 0 and min goes up, giving "01:00".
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

	private void StopTimerTask() {

		// Cancel ends the Timer thread; the field keeps the cancelled instance, and a second
		// cancel has no effect.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	/**
	 * Runs two float property animators on the same target together for time milliseconds; the
	 * caller must start the returned set.
	 */
	private AnimatorSet modelAnimator(Object target,String modex, double x1, double x2, String modey, double y1, double y2, long time) { 
	       ObjectAnimator animX = ObjectAnimator.ofFloat(target,modex, (float)x1, (float)x2); 
	       ObjectAnimator animY = ObjectAnimator.ofFloat(target, modey, (float)y1, (float)y2); 
	       AnimatorSet animSet = new AnimatorSet(); 
	       animSet.play(animX).with(animY); 
	       animSet.setDuration(time); 
	       return animSet; 
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Video saving and its timer are stopped before the stream is stopped, and isrecord is
		// cleared so the next record() starts fresh.
		if (isrecord) {
			wifination.naStopSaveVideo();
			isrecord = false;
			StopTimerTask();
		}
		// Streaming stops after any video save has been stopped.
		wifination.naStop();
		H_Check.removeCallbacks(F_Check);
		wifination.naStartCheckSDStatus(false);
		// The tilt listener ends with the screen; onResume starts it again.
		if (AirSld.gravitymode) {
			acc.endGravity();
		}
		// Closes the SD and phone buttons so the screen comes back collapsed.
		if(expandbool){
			sdbtn.setVisibility(View.GONE);
			phonebtn.setVisibility(View.GONE);
			expandbool=false;
		}
		
	}

	@Override
	protected void onDestroy() {

		System.out.println("--------LiveActivity onDestroy--------");
		
		// Unregistered first so no frame or status event reaches views during teardown.
		EventBus.getDefault().unregister(this);
		show1.exitSld();
		show2.exitSld();
		// Only a receiver registered in onCreate is removed; the wifi icon is reset to level 0.
		if (isConnect == true) {
			isConnect = false;
			unregisterReceiver(wifistatereceiver);
			wifi.setImageLevel(0);
		}

		H_Check.removeCallbacks(F_Check);
		// The sender loop is removed only here, so commands stop when the screen is destroyed.
		H_Send.removeCallbacks(R_Send);
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.out.println("按下了back键   onBackPressed()");
		// Applies the same slide-down exit as the back button in the layout.
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);

	}

	/**
	 * Public statics set by initlayout from the screen height.
	 */
	public static double marginleft;
	public static double margintop;
	public static double textsize;
	
	/*监听事件*/
	class ModeListener implements View.OnClickListener {// 切换上下模式

		@Override
		public void onClick(View arg0) {
			// Flips the stored mode between 1 and 2; commit writes before slidercurrent reads it
			// back, and the sticks are recentred after the mode change.
			if (selectmode == 1) {
				userInfo.edit().putInt("values", 2).commit();
			} else if (selectmode == 2) {
				userInfo.edit().putInt("values", 1).commit();
			}
			slidercurrent();
			initcurrent();
		}
	}

	/*重力加速监听事件*/
	class GravityListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// gravity 重力模式开关flag
			AirSld.gravitymode = !AirSld.gravitymode;
			if (AirSld.gravitymode) {
				gravity.setImageResource(R.drawable.gravity_press);
				// A fresh Accelerate is made on every switch-on, and switching off ends the
				// current one.
				acc=new Accelerate(MyStartActivity.this);
				acc.startGravity();
			} else {
				acc.endGravity();
				gravity.setImageResource(R.drawable.gravity_off);
			}

		}
	}

	class HideListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// 点击hide的按钮
			if (hideswitch == false) {
				airslider.setVisibility(View.GONE);
				tinylayout.setVisibility(View.GONE);
				stopbtn.setVisibility(View.INVISIBLE);
				onekeystart_takeoff.setVisibility(View.GONE);
				onekeystart_landing.setVisibility(View.GONE);
				hide.setImageResource(R.drawable.hide_press);
				mode.setEnabled(false);
				hideswitch = true;
			} else {
				onekeystart_takeoff.setVisibility(View.VISIBLE);
				onekeystart_landing.setVisibility(View.VISIBLE);
				airslider.setVisibility(View.VISIBLE);
				tinylayout.setVisibility(View.VISIBLE);
				stopbtn.setVisibility(View.VISIBLE);
			
				hide.setImageResource(R.drawable.hide_off);
				mode.setEnabled(true);
				// From here F_SentCmd starts sending frames on each 40 ms tick.
				hideswitch = false;
			}
		}
	}
	/**
	 * 收缩底部按钮的监听事件
	 */
	private class HideClickListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			// False means the bar is raised; collapsing first closes any open file buttons.
			if(hideclickbool==false){
				if(expandbool){//判断浏览文件是否为展开的状态
					 sdbtn.setVisibility(View.GONE);
					 phonebtn.setVisibility(View.GONE);
					expandbool=false;
				}
					// Bar drops from 0.88 to 0.98 of the height over 200 ms, 633.6 to 705.6 for
					// Y=720, and the one-key buttons move back down to their initlayout places.
					AnimatorSet animsetbottom =modelAnimator(fly_bottom_back,"x",0,0, "y", Y*0.88,Y*0.98, 200);//底部动效
					animsetbottom.start();
					modelAnimator(onekeystart_takeoff,"x",X*0.93/2,X*0.93/2, "y",Y*0.4,Y/2, 200).start();
					modelAnimator(onekeystart_landing,"x",X*0.93/2,X*0.93/2, "y",(Y-Y*0.15-Y*0.18*1.4),(Y-Y*0.15-Y*0.18), 200).start();
					fly_corner.setImageResource(R.drawable.menu_up);
					files.setImageResource(R.drawable.file720_off);
					hideclickbool=true;
				}
			else {
	
				AnimatorSet animsetbottom =modelAnimator(fly_bottom_back,"x",0,0, "y", Y*0.98,Y*0.88,200);//底部动效
				animsetbottom.start();
				fly_corner.setImageResource(R.drawable.menu_down);
				hideclickbool=false;
				// The bar rises and both one-key buttons move up with it: take-off from Y/2 to
				// 0.4Y, 360 to 288 for Y=720.
				modelAnimator(onekeystart_takeoff,"x",(X*0.93/2),(X*0.93/2), "y",(Y/2),(int)(Y*0.4),200).start();
				modelAnimator(onekeystart_landing,"x",(X*0.93/2),(X*0.93/2), "y",(Y-Y*0.15-Y*0.18),(int)(Y-Y*0.15-Y*0.18*1.4),200).start();
			}	
		}
	}
	/*浏览文件的监听事件*/
	class FilesClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {			
			if(expandbool==false){
				// Both buttons start at the same place, so the SD button slides up 0.1 of the
				// height (72 px for Y=720) while the phone button stays.
				AnimatorSet animsetsd =modelAnimator(sdbtn,"translationX",0,0, "translationY", 0,-Y*0.1,200);
				AnimatorSet animsetphone =modelAnimator(phonebtn,"translationX",0,0, "translationY", 0,0,200);  
				sdbtn.setVisibility(View.VISIBLE);
				phonebtn.setVisibility(View.VISIBLE);	
				animsetsd.start();
				animsetphone.start();
				files.setImageResource(R.drawable.file720_press);
				expandbool=true;
			}else{
				sdbtn.setVisibility(View.GONE);
				phonebtn.setVisibility(View.GONE);
				files.setImageResource(R.drawable.file720_off);
				expandbool=false;
			}					
			
		}
	}

	class MiddleThroOnTouchListener implements View.OnTouchListener{
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// In tilt mode a touch on the middle view restarts the sensor with a new instance and
			// lifting the finger ends it.
			if(AirSld.gravitymode){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					acc.endGravity();
					acc=new Accelerate(MyStartActivity.this);
					acc.startGravity();
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					acc.endGravity();
				}
			}
			// Returning false leaves the event unconsumed, so the view's other touch handling
			// still runs.
			return false;
		}
		
	}
	
	private class TimeThread extends Thread {

		@Override
		public void run() {       	
			try {
				// After 500 ms photos are allowed again; an interrupt skips setting the flag and
				// only prints the stack trace.
				Thread.sleep(500);
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}         
		}
	}
}
