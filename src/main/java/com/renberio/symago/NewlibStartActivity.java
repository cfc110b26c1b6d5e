/*
 * Shows a live video feed from the aircraft board and sends a 10-byte control frame every 40 ms,
 * built from the on-screen sticks, the trim seekbars and the flag fields. When wifiId is 4,
 * IjkVideoView plays an RTSP stream, its frames are drawn on lgXxhView through UI_Handler, and the
 * control bytes go out as RTCP receiver-report data. Any other wifiId starts the LogicWiFi
 * singleton, which calls back into CallbackStream and CallbackConnectState. Recording routes the
 * lgXxhView hardware encoder output through the lgHwEncoder callbacks into LogicWiFi recording.
 * Gesture states from LogicGuest start a 3-second countdown that ends in a photo or a video.
 * onCreate wires the views and starts sending, onResume picks the video path, and onPause and
 * onDestroy stop what the others start.
 */
package com.renberio.symago;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevan.lgwifilib.FirmwareUpdateManager;
import com.zenvevan.lgwifilib.LogicGuest;
import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.newsurfacelib.lgHwEncoder;
import com.zenvevan.newsurfacelib.lgXxhView;
import com.zenvevan.utils.MediaScannerNotifier;
import com.zenvevan.utils.ToastUtils;
import com.zenvevan.utils.WifiConnector;
import com.zenvevan.utils.WifiSearcher;
import com.renberio.myview.Accelerate;
import com.renberio.myview.AirSld;
import com.renberio.symatrack.TrackActivity;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkMpOptions;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class NewlibStartActivity extends BaseActivity
        implements LogicWiFi.LogicWiFiInterface, lgHwEncoder.lgHwEncoderInterface, FirmwareUpdateManager.GetBordId {
    //surfaceview control

    private static final String TAG = "NewStart";
    /**
     * Message codes for UI_Handler. The library callbacks and timer threads post them, so all view
     * work ends up on the main thread.
     */
    private static final int VEDIO = 290;
    private static final int DISCONNECTED = 17;
    /**
     * Delay in milliseconds between tearing down ijk playback after an error and starting it again
     * in stopAndRestartPlayback.
     */
    private static final int RECONNECT_INTERVAL = 500;
    private static final int TAKEPHOTO = 291;
    /**
     * The render and aspect settings are applied in initVideoView, in onResume and again on every
     * restart after an error.
     */
    private static final int VIDEO_VIEW_ASPECT = 1;
    private static final int VIDEO_VIEW_RENDER = 2;
    private static final int SCAN_TRUE = 120;
    private static final int CONNECT_TRUE = 0x125;
    private static final int TIME_UPDATE = 0x100;
    /**
     * Posted by onReceivedFrame for each ijk frame that has data and a positive size.
     */
    private final int FRAMECALLBACK = 18;
    /**
     * RTSP URL played on the wifiId 4 path. The host comes from the "board.host" system property,
     * with a built-in default, and the port is 6060. Both onResume and stopAndRestartPlayback use
     * it.
     */
    private String mVideoPath = "rtsp://" + System.getProperty("board.host", "192.168.199.1") + ":6060/logic_02";
    /**
     * Frame descriptor rebuilt in the FRAMECALLBACK branch from the current frame size.
     */
    LogicWiFi.lgFrameInFo info = null;
    private LogicWiFi mLogicWiFi = LogicWiFi.getInstance();
    private final String[] clickvloaded = {"1", "5", "10"};
    /**
     * Set from CallbackSdCarBasicInFo whenever LogicWiFi reports the card's basic info.
     */
    int isSdOnlie = -1;
    /**
     * Read from WifiStateReceiver in each onResume. The value 4 selects the ijk/RTSP path in every
     * branch below, and wifiId 3 only changes SD-card recording in startVideo.
     */
    private int wifiId = 0;
    /**
     * Set to 1 when CallbackConnectState reports status 0 or 2, and to 0 when it reports status 1.
     */
    private int connectStauts = -1;

    //UI control
    private boolean expandbool;
    /**
     * True while the bottom panel is slid down to 0.98·Y. onCreate starts it as true, matching the
     * initial margin in initlayout.
     */
    private boolean hideclickbool;
    /**
     * HideListener branches on this flag: false hides the flight controls and stops the control
     * timer, true shows them and restarts it. onCreate starts it as true.
     */
    private boolean hideswitch;
    /**
     * speedbool and headbool are toggled in onClickFunc and mirrored into Data5_7speed and
     * Data7_7head.
     */
    private boolean speedbool;
    private boolean headbool;
    private boolean isConnect = false;

    /**
     * Polls the recording time. startTimerTask creates it and StopTimerTask cancels it.
     */
    private Timer timer;

    /**
     * Stick mode read from the "values" preference (1 or 2). ModeListener flips it and
     * slidercurrent applies it.
     */
    private int selectmode;
    private ImageView track;
    private ImageView back;
    private TextView versionText;
    private TextView versionText1;
    private ImageView onekeystart_landing;
    private ImageView onekeystart_takeoff;
    private ImageView fly_corner;
    private ImageView fly_hideclick;//隐藏点击区
    private TextView guest_time;   //页面玩法倒计时
    private RelativeLayout fly_bottom_back; //隐藏到底部的页面
    private RelativeLayout titlelayout;
    private LinearLayout linearlayout;
    private FrameLayout airslider;
    private FrameLayout tinylayout;
    private ImageView photo;
    private ImageView record;
    private TextView record_time;
    private ImageView mode;
    private ImageView speed;
    private ImageView head;
    private ImageView gravity;
    private ImageView hide;
    private ImageView reset;
    private ImageView stopbtn;
    private ImageView files;
    private ImageView sdbtn;
    private ImageView phonebtn;
    //wifi strength and electricity icon display
    private ImageView wifi;
    private ImageView battery;

    /**
     * Trim seekbars. Their static elev/rudd/aile values become the low bits of control bytes 5–7,
     * and resettune refreshes all three.
     */
    private Seekbar_package package1, package2, package3;
    /**
     * Static joystick pads. The send timer reads the static AirSld thro/elev/rudd/aile values they
     * maintain.
     */
    public static AirSld show1, show2;
    private TextView upl, leftl;
    private TextView upr, leftr;

    public NewlibStartActivity instance = null;
    public WifiStateReceiver wifistatereceiver = null;
    private Timer timersend = null;

    /**
     * Created each time gravity mode is switched on. onResume restarts it while AirSld.gravitymode
     * is still set.
     */
    public static Accelerate acc;
    /**
     * Computed from Y in initlayout and kept static so other classes can read the pad geometry.
     */
    public static double margintop = 0, marginleft = 0;
    public static double textsize = 0;
    /**
     * Side of each joystick pad, Y/2.
     */
    private float size = 0;
    /**
     * Control frame rewritten on every send tick. Bytes 0–3 are sticks, 4 is fixed, 5–8 are trim
     * plus flags, and 9 is the checksum.
     */
    private byte[] targets = new byte[10];
    /**
     * Each DataN_M field holds either 0 or a single flag bit and is added into targets[N] on every
     * tick. The digits name the byte and the bit.
     */
    private int Data5_6mode = 0x00;
    /**
     * 0x80 while high speed is selected in onClickFunc.
     */
    private int Data5_7speed;
    private int Data6_6photo;
    //6-7: 录像标志=0x80
    private int Data6_7record;
    //7-6: 一键起飞=0x40
    private int Data7_6takeoff;
    //7-7: 无头模式=0x80
    private int Data7_7head;
    //8-3: 降落标志=0x08
    private int Data8_3landing;
    //8-4: 紧急制动=0x10
    public static int Data8_4onestop;
    //8-5：ACC校准=0x20
    private int Data8_5tinyreset;
    /**
     * Updated on the main thread from the ijk record callback's result code.
     */
    private boolean recording;
    /**
     * Name last passed to the ijk takePicture. The picture callback media-scans only when it is
     * set.
     */
    private String photoFileName;
    /**
     * Formatted "mm:ss" on the timer thread, then shown by UI_Handler on TIME_UPDATE.
     */
    private String recordTime;
    /**
     * Full .mp4 path of the current recording. lgHwEncoderSpsPps needs it non-null before app
     * recording can start, and the stop callbacks media-scan it.
     */
    private String videoFileName;
    private String name = "";

    /**
     * Last gesture state from LogicGuest. The countdown compares it at the end to choose photo or
     * video, and it is cleared after a gesture photo or when ignored during recording.
     */
    private String st;

    private FirmwareUpdateManager updateManager;

    /**
     * Shown while searchWifi runs. It is dismissed by the search callbacks, by connect status 1
     * and in onDestroy.
     */
    private ProgressDialog pd;
    /**
     * SSID found by searchWifi, then used for the open-network connect and the success toast.
     */
    private String wifiname;
    /**
     * Draws frames for both video paths and also hosts the hardware encoder used for recording.
     */
    private lgXxhView video_view;
    private IjkVideoView mVideoView;

    /**
     * Screen size copied from MainActivity when the activity is constructed. All layout and
     * animation math below scales from these two values.
     */
    private int X = MainActivity.width;
    private int Y = MainActivity.height;

    /**
     * Seconds left in the gesture countdown. closeTakePhotoTime resets it to 3.
     */
    private int gustTime = 3;
    /**
     * Null means no countdown is running. onPause cancels it but keeps the reference, so onResume
     * can restart the countdown.
     */
    private Timer guestTimer;
    private SharedPreferences userInfo;

    /**
     * Both paths are used as prefixes with file names appended directly. takePhoto(int, boolean,
     * String) drops their last character to get the folder.
     */
    private String photopath = FileManageSys.get_snapshot_path();
    private String videopath = FileManageSys.get_record_path();

    private LogicGuest logicGuest;

    /**
     * Only cancelled and cleared in onDestroy.
     */
    TimerTask ShowDbugTask;
    Timer ShowDbugTimer = new Timer();

    /**
     * Latest ijk frame. frameWith and frameHeight are also set by CallbackStream and start at
     * 640x480. Capture and encoder sizes are read from them.
     */
    private byte[] frameData;
    private int frameWith = 640;
    private int frameHeight = 480;

    /**
     * Restarts gesture detection. VEDIO posts it one second after a recording starts or stops.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            logicGuest.startGuest();
        }
    };

    /**
     * Created on the thread that constructs the activity, the main thread. It serialises callbacks
     * from timer threads, the player and LogicWiFi onto the UI.
     */
    @SuppressLint("HandlerLeak")
    Handler UI_Handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // The ijk view is hidden and lgXxhView shown, so the player's frames are drawn
                // through lgXxhView.
                case FRAMECALLBACK:
                    mVideoView.setVisibility(View.GONE);
                    video_view.setVisibility(View.VISIBLE);

                    // onReceivedFrame writes the buffer and size under this same lock, so the
                    // descriptor and data drawn here belong to one frame.
                    synchronized (NewlibStartActivity.this) {
                        if (frameWith > 0 && frameHeight > 0 && frameData.length > 0) {
                            info = mLogicWiFi.new lgFrameInFo(frameWith, frameHeight);
                            if (info != null) {
                                video_view.doFrame(info, frameData);
                            }
                        }
                    }

                    break;
                case TAKEPHOTO:
                    //拍照成功
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            logicGuest.startGuest();
                            st = "";
                        }
                    };
                    new Handler().postDelayed(run, 1000);
                    break;
                case VEDIO:
                    //录像
                    new Handler().postDelayed(runnable, 1000);
                    break;

                // startTimerTask sends it every 200 ms, with recordTime already formatted on the
                // timer thread.
                case TIME_UPDATE:
                    record_time.setText(recordTime);
                    break;

                // Sent by searchWifi when a matching SSID is found. It connects as an open network
                // with an empty password, and only a successful connect posts CONNECT_TRUE for the
                // toast.
                case SCAN_TRUE:
                    ToastUtils.showToast(NewlibStartActivity.this, " Scan successfully, being connected to FPV");
                    WifiConnector wifiConnector = new WifiConnector(NewlibStartActivity.this, new WifiConnector.WifiConnectListener() {
                        @Override
                        public void OnWifiConnectCompleted(boolean isConnected) {
                            Log.e(TAG, "CONNECT ;" + isConnected);
                            if (isConnected) {
                                UI_Handler.sendEmptyMessage(CONNECT_TRUE);
                            }

                        }
                    });
                    wifiConnector.connect(wifiname, "", WifiConnector.SecurityMode.OPEN);

                    break;
                case CONNECT_TRUE:
                    ToastUtils.showToast(NewlibStartActivity.this, " Successful connection  " + wifiname + "!");
                    break;
                case DISCONNECTED:
                    // CallbackConnectState sends this on status 0 or 2, so every reported
                    // disconnect starts a new WiFi search.
                    searchWifi();
                    break;
            }
        }
    };

    //Filesclick listener
    class FilesClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // Expanding animates sdbtn up by 0.1·Y while phonebtn stays in place (0 to 0). With Y
            // = 720, sdbtn's translationY goes 0 → −72 over 200 ms.
            if (!expandbool) {
                AnimatorSet animsetsd = modelAnimator(sdbtn, "translationX", 0, 0, "translationY", 0, -0.1 * Y, 200);
                AnimatorSet animsetphone = modelAnimator(phonebtn, "translationX", 0, 0, "translationY", 0, 0, 200);
                sdbtn.setVisibility(View.VISIBLE);
                phonebtn.setVisibility(View.VISIBLE);
                animsetsd.start();
                animsetphone.start();
                files.setImageResource(R.drawable.file720_press);
                expandbool = true;
            } else {
                // Collapsing hides both buttons at once, without animation.
                sdbtn.setVisibility(View.GONE);
                phonebtn.setVisibility(View.GONE);
                files.setImageResource(R.drawable.file720_off);
                expandbool = false;
            }

        }
    }

    //HideClick listener
    private class HideClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!hideclickbool) {
                // The file buttons sit on the panel, so they are closed before it slides away.
                if (expandbool) {
                    sdbtn.setVisibility(View.GONE);
                    phonebtn.setVisibility(View.GONE);
                    expandbool = false;
                }
                // With Y = 720, the panel's y goes 633.6 → 705.6. Takeoff moves 288 → 360, and
                // landing moves 720−108−181.44 = 430.56 → 482.4. Both stay at x = 0.465·X.
                AnimatorSet animsetbottom = modelAnimator(fly_bottom_back, "x", 0, 0, "y", 0.88 * Y, 0.98 * Y, 200);
                animsetbottom.start();

                // The panel stays disabled while slid down and is enabled again when it slides
                // back up.
                fly_bottom_back.setEnabled(false);
                AnimatorSet animsettakeoff = modelAnimator(onekeystart_takeoff, "x", X * 0.93 / 2, X * 0.93 / 2, "y", Y * 0.4, Y / 2, 200);
                animsettakeoff.start();

                AnimatorSet animsetlanding = modelAnimator(onekeystart_landing, "x", X * 0.93 / 2, X * 0.93 / 2, "y", Y - (Y * 0.15) - (Y * 0.18) * 1.4, Y - (Y * 0.15) - (Y * 0.18), 200);
                animsetlanding.start();

                fly_corner.setImageResource(R.drawable.menu_up);
                files.setImageResource(R.drawable.file720_off);
                hideclickbool = true;
                showBottom(hideclickbool);
            } else {
                // Runs before the flag is cleared, so it receives true here.
                showBottom(hideclickbool);
                AnimatorSet animsetbottom = modelAnimator(fly_bottom_back, "x", 0, 0, "y", 0.98 * Y, 0.88 * Y, 200);
                animsetbottom.start();
                fly_corner.setImageResource(R.drawable.menu_down);
                hideclickbool = false;
                fly_bottom_back.setEnabled(true);

                // The reverse animation. The (int) casts truncate the end positions, for example
                // 0.4·720 = 288.
                AnimatorSet animsettakeoff = modelAnimator(onekeystart_takeoff, "x", X * 0.93 / 2, X * 0.93 / 2, "y", Y / 2, (int) (Y * 0.4), 200);
                animsettakeoff.start();

                AnimatorSet animsetlanding = modelAnimator(onekeystart_landing, "x", X * 0.93 / 2, X * 0.93 / 2, "y", Y - (Y * 0.15) - (Y * 0.18), (int) (Y - (Y * 0.15) - (Y * 0.18) * 1.4), 200);
                animsetlanding.start();
            }
        }
    }

    /**
     * Disables all eight panel buttons first, then re-enables all of them only when isShow is
     * true. Passing false leaves every one disabled.
     */
    private void showBottom(boolean isShow) {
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
        if (isShow) {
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

    //OneKey KEY listener  Takeoff
    class OneKeyListener implements View.OnClickListener {
        /**
         * Sets takeoff bit 0x40 in byte 7 and clears the landing flag. The bit stays set for the 1
         * s before the posted reset, about 25 frames at the 40 ms send rate.
         */
        @Override
        public void onClick(View view) {
            System.out.println("一键起飞的点击事件");
            Data7_6takeoff = Data7_6takeoff | 0x40;
            // ANDing with 0x00 zeroes the field.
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

    //ONELandingKEY LISTENER

    class OneLandingKeyListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Same pattern for landing: bit 0x08 in byte 8 for one second, with takeoff cleared so
            // the two are not sent together.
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

    //mode switch listener
    class ModeListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Flips the stored mode between 1 and 2. Any other stored value is left unchanged. The
            // sticks are then rebound and re-centred, so no stale offsets carry over into the new
            // mode.
            if (selectmode == 1) {
                userInfo.edit().putInt("values", 2).apply();

            } else {
                if (selectmode == 2) {
                    userInfo.edit().putInt("values", 1).apply();
                }
            }
            slidercurrent();//Switching seekbar controls
            initcurrent();
        }
    }

    //motion sensor listener

    class GravityListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Each time gravity mode is switched on, a new Accelerate is created, and switching
            // off ends the one created last.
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

    class HideListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // Hiding the controls also stops the control timer, so no frames are sent while the
            // sticks are hidden.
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is requested before setContentView. initview must run before
        // initlayout and the listener setup, because both use the looked-up views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start_720);

        initview();
        instance = this;
        initlayout();   //UI layout control
        wifistatereceiver = new WifiStateReceiver(this, wifi);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.RSSI_CHANGED");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        // The isConnect flag records the registration so onDestroy unregisters only a receiver
        // that was registered.
        if (!isConnect) {
            isConnect = true;
            this.registerReceiver(wifistatereceiver, filter);   //WiFi monitoring real-time status
        }
        // The photo and video folders are created up front because captures write into them
        // directly.
        File photofolder = new File(photopath);
        File videofolder = new File(videopath);
        if (!photofolder.exists()) {
            photofolder.mkdirs();
        }
        if (!videofolder.exists()) {
            videofolder.mkdirs();
        }

        /**
         * ijkplayer initliaze
         * */
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        initVideoView();

        // Loaded before onResume, whose slidercurrent reads the stick mode from it.
        userInfo = getSharedPreferences("test_info", MODE_PRIVATE);

        gravity.setOnClickListener(new GravityListener());

        hide.setOnClickListener(new HideListener());
        mode.setOnClickListener(new ModeListener());

        files.setOnClickListener(new FilesClickListener());
        fly_hideclick.setOnClickListener(new HideClickListener());

        onekeystart_takeoff.setOnClickListener(new OneKeyListener());
        onekeystart_landing.setOnClickListener(new OneLandingKeyListener());

        // Initial flag state: controls flagged hidden, bottom panel down, low speed, and no photo,
        // record, takeoff, head or landing bits.
        hideswitch = true;
        speedbool = false;
        headbool = false;
        hideclickbool = true;
        expandbool = false;
        Data5_7speed = 0x00;
        Data6_6photo = 0x00;
        Data6_7record = 0x00;
        Data7_6takeoff = 0x00;
        Data7_7head = 0x00;
        Data8_3landing = 0x00;

        // The control frame starts flowing as soon as the activity is created. The timer reads
        // only stick and flag state.
        startsendMsg();

        logicGuest = LogicGuest.getInstance();
        // GUEST_YES starts a photo countdown unless LogicWiFi reports record state 2, in which
        // case the state is dropped. GUEST_OK starts a video countdown. Detection stops while a
        // countdown runs.
        logicGuest.setCallbackGuestListener(new LogicGuest.CallbackGuestListener() {
            @Override
            public void CallbackGuestState(String state) {
                Log.e("123456", "CallbackGuestState: " + state);
                st = state;
                if (state.equals(LogicGuest.GUEST_YES)) {
                    //判断状态 如果是录像直接结束监听
                    if (mLogicWiFi.RecordState() == 2) {
                        st = "";
                        return;
                    } else {
                        logicGuest.stopGuest();
                        startTakeTime();
                    }
                }
                if (state.equals(LogicGuest.GUEST_OK)) {
                    logicGuest.stopGuest();
                    startTakeTime();
                }
            }
        });


        // Uses the same host property as the RTSP URL. Through mGetBordId, the manager's board
        // callbacks set icType and ijkboradId, which choose the encoder size. A socket state of 1
        // starts the update, and −1 is only logged.
        String ip = System.getProperty("board.host", "192.168.199.1");
        updateManager = new FirmwareUpdateManager(this, ip);
        updateManager.mGetBordId = this;  //获取飞机的boardid

        updateManager.setOnSocketConnectListener(new FirmwareUpdateManager.SocketConnect() {
            @Override
            public void onConnectSstae(int state) {
                //连接成功 连接失败
                if (state == 1) {
                    //链接成功 开启下一步操作
                    updateManager.startUpDate();
                }
                if (state == -1) {
                    Log.e("123", "onConnectSstae: 连接失败");
                }
            }
        });
    }

    /**
     * Toggles recording on RecButFlag. Starting names a matching .jpg thumbnail and .mp4 from one
     * timestamp, captures the thumbnail, starts the encoder at a chosen size, and starts SD
     * recording when possible. Stopping reverses this and resets the timer label. It can run on
     * the countdown timer thread, so view changes go through runOnUiThread.
     */
    private void startVideo() {
        if (!RecButFlag) {
            RecButFlag = true;
            Date date = new Date();
            String time = FileManageSys.y_sformat.format(date);
            String thum = videopath + "REC" + time + ".jpg";
            videoFileName = videopath + "REC" + time + ".mp4";
            MyApplication.playSound(3, 0);
            Data6_7record = 0x80;

            // On the ijk path, the thumbnail is taken by the player and saved in the video folder
            // under the same "REC" + time name.
            if (wifiId == 4) {
                takePhoto(1, false, "REC" + time);
            } else {

                // Image id 2 from setImageChange selects a 1920x1080 capture. Otherwise the last
                // received frame size is used.
                if (setImageChange() == 2) {
                    mLogicWiFi.CapturePhoto(thum, 1920, 1080);
                } else {
                    mLogicWiFi.CapturePhoto(thum, frameWith, frameHeight);
                }
            }

            if (wifiId == 4) {
                // Examples: icType 7 with board 1, or a 1280-wide frame, gives 1280x720. Board 2
                // with a 640-wide frame gives 1920x1080. Anything else encodes at the frame size,
                // such as 640x480.
                if ((icType == 7 && ijkboradId == 1) || frameWith > 640) {
                    video_view.startHwEncoder(1280, 720, this);
                } else if (ijkboradId == 2) {
                    video_view.startHwEncoder(1920, 1080, this);
                } else {
                    video_view.startHwEncoder(frameWith, frameHeight, this);
                }
            } else {
                if (setImageChange() == 2) {
                    video_view.startHwEncoder(1920, 1080, this);
                } else {
                    video_view.startHwEncoder(frameWith, frameHeight, this);
                }
            }

            // startTimerTask cancels any running timer first, so the second call below replaces
            // this one.
            startTimerTask();

            // Skipped for wifiId 3, or when the card is offline or full.
            if (wifiId != 3 && !mLogicWiFi.SdIsFull() && mLogicWiFi.SdOnLine()) {
                mLogicWiFi.StartSdCarRecord();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    record.setImageResource(R.drawable.record720_press);
                    record_time.setVisibility(View.VISIBLE);
                }
            });


            startTimerTask();
            UI_Handler.sendEmptyMessage(VEDIO);

        } else {
            MyApplication.playSound(3, 0);
            RecButFlag = false;
            Data6_7record = 0x00;
            // Ends the app recording that lgHwEncoderSpsPps started, plus any SD-card recording.
            mLogicWiFi.StopRecord();
            mLogicWiFi.StopSdCarRecord();
            video_view.stopHwEncoder();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    record.setImageResource(R.drawable.record720_off);
                    record_time.setVisibility(View.GONE);
                    record_time.setText("00:00");
                    record_time.setVisibility(View.GONE);

                }
            });

            StopTimerTask();
            if (name != null) {
                MediaScannerNotifier mediaScannerNotifier = new MediaScannerNotifier(this, name);
            }

            UI_Handler.sendEmptyMessage(VEDIO);
        }
    }

    /**
     * 开始录像拍照
     */
    private void startTakeTime() {

        // Only one countdown can run at a time. Ticks come every second after a 1 s delay and show
        // 2, then 1. On the third tick, at 3 s, it resets and acts on st: GUEST_YES takes a photo
        // and GUEST_OK toggles recording.
        if (guestTimer == null) {

            guest_time.setVisibility(View.VISIBLE);
            MyApplication.playSound(1, 0);
            guestTimer = new Timer();
            guestTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    gustTime--;
                    if (gustTime < 1) {

                        // The countdown is cancelled and reset first, because takePhoto or
                        // startVideo runs on this same timer thread.
                        closeTakePhotoTime();
                        if (st.equals(LogicGuest.GUEST_YES)) {
                            takePhoto();
                        }
                        if (st.equals(LogicGuest.GUEST_OK)) {
                            startVideo();
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            guest_time.setText("" + gustTime);
                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    private void closeTakePhotoTime() {
        gustTime = 3;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                guest_time.setVisibility(View.GONE);
                guest_time.setText("3");
            }
        });
        if (guestTimer != null) {
            guestTimer.cancel();
            guestTimer = null;
        }
    }

    /**
     * The dialog is shown after the search starts, and both callbacks dismiss it. The first SSID
     * whose first four characters are "FPV_" is taken, and SSIDs shorter than four characters are
     * skipped. With no match, the dialog closes with no message.
     */
    private void searchWifi() {
        Log.e("searchWifi", "searchWifi come");
        WifiSearcher wifiSearcher = new WifiSearcher(this, new WifiSearcher.SearchWifiListener() {
            @Override
            public void onSearchWifiFailed(WifiSearcher.ErrorType errorType) {
                pd.dismiss();
                ToastUtils.showToast(NewlibStartActivity.this, "search failed，please check the network connection");
            }

            @Override
            public void onSearchWifiSuccess(List<String> results) {
                pd.dismiss();

                for (int i = 0; i < results.size(); i++) {
                    String ssid = results.get(i);
                    Log.e(TAG, "ssid------>:" + ssid);
                    if (ssid.length() >= 4) {
                        String s = ssid.substring(0, 4);
                        Log.e(TAG, "s value:" + s);
                        if (s.equals("FPV_")) {
                            wifiname = ssid;
                            UI_Handler.sendEmptyMessage(SCAN_TRUE);
                            return;
                        }

                    }
                }
            }
        });
        wifiSearcher.search();
        pd = ProgressDialog.show(this, "", "Searching wifi, please wait for a moment...");
    }

    //component initialize
    private void initview() {
        track = (ImageView) findViewById(R.id.track);
        back = (ImageView) findViewById(R.id.startback);
        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        guest_time = (TextView) findViewById(R.id.guestTime);
        versionText1 = (TextView) findViewById(R.id.textddd1);
        versionText = (TextView) findViewById(R.id.textddd);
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

        onekeystart_landing = (ImageView) findViewById(R.id.onekeystart_landing);
        onekeystart_takeoff = (ImageView) findViewById(R.id.onekeystart_takeoff);

        gravity = (ImageView) findViewById(R.id.gravity);

        wifi = (ImageView) findViewById(R.id.wifi);
        battery = (ImageView) findViewById(R.id.battery);

        hide = (ImageView) findViewById(R.id.hide);

        reset = (ImageView) findViewById(R.id.resettune);
        record_time = (TextView) findViewById(R.id.record_time);
        mode = (ImageView) findViewById(R.id.mode);

        video_view = (lgXxhView) findViewById(R.id.sView);
        video_view.setVisibility(View.VISIBLE);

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

    //initialize layout

    private void initlayout() {
        margintop = Y / 4;
        marginleft = Y / 8;
        textsize = Y * 0.035;
        size = Y / 2;
        double seekbartop = Y * 0.77;
        double seekbarheight = package1.seekbarheight;
        double seekbarwidth = package1.seekbarwidth;
        int show2left = (int) (X - marginleft - size - (X * 0.03));

        video_view.getLayoutParams().width = X;

        photo.getLayoutParams().width = (int) (Y * 0.15);
        record.getLayoutParams().width = (int) (Y * 0.15);
        stopbtn.getLayoutParams().width = (int) (Y * 0.15);
        wifi.getLayoutParams().width = (int) (Y * 0.15);
        battery.getLayoutParams().width = (int) (Y * 0.15);

        linearlayout.getLayoutParams().height = (int) (Y * 0.1);
        fly_hideclick.getLayoutParams().width = (int) (X * 0.15);
        fly_corner.getLayoutParams().height = (int) (Y * 0.06);
        fly_corner.getLayoutParams().width = (int) (X * 0.09);
        FrameLayout.LayoutParams paramsbb = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, (int) (Y * 0.18));
        // The panel starts at 0.98·Y, so only its top edge shows, matching hideclickbool = true in
        // onCreate.
        paramsbb.setMargins(0, (int) (Y * 0.98), 0, 0);
        fly_bottom_back.setLayoutParams(paramsbb);

        // Both file buttons share one spot, X/9 wide and at x = 3X/8 (480 when X = 1280).
        // FilesClickListener then moves sdbtn up by 0.1·Y.
        FrameLayout.LayoutParams paramssd = new FrameLayout.LayoutParams(X / 9, (int) (Y * 0.1 - 1));
        paramssd.setMargins((X - (X / 4)) / 2, (int) (Y * 0.867), 0, 0);
        sdbtn.setLayoutParams(paramssd);

        FrameLayout.LayoutParams paramsphone = new FrameLayout.LayoutParams(X / 9, (int) (Y * 0.1 - 1));
        paramsphone.setMargins((X - (X / 4)) / 2, (int) (Y * 0.867), 0, 0);
        phonebtn.setLayoutParams(paramsphone);

        RelativeLayout.LayoutParams paramsonekey = new RelativeLayout.LayoutParams((int) (X * 0.07), (int) (Y * 0.14));
        // These start positions are the ones HideClickListener animates between: landing at 0.67·Y
        // and takeoff at Y/2.
        paramsonekey.setMargins((int) (X * 0.93 / 2), (int) (Y - (Y * 0.15) - (Y * 0.18)), 0, 0);
        onekeystart_landing.setLayoutParams(paramsonekey);

        RelativeLayout.LayoutParams paramsonekeytakeoff = new RelativeLayout.LayoutParams((int) (X * 0.07), (int) (Y * 0.14));
        paramsonekeytakeoff.setMargins((int) (X * 0.93 / 2), Y / 2, 0, 0);
        onekeystart_takeoff.setLayoutParams(paramsonekeytakeoff);

        FrameLayout.LayoutParams paramsGustetime = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsGustetime.setMargins((int) (X * 0.93 / 2), (int) (Y * 0.38), 0, 0);
        guest_time.setLayoutParams(paramsGustetime);

        FrameLayout.LayoutParams paramstitle = new FrameLayout.LayoutParams((int) (X * 0.85), (int) (Y * 0.1));
        paramstitle.setMargins((int) (X * 0.075), (int) (Y * 0.03), 0, 0);
        titlelayout.setLayoutParams(paramstitle);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (Y * 0.15), (int) (Y * 0.10));
        // Centres the 0.15·Y-wide timer label horizontally, just under the title bar at 0.13·Y.
        params.setMargins((int) ((X - Y * 0.15) / 2), (int) (Y * 0.03 + Y * 0.10), 0, 0);
        record_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Y * 0.05));
        record_time.setLayoutParams(params);

        FrameLayout.LayoutParams paramsbar1 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // package1 hugs the right edge. The margin subtracts half its width and height plus 10 px,
        // and the negative right margin keeps the layout from clipping it.
        paramsbar1.setMargins((int) (X - seekbarwidth / 2.0 - seekbarheight / 2.0 - 10), (int) (Y / 2 - seekbarheight / 2), -X, 0);
        package1.setLayoutParams(paramsbar1);

        FrameLayout.LayoutParams paramsbar2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsbar2.setMargins((int) marginleft, (int) seekbartop, 0, 0);
        package2.setLayoutParams(paramsbar2);

        FrameLayout.LayoutParams paramsbar3 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsbar3.setMargins(show2left, (int) seekbartop, 0, 0);
        package3.setLayoutParams(paramsbar3);

        FrameLayout.LayoutParams paramsl = new FrameLayout.LayoutParams(
                Y / 2, Y / 2);
        paramsl.setMargins((int) marginleft, (int) margintop, 0, 0);
        show1.setLayoutParams(paramsl);

        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Centres the label over the left pad. With Y = 720, left = 90 + (360−57.6)/2 → 241 and
        // top = 180−25.2−3 → 151.
        params2.setMargins((int) (marginleft + (size - Y * 0.08) / 2), (int) (margintop - textsize - 3), 0, 0);
        upl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textsize));
        upl.setGravity(Gravity.CENTER);
        upl.setLayoutParams(params2);

        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Places the label left of the pad and vertically centred. Y*7/200 uses integer division:
        // 720·7/200 = 25, so top = 180 + 167.5 → 347.
        params3.setMargins((int) (marginleft - textsize - textsize / 2 - 5), (int) (margintop + (size - Y * 7 / 200) / 2), 0, 0);
        leftl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textsize));
        leftl.setGravity(Gravity.CENTER);
        leftl.setLayoutParams(params3);

        FrameLayout.LayoutParams paramsr = new FrameLayout.LayoutParams(
                Y / 2, Y / 2);
        paramsr.setMargins(show2left, (int) margintop, 0, 0);
        show2.setLayoutParams(paramsr);

        FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params5.setMargins((int) (show2left + (size - Y * 0.08) / 2), (int) (margintop - textsize - 3), 0, 0);
        upr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textsize));
        upr.setGravity(Gravity.CENTER);
        upr.setLayoutParams(params5);

        FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params6.setMargins((int) (show2left - textsize - textsize / 2 - 1), (int) (margintop + (size - Y * 7 / 200) / 2), 0, 0);
        leftr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textsize));
        leftr.setGravity(Gravity.CENTER);
        leftr.setLayoutParams(params6);
        leftr.setLayoutParams(params6);
    }

    /**
     * Minutes are not capped at 60. For example, 125000 ms gives "02:05", and 3725000 ms gives
     * "62:05".
     */
    public String lgformatTime(long msTime) {
        long s = msTime / 1000 % 60;
        long m = msTime / (60 * 1000);
        String minute;
        if (m < 10) {
            minute = "0" + m;
        } else {
            minute = m + "";
        }
        String second = s < 10 ? "0" + s : s + "";
        return minute + ":" + second;
    }

    /**
     * Polls LogicWiFi's recording time every 200 ms on the timer thread and hands the formatted
     * text to UI_Handler.
     */
    private void startTimerTask() {
        // cancel a running timer so it is not leaked by a second start
        StopTimerTask();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long time = mLogicWiFi.RecordTimes();
                recordTime = lgformatTime(time);
                UI_Handler.sendEmptyMessage(TIME_UPDATE);
            }
        }, 0, 200);
    }


    //On click listener for component
    public void onClick(View view) {
        switch ((view.getId())) {
            case R.id.phonebtn:
                FilesActivity.weathersdcard = false;
                Intent intent1 = new Intent(this, FilesActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                break;
            case R.id.record:
                startVideo();
                break;
            case R.id.sdbtn:
                FilesActivity.weathersdcard = true;
                Intent intent = new Intent(this, FilesActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                break;
            // Control frames are stopped before the activity finishes.
            case R.id.startback:
                stopSendMsg();

                finish();
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                break;

            case R.id.take_photo:
                Date pdate = new Date();
                String ptime = FileManageSys.y_sformat.format(pdate);
                String photoName = FileManageSys.get_snapshot_path() + ptime + ".jpg";
                // The ijk path saves a player snapshot into the photo folder. Otherwise a capture
                // is taken only while LogicWiFi reports a connection, at 1920x1080 for image id 2
                // or (0, 0) otherwise, and mirrored on the SD card when it is online.
                if (wifiId == 4) {
                    takePhoto(1, true, ptime);
                } else {
                    if (mLogicWiFi.IsConnect() > 0) {
                        if (setImageChange() == 2) {
                            mLogicWiFi.CapturePhoto(photoName, 1920, 1080);
                        } else {
                            mLogicWiFi.CapturePhoto(photoName, 0, 0);
                        }

                        if (mLogicWiFi.SdOnLine()) {
                            mLogicWiFi.SdCarGeneralPhoto(1);
                        }
                        // The media scan is delayed one second, giving the capture time to write
                        // the file.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                MediaScannerNotifier mediaScannerNotifier = new MediaScannerNotifier(NewlibStartActivity.this, photoName);
                            }
                        };
                        new Handler().postDelayed(runnable, 1000);
                        Toast.makeText(this, "snapshot", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            //click foe  track
            case R.id.track:
                Intent intent2 = new Intent(this, TrackActivity.class);
                startActivity(intent2);

                break;
        }
    }

    //function listener like head  resettune
    public void onClickFunc(View view) {
        switch (view.getId()) {
            // Speed and head are latched toggles of bit 0x80 in bytes 5 and 7. Stop and resettune
            // are one-shot pulses.
            case R.id.speedbtn:
                if (!speedbool) {
                    speedbool = true;
                    Data5_7speed = 0x80;
                    speed.setImageResource(R.drawable.high_speed);
                } else {
                    speedbool = false;
                    Data5_7speed = 0x00;
                    speed.setImageResource(R.drawable.low_speed);
                }
                break;

            case R.id.stopbtn:
                // Emergency-stop bit 0x10 in byte 8 for one second, with the button disabled so a
                // second press cannot overlap the pulse.
                Data8_4onestop = 0x10;
                stopbtn.setEnabled(false);
                Runnable r1 = new Runnable() {
                    @Override
                    public void run() {
                        Data8_4onestop = 0x00;
                        stopbtn.setEnabled(true);
                    }

                };
                new Handler().postDelayed(r1, 1000);
                break;
            case R.id.resettune:
                reset.setEnabled(false);
                reset.setImageResource(R.drawable.resettune_press);
                package1.refresh();
                package2.refresh();
                package3.refresh();

                // ACC-calibration bit 0x20 is held for 3 s, about 75 frames, after all three trims
                // are refreshed.
                Data8_5tinyreset = 0x20;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        Data8_5tinyreset = 0x00;
                        reset.setEnabled(true);
                        reset.setImageResource(R.drawable.resettune_off);
                    }
                };
                new Handler().postDelayed(r, 3000);
                break;

            case R.id.head:
                if (!headbool) {
                    headbool = true;
                    Data7_7head = 0x80;
                    head.setImageResource(R.drawable.headbtn);
                } else {
                    headbool = false;
                    Data7_7head = 0x00;
                    head.setImageResource(R.drawable.noheadbtn);

                }
                break;

        }

    }

    /**
     * Mirrors values up to 31 and caps them at 31. Values above 31 pass through unchanged.
     * Examples: 1→31, 16→16, 31→1, 0→31 (32 capped), 40→40.
     */
    public int getSeekbarValue(int value) {
        int tmpvalue = value;
        if (tmpvalue <= 31) {
            tmpvalue = 31 - tmpvalue;
            tmpvalue = tmpvalue + 1;
            if (tmpvalue > 31) {
                tmpvalue = 31;
            }
        }
        return tmpvalue;
    }


    //initialize LogicWiFi
    private void initLogicLib() {
        mLogicWiFi.Interface = this;
        mLogicWiFi.ConnetTimeOut = 500;
        mLogicWiFi.RecvTimeOutMs = 4000;
        mLogicWiFi.DecodeType = 1;
        mLogicWiFi.ListBufferType = 1;
        mLogicWiFi.ListCount = 5;
        mLogicWiFi.EnableSendData = false;
        mLogicWiFi.AudioPlay = 50;
        mLogicWiFi.AudioCapture = false;
        mLogicWiFi.AudioRecType = 0;
        mLogicWiFi.AudioPushType = 0;
        mLogicWiFi.AutoGetPriv = true;
        mLogicWiFi.EableFlyDbugData = false;
        mLogicWiFi.StartPlay(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // wifiId decides the video path: 4 uses ijkplayer over RTSP, and any other value uses
        // the LogicWiFi stream.
        wifiId = WifiStateReceiver.getWifiId(this);

        // The ijk path keeps the screen on. Playback starts 500 ms later with the same render,
        // aspect and URL used for error restarts.
        if (wifiId == 4) {
            //设备唤醒
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            mVideoView.setVisibility(View.VISIBLE);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mVideoView.setRender(VIDEO_VIEW_RENDER);
                    mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
                    mVideoView.setVideoPath(mVideoPath);
                    mVideoView.start();
                }
            };
            new Handler().postDelayed(runnable, 500);
        } else {
            video_view.setVisibility(View.VISIBLE);
            initLogicLib();
        }


        if (AirSld.gravitymode) {
            acc.startGravity();
        }
        files.setImageResource(R.drawable.file720_off);
        // The stick mode is re-read and the sticks re-centred on every resume.
        slidercurrent();
        initcurrent();
        // Gesture detection is restarted only while LogicWiFi reports a connection.
        if (mLogicWiFi.IsConnect() == 1) {
            logicGuest.startGuest();
        }
        // The countdown that onPause held starts again from its count.
        if (guestTimer != null) {
            // Cleared because startTakeTime starts only when the field is null. gustTime is kept,
            // so the count continues where onPause left it.
            guestTimer = null;
            startTakeTime();
        }

    }

    //close send thread
    public void stopSendMsg() {

        // Each step checks for null first, so repeated calls, from hiding, leaving and onDestroy,
        // are harmless.
        mLogicWiFi.EnableSendData = false;
        if (timersend != null) {
            timersend.cancel();
            timersend = null;

        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    //start send thread
    public void startsendMsg() {
        // A previous timer is stopped only when both the timer and its task exist.
        if (timersend != null && mTask != null) {
            stopSendMsg();
        }
        timersend = new Timer();

        mTask = new TimerTask() {
            @Override
            public void run() {
                // Casting to byte keeps the low 8 bits, so a centred throttle of 128 is sent as
                // 0x80.
                targets[0] = (byte) (AirSld.thro);
                // Elevator above centre sends elev−128 (200 → 72). Centre sends 0x80. Below centre
                // sends 255−elev (100 → 155).
                if (AirSld.elev > 128) {
                    targets[1] = (byte) (AirSld.elev - 128);
                } else if (AirSld.elev == 128) {
                    targets[1] = (byte) (-128);
                } else {
                    targets[1] = (byte) (255 - AirSld.elev);
                }

                // Rudder and aileron pass through at or above 128 and are mirrored below it. For
                // example, 100 → 27 and 0 → 127.
                if (AirSld.rudd >= 128) {
                    targets[2] = (byte) (AirSld.rudd);
                } else {
                    targets[2] = (byte) (127 - AirSld.rudd);
                }

                if (AirSld.aile >= 128) {
                    targets[3] = (byte) (AirSld.aile);
                } else {
                    targets[3] = (byte) (127 - AirSld.aile);
                }

                targets[4] = 0x20;


                // Addition binds tighter than &, so the whole sum is masked to 8 bits. A trim of
                // 16 with high speed (0x80) gives 0x90.
                targets[5] = (byte) (getSeekbarValue(Seekbar_package.elev) + Data5_6mode + Data5_7speed & 0xFF);
                targets[6] = (byte) (getSeekbarValue(Seekbar_package.rudd) + Data6_6photo + Data6_7record & 0xFF);
                targets[7] = (byte) (getSeekbarValue(Seekbar_package.aile) + Data7_6takeoff + Data7_7head & 0xFF);
                // Sum of the one-shot bits: 0x20 reset, 0x10 stop, 0x08 landing. All three set
                // gives 0x38.
                targets[8] = (byte) (Data8_5tinyreset + Data8_4onestop + Data8_3landing);
                // checksum: XOR of bytes 0..8 plus 85
                targets[9] = (byte) ((targets[0] ^ targets[1] ^ targets[2] ^ targets[3] ^ targets[4] ^ targets[5] ^ targets[6] ^ targets[7] ^ targets[8]) + 85);

                // wifiId 4 selects the ijkplayer RTSP path. There the control bytes travel as
                // RTCP receiver-report data instead of through LogicWiFi.
                if (wifiId == 4) {
                    mVideoView.sendRtcpRrData(targets);
                } else {
                    // On LogicWiFi, frames are sent when Protocol() is below 3, or equals 3 while
                    // this client holds control privilege. Otherwise sending is switched off.
                    if ((mLogicWiFi.Protocol() == 3 && mLogicWiFi.IsCtrlPrivilege()) || mLogicWiFi.Protocol() < 3) {
                        mLogicWiFi.EnableSendData = true;
                        mLogicWiFi.SendCtrlData(targets, targets.length);
                    } else {
                        mLogicWiFi.EnableSendData = false;
                    }
                }

            }
        };
        // Runs immediately and then every 40 ms, which is 25 frames per second.
        timersend.schedule(mTask, 0, 40);
    }

    /**
     * Mode 1 binds show1 to pad mode 2 and show2 to 1, with trims in package order 1, 3, 2. Mode 2
     * uses pad modes 4 and 3 and trims 1, 2, 3. Any other stored value changes nothing.
     */
    private void slidercurrent() {
        selectmode = userInfo.getInt("values", 1);   //default mode is 1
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

        } else {
            if (selectmode == 2) {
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
    }

    /**
     * All four channels return to centre (128), and each pad's knob moves to its middle at (size −
     * radius)/2 before a redraw.
     */
    private void initcurrent() {
        AirSld.elev = 128;
        AirSld.aile = 128;
        AirSld.thro = 128;
        AirSld.rudd = 128;
        show1.currentY = (size - show1.radius) / (float) 2.0;
        show1.currentX = (size - show1.radius) / (float) 2.0;
        show1.postInvalidate();
        show2.currentY = (size - show1.radius) / (float) 2.0;
        show2.currentX = (size - show1.radius) / (float) 2.0;
        show2.postInvalidate();

    }

    /**
     * Cancels the timer but keeps the reference. startTimerTask replaces it on the next start.
     */
    private void StopTimerTask() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void CallbackSdCarState(LogicWiFi.lgSdCarStatusInFo SCSInFo) {

    }

    @Override
    public void CallbackSdCarBasicInFo(LogicWiFi.lgSdCarBasicInFo InFo) {
        isSdOnlie = InFo.IsOnLine;
    }

    @Override
    public void CallbackSdCarDlState(LogicWiFi.lgSdCarDlState ScdlStatus) {

    }

    @Override
    public void CallbackSdCarFileInFo(LogicWiFi.lgSdCarFileInFo FileNodeArray) {

    }

    @Override
    public void CallbackBroadcastInFo(LogicWiFi.lgBroadcastInFo bInFo) {

    }

    @Override
    public void CallbackConnectState(int status) {
        if (status == 2 || status == 0) {
            connectStauts = 1;
            versionText.setText("");
            versionText1.setText("");
            UI_Handler.sendEmptyMessage(DISCONNECTED);
        } else if (status == 1) {
            connectStauts = 0;
            if (pd != null) {
                pd.dismiss();
            }
        }
    }

    @Override
    public void CallbackParameters(LogicWiFi.lgRecvInFo[] RecvInFoArray) {

    }

    @Override
    public void CallbackStream(LogicWiFi.lgFrameInFo InFo, byte[] FrameBuf) {


        // Frames with no descriptor, no buffer or a non-positive size are only logged.
        if (InFo == null || InFo.Width <= 0 || InFo.Height <= 0 || FrameBuf == null) {

            Log.e("CallbackStream", "CallbackStream");

        } else {
            // The frame size is stored for later thumbnail captures and encoder sizes.
            frameWith = InFo.Width;
            frameHeight = InFo.Height;

            // Format 0 frames are drawn and also fed to the gesture detector.
            if (InFo.StreamFormat == 0) {
                video_view.doFrame(InFo, FrameBuf);
                logicGuest.setFrame(FrameBuf, InFo.Width, InFo.Height, 1.0f);

                int boardVersion = mLogicWiFi.BoardVersion();
                int versionBits = (boardVersion & 0XFFFF);

                // The low 16 bits pack major in bits 9–14, minor in bits 5–8 and patch in bits
                // 0–4. For example, 0x0425 gives "2.1.5".
                int major = ((versionBits >> 9) & 0X3F);
                int minor = ((versionBits >> 5) & 0X0F);
                int patch = (versionBits & 0X1F);

                String versionName = major + "." + minor + "." + patch;
                // versionHalves shows the high and low 16-bit halves side by side as decimal
                // numbers.
                int highHalf = (boardVersion >> 16) & 0XFFFF;
                int lowHalf = boardVersion & 0XFFFF;


                String versionHalves = highHalf + "." + lowHalf;

            }

            if (InFo.StreamFormat == 1) {

            }
        }


    }

    @Override
    public void CallbackCapturePhoto(String path) {

    }

    @Override
    public void CallbackH264Stream(LogicWiFi.lgH264StreamInFo InFo, byte[] Data) {

    }

    @Override
    public void CallbackRecYuv(byte[] Data, int w, int h) {

    }

    @Override
    public void CallbackUpgrade(int Percent, int statie) {

    }

    /**
     * Builds two float animators for named view properties, played together with one duration. The
     * caller starts the returned set.
     */
    private AnimatorSet modelAnimator(Object target, String modex, double x1, double x2, String modey, double y1, double y2, long time) {
        ObjectAnimator animX = ObjectAnimator.ofFloat(target, modex, (float) x1, (float) x2);
        ObjectAnimator animY = ObjectAnimator.ofFloat(target, modey, (float) y1, (float) y2);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animX).with(animY);
        animSet.setDuration(time);
        return animSet;
    }

    @Override
    protected void onPause() {
        // When LogicWiFi reports a nonzero record state, the record timer and label are reset and
        // SD recording is stopped.
        if (mLogicWiFi.RecordState() != 0) {
            StopTimerTask();    //record timing
            record_time.setVisibility(View.GONE);
            record_time.setText(R.string.time);
            record.setImageResource(R.drawable.recordvga_off);
            mLogicWiFi.StopSdCarRecord();
        }
        if (expandbool) {
            sdbtn.setVisibility(View.GONE);
            phonebtn.setVisibility(View.GONE);
            expandbool = false;
        }
        // Detection stops while the activity is away. onResume restarts it when connected.
        logicGuest.stopGuest();
        // A gesture countdown holds while the screen is away; onResume goes on with it.
        if (guestTimer != null) {
            guestTimer.cancel();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Each step releases something onCreate or onResume set up. The receiver is unregistered
        // only if registered, and the dialog is dismissed so it does not outlive the window.
        show1.exitSld();
        show2.exitSld();
        if (isConnect) {
            isConnect = false;
            this.unregisterReceiver(wifistatereceiver);
        }
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }

        // When background play is off, the ijk player is stopped and released. Otherwise it is
        // sent to the background.
        if (wifiId == 4) {
            if (!mVideoView.isBackgroundPlayEnabled()) {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            } else {
                mVideoView.enterBackground();
            }
        }
        // Pairs with native_profileBegin in onCreate.
        IjkMediaPlayer.native_profileEnd();


        stopSendMsg();

        mLogicWiFi.StopPlay();

        if (ShowDbugTimer != null) {
            ShowDbugTimer.cancel();
            ShowDbugTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    /**
     * Gesture-countdown photo. It runs only while LogicWiFi reports connected (1), uses the same
     * size rule as the manual capture, mirrors to the SD card only when it is online and not full,
     * and lets TAKEPHOTO restart detection.
     */
    private void takePhoto() {
        if (mLogicWiFi.IsConnect() == 1) {
            Date pdate = new Date();
            String ptime = FileManageSys.y_sformat.format(pdate);
            String photoName = photopath + ptime + ".jpg";
            if (setImageChange() == 2) {
                mLogicWiFi.CapturePhoto(photoName, 1920, 1080);
            } else {
                mLogicWiFi.CapturePhoto(photoName, 0, 0);
            }

            if (mLogicWiFi.SdOnLine() && !mLogicWiFi.SdIsFull()) {
                mLogicWiFi.SdCarGeneralPhoto(1);
            }
            MyApplication.playSound(2, 0);
            UI_Handler.sendEmptyMessage(TAKEPHOTO);
        }
    }

    @Override
    public void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int width, int height) {
        if (width > 0 && height > 0 && sps.length > 0 && pps.length > 0 && videoFileName != null) {

            startRecord = mLogicWiFi.StartAppRecord(width, height, true, videoFileName);

            mLogicWiFi.RecSpsPps(sps, pps);
        }
    }

    @Override
    public void lgHwEncoderH264(byte[] h264, long pts, int keyFrame) {
        // Packets are forwarded only in AV record model 1 and only with a positive timestamp.
        if (mLogicWiFi.GetAVRecModel() == 1 && h264.length > 0 && pts > 0) {
            mLogicWiFi.RecH26(h264, pts, keyFrame);
        }
    }

    @Override
    public void lgHwEncoderStop() {
        // When the encoder stops, the app recording closes and the .mp4 is media-scanned.
        if (mLogicWiFi.GetAVRecModel() == 1) {
            mLogicWiFi.StopRecord();

            if (videoFileName != null) {
                MediaScannerNotifier mediaScannerNotifier = new MediaScannerNotifier(this, videoFileName);
            }
        }
    }

    private int mBoardId = -1;
    private int mImageId = -1;

    /**
     * Shifting BoardID right by 10 and then by 6 equals shifting by 16. For example, BoardID
     * 0x20000 gives 2, the value that selects 1920x1080 captures and encoding.
     */
    private int setImageChange() {
        mBoardId = mLogicWiFi.BoardID() >> 10;
        mImageId = mBoardId >> 6;
        return mImageId;
    }

    /**
     * True while a recording started by startVideo or record() is running. Both toggle it.
     */
    private boolean RecButFlag;
    int startRecord = -1;
    int recordstatus = -1;
    private TimerTask mTask;


    /**
     * Same start sequence as startVideo, but it updates views directly and must run on the main
     * thread. It uses the recordvga icons, starts SD recording for any wifiId other than 4, and on
     * stop leaves StopRecord to lgHwEncoderStop.
     */
    public void record() {
        if (!RecButFlag) {
            RecButFlag = true;
            Date date = new Date();
            String time = FileManageSys.y_sformat.format(date);
            String thum = videopath + "REC" + time + ".jpg";
            videoFileName = videopath + "REC" + time + ".mp4";
            MyApplication.playSound(3, 0);
            Data6_7record = 0x80;

            if (wifiId == 4) {
                takePhoto(1, false, "REC" + time);
            } else {

                if (setImageChange() == 2) {
                    mLogicWiFi.CapturePhoto(thum, 1920, 1080);
                } else {
                    mLogicWiFi.CapturePhoto(thum, frameWith, frameHeight);
                }
            }

            record.setImageResource(R.drawable.recordvga_press);
            record_time.setVisibility(View.VISIBLE);

            if (wifiId == 4) {
                if ((icType == 7 && ijkboradId == 1) || frameWith > 640) {
                    video_view.startHwEncoder(1280, 720, this);
                } else if (ijkboradId == 2) {
                    video_view.startHwEncoder(1920, 1080, this);
                } else {
                    video_view.startHwEncoder(frameWith, frameHeight, this);
                }
            } else {
                if (setImageChange() == 2) {
                    video_view.startHwEncoder(1920, 1080, this);
                } else {
                    video_view.startHwEncoder(frameWith, frameHeight, this);
                }
            }

            startTimerTask();

            if (wifiId != 4 && !mLogicWiFi.SdIsFull() && mLogicWiFi.SdOnLine()) {
                mLogicWiFi.StartSdCarRecord();
            }
        } else {
            RecButFlag = false;
            Data6_7record = 0x00;
            if (wifiId != 4) {
                mLogicWiFi.StopSdCarRecord();
            }
            video_view.stopHwEncoder();
            record_time.setText("00:00");
            StopTimerTask();
            record.setImageResource(R.drawable.recordvga_off);
            record_time.setVisibility(View.GONE);
        }
    }

    /**
     * video initializer
     */
    private boolean initVideoView() {
        if (mVideoView == null) {
            return false;
        }
        mVideoView.setRender(VIDEO_VIEW_RENDER);
        mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
        mVideoView.setOnPreparedListener(mPlayerPreparedListener);
        mVideoView.setOnErrorListener(mPlayerErrorListener);
        mVideoView.setOnReceivedRtcpSrDataListener(mReceivedRtcpSrDataListener);
        mVideoView.setOnReceivedDataListener(mReceivedDataListener);
        mVideoView.setOnTookPictureListener(mTookPictureListener);
        mVideoView.setOnRecordVideoListener(mRecordVideoListener);
        mVideoView.setOnReceivedFrameListener(mReceivedFrameListener);
        mVideoView.setOnCompletionListener(mPlayerCompletionListener);
        applyOptionsToVideoView(mVideoView);
        return true;
    }

    private IjkVideoView.IVideoView.OnPreparedListener mPlayerPreparedListener = new IjkVideoView.IVideoView.OnPreparedListener() {
        @Override
        public void onPrepared(IjkVideoView videoView) {
            // Turns on the view's video output once the stream is ready.
            onStartPlayback();
        }
    };

    private void onStartPlayback() {
        mVideoView.setOutputVideo(true);
    }

    private IjkVideoView.IVideoView.OnErrorListener mPlayerErrorListener = new IjkVideoView.IVideoView.OnErrorListener() {
        @Override
        public boolean onError(IjkVideoView videoView, int what, int extra) {
            // Returns true to report the error handled, after scheduling a restart.
            stopAndRestartPlayback();
            return true;
        }
    };

    /**
     * Teardown is posted to the view's queue, and the restart follows 500 ms later with the same
     * settings. Each new error repeats the cycle, so a lost stream is retried at that interval.
     */
    private void stopAndRestartPlayback() {
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            }
        });
        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoView.setRender(VIDEO_VIEW_RENDER);
                mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
                mVideoView.setVideoPath(mVideoPath);
                mVideoView.start();
            }
        }, RECONNECT_INTERVAL);
    }

    private IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener mReceivedRtcpSrDataListener = new IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener() {
        @Override
        public void onReceivedRtcpSrData(IjkVideoView videoView, byte[] bytes) {

        }
    };

    private IjkVideoView.IVideoView.OnReceivedDataListener mReceivedDataListener;

    {
        // Decodes the received bytes as UTF-8 and compares them against two command strings.
        mReceivedDataListener = new IjkVideoView.IVideoView.OnReceivedDataListener() {
            @Override
            public void onReceivedData(IjkVideoView videoView, byte[] data) {
                String cmd = new String(data, Charset.forName("utf-8"));
                if (cmd.equals("TAKE PHOTO")) {
                } else if (cmd.equals("RECORD VIDEO")) {
                }
            }
        };
    }

    /**
     * Board info from FirmwareUpdateManager. Zero values are ignored, so the last nonzero pair is
     * kept for choosing the encoder size.
     */
    private int ijkboradId = 0;
    private int icType = 0;


    @Override
    public void boradId(int ic, int id) {
        if(id==0 || ic==0){
            return;
        }else{
            icType = ic;
            ijkboradId = id;
            Log.e("boradId ","boradId "+ijkboradId);
        }

    }

    @Override
    public void boradVersion(int versionId) {
        Log.e("boradId ","boradId "+ijkboradId);
    }

    @Override
    public void hardBoradVesion(String version) {
        // The board's version string is shown only on the ijk path, and only when non-null.
        if (wifiId == 4) {
            if (version != null) {
                versionText.setText(version);
            }
        }
    }

    private IjkVideoView.IVideoView.OnTookPictureListener mTookPictureListener = new IjkVideoView.IVideoView.OnTookPictureListener() {
        @Override
        public void onTookPicture(IjkVideoView videoView, int resultCode, String msg) {
            Log.e("onTookPicture", "resultCode " + resultCode);
            // Result code 1 means success. The saved file named in msg is then media-scanned and a
            // toast shown.
            if (resultCode == 1) {
                if (photoFileName != null) {
                    MediaScannerNotifier mediaScannerNotifier = new MediaScannerNotifier(NewlibStartActivity.this, msg);
                }
                Toast.makeText(NewlibStartActivity.this, getString(R.string.snapshot), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Picks the video folder (isPho false, for recording thumbnails) or the photo folder, each
     * with its last character dropped, and asks the player for num pictures at 640x480. Exceptions
     * are printed, not propagated.
     */
    private void takePhoto(int num, boolean isPho, String path) {
        photoFileName = path;
        String pho = videopath.substring(0, videopath.length() - 1);
        if (isPho) {
            pho = photopath.substring(0, photopath.length() - 1);
        }

        try {
            mVideoView.takePicture(pho, photoFileName, 640, 480, num);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private IjkVideoView.IVideoView.OnRecordVideoListener mRecordVideoListener = new IjkVideoView.IVideoView.OnRecordVideoListener() {
        @Override
        public void onRecordVideo(IjkVideoView videoView, final int resultCode, String msg) {
            // The result is handled on the main looper. A negative code means failure, 0 means
            // recording started, and a positive code means finished, which also media-scans the
            // .mp4.
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (resultCode < 0) {
                        recording = false;
                    } else if (resultCode == 0) {
                        recording = true;
                    } else {
                        if (videoFileName != null) {
                            MediaScannerNotifier mediaScannerNotifier = new MediaScannerNotifier(NewlibStartActivity.this, videoFileName);
                        }
                        recording = false;
                    }
                }
            });
        }
    };

    private IjkVideoView.IVideoView.OnReceivedFrameListener mReceivedFrameListener = new IjkVideoView.IVideoView.OnReceivedFrameListener() {
        @Override
        public void onReceivedFrame(IjkVideoView videoView, final byte[] bytes, final int width, final int height, final int frameFormat) {
            //画面大小width-height-
            // Size and buffer are stored together, under the lock the handler draws with, so a
            // frame is drawn with its own size.
            synchronized (NewlibStartActivity.this) {
                frameData = bytes;
                frameHeight = height;
                frameWith = width;
            }
            // Every player frame also goes to the gesture detector, outside the lock.
            logicGuest.setFrame(bytes, width, height, 1.0f);

            if (frameData.length > 0 && frameWith > 0 && frameHeight > 0) {

                UI_Handler.sendEmptyMessage(FRAMECALLBACK);
            }
        }
    };

    private IjkVideoView.IVideoView.OnCompletionListener mPlayerCompletionListener = new IjkVideoView.IVideoView.OnCompletionListener() {
        @Override
        public void onCompletion(IjkVideoView videoView) {
            // At the end of the stream, the player is stopped and released.
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }
    };

    /**
     * Fixed player, image, video, MJPEG and x264 options are applied to the defaults before the
     * view starts playing. The numeric codes are passed to the player as they stand.
     */
    private void applyOptionsToVideoView(IjkVideoView videoView) {
        IjkMpOptions options = IjkMpOptions.defaultOptions();
        // Player
        options.setPlayerOption("mediacodec", 0);
        options.setPlayerOption("rtp-jpeg-parse-packet-method", 1);
        options.setPlayerOption("readtimeout", 5000000);
        // Image
        options.setPlayerOption("preferred-image-type", 0);
        options.setPlayerOption("image-quality-min", 2);
        options.setPlayerOption("image-quality-max", 20);
        // Video
        options.setPlayerOption("preferred-video-type", 2);
        options.setPlayerOption("video-need-transcoding", 1);
        // MJPEG
        options.setPlayerOption("mjpeg-pix-fmt", 1);
        options.setPlayerOption("video-quality-min", 2);
        options.setPlayerOption("video-quality-max", 20);
        // H.264
        options.setPlayerOption("x264-option-preset", 0);
        options.setPlayerOption("x264-option-tune", 5);
        options.setPlayerOption("x264-option-profile", 1);
        options.setPlayerOption("x264-params", "crf=20");
        videoView.setOptions(options);
    }
}
