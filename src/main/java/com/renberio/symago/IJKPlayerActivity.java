/*
 * Runs a flight-control screen: it plays the board's RTSP stream in an IjkVideoView, sizes two
 * stick pads and three trim bars from the screen, and every 40 ms packs stick, trim and button
 * flags into a 10-byte packet sent back through RTCP receiver reports. Button listeners only set
 * flag fields such as Data7_6takeoff or Data8_4onestop, often clearing them again after a delay,
 * and the send task reads those fields on its Timer thread together with the static AirSld and
 * Seekbar_package values. Photos and recordings are requested from the player, and its callbacks
 * set the recording flag and pass saved files to the media scanner. A FirmwareUpdateManager
 * reports board type, firmware version and user id through the implemented interfaces, and the
 * version reaches the screen through UI_Handler. onCreate must build the views, the player
 * listeners and UI_Handler before onResume starts playback and sending.
 */
package com.renberio.symago;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevan.lgwifilib.FirmwareUpdateManager;
import com.zenvevan.utils.MediaScannerNotifier;
import com.renberio.myview.Accelerate;
import com.renberio.myview.AirSld;
import com.renberio.symatrack.DrawingWithBezier;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkMpOptions;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class IJKPlayerActivity extends AppCompatActivity implements FirmwareUpdateManager.GetBordId,FirmwareUpdateManager.GetUserId{

    private static final String TAG = "ControlPanelActivity";

    //handler标记
    private static final int TIME_UPDATE = 0x0100;
    private static final int FRAMECALLBACK = 17;
    // 播放器渲染方式、画面比例、断线重连间隔(毫秒)
    private static final int VIDEO_VIEW_RENDER = 2;
    private static final int VIDEO_VIEW_ASPECT = 3;
    private static final int RECONNECT_INTERVAL = 500;
    /**
     * Copied from MainActivity's static width and height when this activity object is constructed,
     * so all layout math in initlayout uses the screen size known at that moment; Y drives most of
     * the sizes.
     */
    private int X=MainActivity.width;
    private int Y=MainActivity.height;

    public NewlibStartActivity instance = null;
    public WifiStateReceiver wifistatereceiver = null;

    //存储上一次选择的飞行模式
    private SharedPreferences userInfo;
    /**
     * Cached copy of the stored "values" preference (1 or 2). slidercurrent refreshes it, and
     * ModeListener reads it to decide which mode to store next.
     */
    private int selectmode;

    /**
     * Static and created on the main thread in onCreate, so the record Timer thread and the board
     * callbacks can post TIME_UPDATE and message 1 to update views there.
     */
    public static Handler UI_Handler;
    private TextView versionText;


    //用于子线程定时发送rtcp数据
    private Timer timersend = null;
    private TimerTask mTask;
    /**
     * Flag values that startsendMsg adds into packet bytes 5 to 8. Each holds 0 or one bit: 0x80
     * for speed and head, 0x40 takeoff, 0x20 trim reset, 0x10 stop, 0x08 landing. Trim values up
     * to 0x1f leave those bits clear, so the additions work like a bitwise OR.
     */
    private int Data5_6mode = 0;
    private int Data5_7speed;
    private int Data6_6photo;
    private int Data6_7record;
    private int Data7_6takeoff;
    private int Data7_7head;
    private int Data8_3landing;
    private int Data8_5tinyreset;
    public static int Data8_4onestop;
    /**
     * Reused for every packet: bytes 0-3 carry the sticks, byte 4 is the constant 0x20, bytes 5-7
     * carry trims plus flags, byte 8 carries flags only, and byte 9 is the checksum.
     */
    private byte[] targets = new byte[10];

    //界面控件
    public static AirSld show1;
    /**
     * Left and right stick pads. initlayout places them, slidercurrent sets their mode field and
     * initcurrent moves their knobs to the centre.
     */
    public static AirSld show2;
    public static Accelerate acc;
    private DrawingWithBezier trackView;

    /**
     * Side length of each square stick pad, Y/2. It is set in initlayout and used by initcurrent
     * to centre the knobs.
     */
    private float size = 0;
    /**
     * Keeps the Wi-Fi receiver from being registered twice in onCreate or unregistered without a
     * registration in onDestroy.
     */
    private boolean isConnect = false; // wifi监听是否注册;

    /**
     * Stream address built from the board.host system property, with a built-in default. onCreate
     * passes the same host to FirmwareUpdateManager.
     */
    private String mVideoPath = "rtsp://" + System.getProperty("board.host", "192.168.199.1") + ":6060/logic_02";
    /**
     * Both folder paths are expected to end in a separator: takePhoto and recordVideo drop the
     * last character before calling takePicture, and the record scan path appends the file name
     * directly.
     */
    private String photopath = FileManageSys.get_snapshot_path();
    private String videopath = FileManageSys.get_record_path();
    /**
     * Changed only in the onRecordVideo callback, never by recordVideo itself, so the record
     * button follows what the player has reported.
     */
    private boolean recording = false;

    private Timer timer;
    //录像时间
    private Timer recordTimer;
    private TextView record_time;

    /**
     * Record-clock counters. StartTimerTask resets them to zero and its timer task advances them.
     */
    private int sec = 0;// 记录秒数
    private int min = 0;// 记录分钟数

    /**
     * Zero-padded clock text. It is written on the Timer thread and read by UI_Handler when
     * TIME_UPDATE arrives.
     */
    private String minuteText;
    private String secondText;

    private ImageView gravity;
    private ImageView head;
    private LinearLayout linearlayout;
    private RelativeLayout titlelayout;
    private IjkVideoView mVideoView;
    private ImageView hide;
    /**
     * The toggles read as follows: hideswitch true means the stick panel is hidden; hideclickbool
     * true means the bottom bar sits low; expandbool true means the SD and phone buttons are
     * shown; speedbool and headbool mirror Data5_7speed and Data7_7head.
     */
    private boolean hideswitch;
    private boolean speedbool;
    private boolean headbool;
    private boolean hideclickbool;
    private boolean expandbool;
    private Seekbar_package package1;
    private Seekbar_package package2;
    private Seekbar_package package3;
    private ImageView photo;
    private ImageView record;
    private ImageView stopbtn;
    private ImageView speed;
    private TextView upl;
    private TextView leftl;
    private TextView upr;
    private TextView leftr;
    private ImageView reset;
    private ImageView battery;
    private ImageView wifi;
    private LinearLayout trackrate_layout;
    private com.zenvevan.lgwifilib.FirmwareUpdateManager updateManager;
    private ImageView back;
    private ImageView mode;
    private ImageView files;
    private ImageView sdbtn;
    private ImageView phonebtn;
    private FrameLayout airslider;
    private FrameLayout tinylayout;
    private ImageView trackbg;
    public static ImageView trackball;
    private ImageView tra_mid;
    private RelativeLayout fly_bottom_back;
    private ImageView fly_hideclick;
    private ImageView fly_corner;
    private ImageView onekeystart_takeoff;
    private ImageView onekeystart_landing;



    /**
     * Steps run in this order: create the media folders, load the ijkplayer native libraries, find
     * and size the views, register the Wi-Fi receiver, attach listeners, reset the flags, prepare
     * the player, build UI_Handler and start the firmware manager. onResume then starts playback.
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_720);
        getResources().getDisplayMetrics();
        File photofolder = new File(photopath);
        File videofolder = new File(videopath);
        // The folders are created up front so the first photo or recording has somewhere to be
        // written.
        if(!photofolder.exists()){
            photofolder.mkdirs();
        }
        if(!videofolder.exists()){
            videofolder.mkdirs();
        }

        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        initview();

        initlayout();

        //注册wifi监听广播
        wifistatereceiver = new WifiStateReceiver(IJKPlayerActivity.this, wifi);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.RSSI_CHANGED"); //信号强度变化
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED"); //wifi状态变化
        if (!isConnect) {
            isConnect = true;
            registerReceiver(wifistatereceiver, filter);
        }

        // The flight mode persists in the "test_info" preferences under "values"; slidercurrent
        // reads it with 1 as the default.
        userInfo = getSharedPreferences("test_info", 0);
        gravity.setOnClickListener(new GravityListener());
        hide.setOnClickListener(new HideListener());
        mode.setOnClickListener(new ModeListener());
        files.setOnClickListener(new FilesClickListener());
        fly_hideclick.setOnClickListener(new HideClickListener());
        onekeystart_takeoff.setOnClickListener(new OneKeyListener());
        onekeystart_landing.setOnClickListener(new OneLandingKeyListener());

        // hideswitch starts true, so the first press on hide shows the stick panel instead of
        // hiding it.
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
        initPlay();
        UI_Handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case TIME_UPDATE:
                        // 在view上显示已经录制的时间
                        record_time.setText(minuteText + ":" + secondText);
                        break;
                    case 1:
                            // Splits the low 16 bits of mVersionId into bits 9-15, 5-8 and 0-4.
                            // For 0x0A43 (2627) this gives 2627>>9 = 5, (2627>>5)&0xf = 2 and
                            // 2627&0x1f = 3, shown as 5.2.3. The initial -1 masks to 0xffff and
                            // shows as 127.15.31.
                            versionText.setText("固件版本："+((mVersionId & 0xffff) >> 9 & 0x7f)
                                    + "."
                                    + ((mVersionId & 0xffff) >> 5 & 0xf)
                                    + "."
                                    + (mVersionId & 0xffff & 0x1f));
                        break;
                    default:
                        break;
                }
            }
        };

        String ip = System.getProperty("board.host", "192.168.199.1");
        updateManager = new com.zenvevan.lgwifilib.FirmwareUpdateManager(this,ip);
        // Registers this activity for the board-id, version and user-id callbacks below.
        updateManager.mGetBordId = this;
        updateManager.mGetUserId = this;

        updateManager.setOnSocketConnectListener(new com.zenvevan.lgwifilib.FirmwareUpdateManager.SocketConnect() {
            @Override
            public void onConnectSstae(int isConnect) {
                Log.e(TAG, "onConnectSstae: " + isConnect);
                // Only a state of 1 starts the update exchange; every other state is only logged.
                if(isConnect == 1){
                    updateManager.startUpDate();
                }
            }

        });

    }
    /**
     * Track speed level, kept between 0 and 2 by onTrackClick.
     */
    private int rate = 0;
    /**
     * Steps the level up or down and clamps it to 0..2. The level is shown as tra_mid's image
     * level and sets DrawingWithBezier.Translate_Time to (rate+2)*2.3, which gives 4.6, 6.9 or
     * 9.2.
     */
    public void onTrackClick(View view){
        switch(view.getId()){
            case R.id.traadd:
                rate ++;
                if(rate>=2){
                    rate = 2;
                }
                tra_mid.setImageLevel(rate);
                DrawingWithBezier.Translate_Time = (rate+2)*2.3;
                break;
            case R.id.trasub:
                rate --;
                if(rate<=0){
                    rate = 0;
                }
                tra_mid.setImageLevel(rate);
                DrawingWithBezier.Translate_Time = (rate+2)*2.3;
                break;
        }

    }
    /**
     * Must run after setContentView and before initlayout, because initlayout reads package1's
     * seekbar sizes and show1.airsize from the views found here.
     */
    private void initview(){
        trackbg = (ImageView)findViewById(R.id.trackbg);
        back = (ImageView)findViewById(R.id.trackback);
        trackrate_layout = (LinearLayout)findViewById(R.id.trackrate_layout);
        tra_mid = (ImageView)findViewById(R.id.tramid);
        trackball = (ImageView)findViewById(R.id.track_ball);
        trackView = (DrawingWithBezier)findViewById(R.id.track_view);
        versionText = (TextView) findViewById(R.id.textddd);
        fly_corner = (ImageView)findViewById(R.id.fly_corner);
        fly_hideclick = (ImageView)findViewById(R.id.fly_hideclick);
        fly_bottom_back = (RelativeLayout)findViewById(R.id.fly_bottom_back);

        linearlayout = (LinearLayout)findViewById(R.id.aircraftlayout);
        titlelayout = (RelativeLayout)findViewById(R.id.starttitle_layout);
        airslider = (FrameLayout)findViewById(R.id.airslider);
        tinylayout = (FrameLayout)findViewById(R.id.tinylayout);

        photo = (ImageView)findViewById(R.id.take_photo);
        record = (ImageView)findViewById(R.id.record);
        stopbtn = (ImageView)findViewById(R.id.stopbtn);
        files = (ImageView)findViewById(R.id.files);
        sdbtn = (ImageView)findViewById(R.id.sdbtn);
        phonebtn = (ImageView)findViewById(R.id.phonebtn);
        onekeystart_landing = (ImageView)findViewById(R.id.onekeystart_landing);
        onekeystart_takeoff = (ImageView)findViewById(R.id.onekeystart_takeoff);
        gravity = (ImageView) this.findViewById(R.id.gravity);
        wifi = (ImageView) this.findViewById(R.id.wifi);
        battery = (ImageView) this.findViewById(R.id.battery);
        hide = (ImageView) this.findViewById(R.id.hide);
        reset = (ImageView) this.findViewById(R.id.resettune);
        record_time = (TextView) this.findViewById(R.id.record_time);
        mode = (ImageView) this.findViewById(R.id.mode);
        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        mVideoView.setVisibility(View.VISIBLE);
        package1 = (Seekbar_package) this.findViewById(R.id.package1);
        package2 = (Seekbar_package) this.findViewById(R.id.package2);
        package3 = (Seekbar_package) this.findViewById(R.id.package3);
        speed = (ImageView) this.findViewById(R.id.speedbtn);
        head = (ImageView) this.findViewById(R.id.head);
        show1 = (AirSld) this.findViewById(R.id.show1);
        show2 = (AirSld) this.findViewById(R.id.show2);
        upl=(TextView) this.findViewById(R.id.upl);
        leftl=(TextView) this.findViewById(R.id.leftl);
        upr=(TextView) this.findViewById(R.id.upr);
        leftr=(TextView) this.findViewById(R.id.leftr);
    }
    /**
     * Layout metrics computed in initlayout from Y. They are public static, so other classes can
     * read them after this activity has laid out.
     */
    static public double margintop = 0;
    static public double marginleft = 0;
    static public double textsize = 0;
    /**
     * Timestamp with milliseconds, used in the PIC and REC file names, so two captures in the same
     * second still get different names.
     */
    public static SimpleDateFormat y_sformat = new SimpleDateFormat(
            "yyyyMMddHHmmssSSS");
    /**
     * Sizes and places the controls in pixels from X and Y. With X=1280 and Y=720: margintop is
     * 180, marginleft 90, textsize 25.2 and each pad 360 square. show2left is 1280-90-360-38.4,
     * truncated to 791, and the lower trim bars sit at y 554.
     */
    private void initlayout(){
        margintop = Y/4;
        marginleft =Y/8;
        textsize = Y*0.035;
        size = Y/2;
        double seekbartop = Y*0.77;
        double seekbarheight = package1.seekbarheight;
        double seekbarwidth=package1.seekbarwidth;
        int show2left=(int) (X-marginleft-size-X*0.03);

        mVideoView.getLayoutParams().width=X;
        photo.getLayoutParams().width=(int)(Y*0.15);
        record.getLayoutParams().width=(int)(Y*0.15);
        stopbtn.getLayoutParams().width=(int)(Y*0.15);
        wifi.getLayoutParams().width=(int)(Y*0.15);
        battery.getLayoutParams().width=(int)(Y*0.15);

        linearlayout.getLayoutParams().height=(int)(Y*0.1);
        fly_hideclick.getLayoutParams().width=(int)(X*0.15);
        fly_corner.getLayoutParams().height=(int)(Y*0.06);
        fly_corner.getLayoutParams().width=(int)(X*0.09);
        // The bottom bar starts at 0.98Y, almost off screen; HideClickListener slides it between
        // 0.98Y and 0.88Y.
        FrameLayout.LayoutParams paramsbb = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,(int)(Y*0.18));
        paramsbb.setMargins(0, (int)(Y*0.98), 0, 0);
        fly_bottom_back.setLayoutParams(paramsbb);

        // sdbtn and phonebtn get identical positions, at x (X-X/4)/2, which is 480 for X=1280.
        // FilesClickListener then lifts sdbtn by Y*0.1 so the two appear stacked.
        FrameLayout.LayoutParams paramssd = new FrameLayout.LayoutParams(X/9,(int)(Y*0.1-1));
        paramssd.setMargins((X-X/4)/2, (int)(Y*0.867), 0, 0);
        sdbtn.setLayoutParams(paramssd);
        FrameLayout.LayoutParams paramsphone = new FrameLayout.LayoutParams(X/9, (int)(Y*0.1-1));
        paramsphone.setMargins((X-X/4)/2, (int)(Y*0.867), 0, 0);
        phonebtn.setLayoutParams(paramsphone);

        // The takeoff and landing buttons share x = X*0.93/2. Takeoff starts at Y/2 and landing at
        // Y-0.33Y. HideClickListener animates from and to these same values, so changes here must
        // be matched there.
        RelativeLayout.LayoutParams paramsonekey = new RelativeLayout.LayoutParams((int)(X*0.07), (int)(Y*0.14));
        paramsonekey.setMargins((int)(X*0.93/2),(int)(Y-Y*0.15-Y*0.18),0,0);
        onekeystart_landing.setLayoutParams(paramsonekey);
        RelativeLayout.LayoutParams paramsonekeytakeoff = new RelativeLayout.LayoutParams((int)(X*0.07), (int)(Y*0.14));
        paramsonekeytakeoff.setMargins((int)(X*0.93/2), Y/2, 0, 0);
        onekeystart_takeoff.setLayoutParams(paramsonekeytakeoff);

        FrameLayout.LayoutParams paramstitle = new FrameLayout.LayoutParams((int)(X*0.85), (int)(Y*0.1));
        paramstitle.setMargins((int)(X*0.075),(int)(Y*0.03), 0, 0);
        titlelayout.setLayoutParams(paramstitle);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams((int)(Y*0.15), (int)(Y*0.1));
        params.setMargins((int)((X-Y*0.15)/2),(int)(Y*0.03+Y*0.1),0,0);
        record_time.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(Y*0.05));
        record_time.setLayoutParams(params);

        FrameLayout.LayoutParams paramsbar1 = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        // package1 is centred vertically at Y/2 near the right edge, using its own seekbarwidth
        // and seekbarheight.
        paramsbar1.setMargins((int) (X-seekbarwidth/2-seekbarheight/2-10), (int) (Y/2-seekbarheight/2), -(X), 0);
        package1.setLayoutParams(paramsbar1);
        FrameLayout.LayoutParams paramsbar2 = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        paramsbar2.setMargins((int) marginleft, (int) seekbartop, 0, 0);
        package2.setLayoutParams(paramsbar2);
        FrameLayout.LayoutParams paramsbar3 = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        paramsbar3.setMargins(show2left, (int) seekbartop, 0, 0);
        package3.setLayoutParams(paramsbar3);
        // The track speed strip is 1.5 times show1's airsize wide and 15% of that width tall.
        FrameLayout.LayoutParams paramstramid = new FrameLayout.LayoutParams((int)(show1.airsize*1.5),(int)(show1.airsize*1.5*0.15));
        paramstramid.setMargins(0,(int)(Y-Y*0.15),0,0);
        trackrate_layout.setLayoutParams(paramstramid);


        //中间圆盘布局
        FrameLayout.LayoutParams paramsl=new FrameLayout.LayoutParams(Y/2,Y/2);
        paramsl.setMargins((int)marginleft,(int)margintop,0,0);
        show1.setLayoutParams(paramsl);
        FrameLayout.LayoutParams params2=new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The top label sits (size-Y*0.08)/2 in from the pad's left edge and textsize+3 px above
        // the pad. With Y=720 that is 90+151.2, truncated to 241, and 180-28.2, truncated to 151.
        params2.setMargins((int)(marginleft+(size-Y*0.08)/2),(int)(margintop-textsize-3),0,0);
        upl.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)textsize);
        upl.setGravity(Gravity.CENTER);
        upl.setLayoutParams(params2);
        FrameLayout.LayoutParams params3=new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The side label sits 1.5*textsize+5 px left of the pad. Y*7/200 is integer division, so
        // with Y=720 it is 25, and the top margin is 180+(360-25)/2 = 347.5, truncated to 347.
        params3.setMargins((int)(marginleft-textsize-textsize/2-5),(int)(margintop+(size-Y*7/200)/2),0,0);
        leftl.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)textsize);
        leftl.setGravity(Gravity.CENTER);
        leftl.setLayoutParams(params3);

        FrameLayout.LayoutParams paramsr=new FrameLayout.LayoutParams(Y/2,Y/2);
        paramsr.setMargins(show2left,(int)margintop,0,0);
        show2.setLayoutParams(paramsr);
        FrameLayout.LayoutParams params5=new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        params5.setMargins((int)(show2left+(size-Y*0.08)/2),(int)(margintop-textsize-3),0,0);
        upr.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)textsize);
        upr.setGravity(Gravity.CENTER);
        upr.setLayoutParams(params5);
        FrameLayout.LayoutParams params6=new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        params6.setMargins((int)(show2left-textsize-textsize/2-1),(int)(margintop+(size-Y*7/200)/2),0,0);
        leftr.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)textsize);
        leftr.setGravity(Gravity.CENTER);
        leftr.setLayoutParams(params6);
        leftr.setLayoutParams(params6);

        // The back button is Y*0.07 tall and 1.626 times as wide. Its right edge sits at 0.935X
        // and its top at 0.85Y.
        FrameLayout.LayoutParams paramsbk = new FrameLayout.LayoutParams((int) (Y * 0.07 * 1.626), (int) (Y * 0.07));
        paramsbk.setMargins((int) (X * 0.935 - Y * 0.07 * 1.626), (int) (Y -Y*0.15), 0, 0);
        back.setLayoutParams(paramsbk);
    }

    /**
     * Replaces v's layout params with a W x H FrameLayout box at left and top margins X and Y,
     * truncating the floats. Because the method is static, these parameters have nothing to do
     * with the X and Y fields.
     */
    public static void setViewFLayout(float X, float Y, float W, float H, View v) {
        FrameLayout.LayoutParams margin = new FrameLayout.LayoutParams((int) W,(int) H);
        margin.setMargins((int) X, (int) Y, 0, 0);
        v.setLayoutParams(margin);
    }

    /**
     * Leaves with a slide-left transition. The packet timer is stopped later, in onDestroy,
     * whereas the startback button stops it before finishing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
    }
    /**
     * True while the track drawing replaces the flight controls.
     */
    private boolean isTrack = false;
    public void onClick(View v){
        switch (v.getId()){
            // Stops the packet timer before finishing, so no more control packets are sent from
            // this screen.
            case R.id.startback:
                stopSendMsg();
                finish();
                overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_down);
                break;

            case R.id.phonebtn:
                // FilesActivity.weathersdcard is false for the phone button and true for the SD
                // button, set before the activity starts.
                FilesActivity.weathersdcard=false;
                Intent phoneintent = new Intent(this,FilesActivity.class);
                startActivity(phoneintent);
                overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_top);
                break;
            case R.id.sdbtn:
                FilesActivity.weathersdcard=true;
                Intent sdintent = new Intent(this,FilesActivity.class);
                startActivity(sdintent);
                overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_top);
                break;
            case R.id.record:
                recordVideo();
                break;
            case R.id.take_photo:
                takePhoto(1);
                break;
            case R.id.track:
                // The isTrack guards make a repeated press on track or trackback do nothing until
                // the other button has been pressed.
                if(!isTrack){
                    isTrack=true;
                    trackHideView();
                    DrawingWithBezier.initballp();
                }
                break;
            case R.id.trackback:
                if(isTrack){
                    trackVisibleView();
                    trackView.endAnimer();
                    isTrack = false;
                }
                break;
        }
    }
    /**
     * Shows the track drawing and hides the flight controls; trackVisibleView reverses exactly
     * these calls, so a view added to one list must be added to the other.
     */
    private void trackHideView(){
        trackbg.setVisibility(View.VISIBLE);
        trackView.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        trackrate_layout.setVisibility(View.VISIBLE);
        show2.setVisibility(View.GONE);
        upr.setVisibility(View.GONE);
        leftr.setVisibility(View.GONE);
        onekeystart_takeoff.setVisibility(View.GONE);
        onekeystart_landing.setVisibility(View.GONE);
        package1.setVisibility(View.GONE);
        package2.setVisibility(View.GONE);
        package3.setVisibility(View.GONE);
        record.setVisibility(View.GONE);
        photo.setVisibility(View.GONE);
        fly_hideclick.setVisibility(View.GONE);
        fly_bottom_back.setVisibility(View.GONE);
    }
    private void trackVisibleView(){
        trackbg.setVisibility(View.GONE);
        trackView.setVisibility(View.GONE);
        back.setVisibility(View.GONE);
        trackrate_layout.setVisibility(View.GONE);
        show2.setVisibility(View.VISIBLE);
        upr.setVisibility(View.VISIBLE);
        leftr.setVisibility(View.VISIBLE);
        onekeystart_takeoff.setVisibility(View.VISIBLE);
        onekeystart_landing.setVisibility(View.VISIBLE);
        package1.setVisibility(View.VISIBLE);
        package2.setVisibility(View.VISIBLE);
        package3.setVisibility(View.VISIBLE);
        record.setVisibility(View.VISIBLE);
        photo.setVisibility(View.VISIBLE);
        fly_hideclick.setVisibility(View.VISIBLE);
        fly_bottom_back.setVisibility(View.VISIBLE);
    }
    /**
     * Toggles the stick panel. Showing it re-enables the mode button and starts sending packets.
     * Hiding it disables mode changes and stops sending, so no stick values go out while the pads
     * are hidden.
     */
    class HideListener implements View.OnClickListener {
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
     * Stops or starts recording depending on recording. Because that flag changes only when
     * onRecordVideo reports back, a second press before the player confirms still takes the start
     * branch.
     */
    private void recordVideo() {
        if (recording) {
            mVideoView.stopRecordVideo();
            record.setImageResource(R.drawable.record720_off);
            record_time.setText("00:00");
            record_time.setVisibility(View.GONE);
            StopTimerTask();
        } else {
            // 当开始录制时
            Date now = new Date();
            String filestamp = y_sformat.format(now);

            try {
                // Set icon
                record.setImageResource(R.drawable.record720_press);
                record_time.setVisibility(View.VISIBLE);

                // Kept in a field so the onRecordVideo callback can scan videopath + videoFileName
                // + ".mp4" once the recording ends.
                videoFileName = "REC"+filestamp;
                String path = videopath.substring(0, videopath.length() - 1);
                try {
                    // A 1280x720 size is used when icType is 7, the board id is 1, or the last
                    // received frame was wider than 640. Otherwise 640x480 is used; for example, a
                    // 1280-wide stream records at 720p.
                    if (icType == 7 || ijkboradId == 1 || frameWith > 640) {
                        // A picture with the same REC name is taken first, into the folder without
                        // its trailing separator; the recording itself uses videopath as given.
                        mVideoView.takePicture(path, "REC"+filestamp, 1280, 720, 1);
                        mVideoView.startRecordVideo(videopath, videoFileName, 1280, 720);
                    } else {
                        mVideoView.takePicture(path, "REC"+filestamp, 640, 480, 1);
                        mVideoView.startRecordVideo(videopath, videoFileName, 640, 480);
                    }

                    // The clock starts as soon as recording is requested, without waiting for the
                    // player's confirmation.
                    StartTimerTask();


                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(!mVideoView.isBackgroundPlayEnabled()){
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }else{
            mVideoView.enterBackground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mVideoView.setRender(VIDEO_VIEW_RENDER);
        mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();
        // acc exists only if GravityListener has run, and gravity mode is turned on only there.
        if (AirSld.gravitymode) {
            acc.startGravity();
        }
        files.setImageResource(R.drawable.file720_off);
        slidercurrent();
        initcurrent();
        startsendMsg();

    }

    @Override
    protected void onPause() {

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (recording) {
            mVideoView.stopRecordVideo();
            StopTimerTask();
            record_time.setVisibility(View.GONE);
            record_time.setText(R.string.time);
            record.setImageResource(R.drawable.recordvga_off);
        }
        if (expandbool) {
            sdbtn.setVisibility(View.GONE);
            phonebtn.setVisibility(View.GONE);
            expandbool = false;
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        IjkMediaPlayer.native_profileEnd();
        show1.exitSld();
        show2.exitSld();
        if (isConnect) {
            isConnect = false;
            unregisterReceiver(wifistatereceiver);
            wifi.setImageLevel(0);
        }
        stopSendMsg();
        if (updateManager != null)
            updateManager.closeUpDate();
        super.onDestroy();
    }

    /**
     * Called from initPlay before the first setVideoPath, so these options are in place when the
     * stream first opens.
     */
    private void applyOptionsToVideoView(IjkVideoView videoView) {
        IjkMpOptions options = IjkMpOptions.defaultOptions();
        options.setPlayerOption("mediacodec", 0L); // 关闭硬件解码
        options.setPlayerOption("rtp-jpeg-parse-packet-method", 2L); // rtsp数据解析方案
        options.setPlayerOption("readtimeout", 5000000L); // 设置readtimeout
        options.setPlayerOption("preferred-image-type", 0L);
        options.setPlayerOption("image-quality-min", 2L); // 解码器质量取值范围最小值
        options.setPlayerOption("image-quality-max", 20L); // 解码器质量取值范围最大值
        options.setPlayerOption("preferred-video-type", 2L);
        options.setPlayerOption("video-need-transcoding", 1L); // 是否需要转码
        options.setPlayerOption("mjpeg-pix-fmt", 1L);
        options.setPlayerOption("video-quality-min", 2L); // 转码后视频取值范围最小值
        options.setPlayerOption("video-quality-max", 20L); // 转码后视频取值范围最大值
        options.setPlayerOption("x264-option-preset", 0L);
        options.setPlayerOption("x264-option-tune", 5L);
        options.setPlayerOption("x264-option-profile", 1L);
        options.setPlayerOption("x264-params", "crf=20"); // 转码高级配置
        videoView.setOptions(options);
    }

    private String photoFileName;
    private String videoFileName;

    //拍照
    private void takePhoto(int num) {
        // num reaches takePicture only in the 640x480 branch; the 720p branch always passes 1, and
        // onClick calls this with 1.
        Date now = new Date();
        String filestamp = y_sformat.format(now);
        photoFileName = "PIC"+filestamp;
        // Same trailing-separator rule as recording. The scan path is the file the player reports
        // in onTookPicture.
        String path = photopath.substring(0, photopath.length() - 1);
        try {
            // On a 720p source the picture is 1280x720, otherwise 640x480.
            if (icType == 7 || ijkboradId == 1 || frameWith > 640) {
                mVideoView.takePicture(path, photoFileName, 1280, 720, 1);
            } else {
                mVideoView.takePicture(path, photoFileName, 640, 480, num);
            }
            Log.d(TAG, "takePhoto: "+path + "   " + photoFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 每秒执行一次，更新已经拍摄的录制时间
     *
     */
    private void StartTimerTask() {
        // Counters reset on every start so each new recording shows from 00:00, and the last
        // recording's clock is cancelled.
        StopTimerTask();
        sec = 0;
        min = 0;
        secondText = null;
        minuteText = null;
        recordTimer = new Timer();
        // First tick comes one second after start, then every second, on the Timer thread.
        // minuteText and secondText are written here and read by the handler. For example, after
        // 65 ticks the label shows 01:05.
        recordTimer.schedule(new TimerTask() {

            public void run() {
                sec++;
                // After 60 ticks the clock rolls into the next minute; tick 60 shows 01:00.
                if (sec == 60) {
                    sec = 0;
                    min++;
                    if (min == 60) {
                        // After sixty minutes the stop request is sent from the Timer thread.
                        mVideoView.stopRecordVideo();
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
                // setText has to run on the main thread, so the tick posts TIME_UPDATE to
                // UI_Handler instead of touching the view here.
                UI_Handler.sendEmptyMessage(TIME_UPDATE);
            }
        }, 1000, 1000);

    }
    /**
     * Cancels the record timer but keeps the reference; calling Timer.cancel again on an already
     * cancelled timer has no effect.
     */
    private void StopTimerTask() {
        if (recordTimer != null) {
            recordTimer.cancel();
        }
    }
    /**
     * Flips the static AirSld.gravitymode. Turning it on builds a new Accelerate and starts it;
     * turning it off ends the current one.
     */
    class GravityListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            AirSld.gravitymode = !AirSld.gravitymode;
            if (AirSld.gravitymode) {
                gravity.setImageResource(R.drawable.gravity_press);
                acc = new Accelerate(IJKPlayerActivity.this);
                acc.startGravity();
            } else {
                acc.endGravity();
                gravity.setImageResource(R.drawable.gravity_off);
            }
        }
    }


    /**
     * Toggles the speed and head flags, and sends timed one-shot reset and stop flags. The delayed
     * runnables use a Handler on the main thread, since this method runs from a click.
     */
    public void onClickFunc(View v) {
        switch (v.getId()) {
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
            case R.id.resettune:
                reset.setEnabled(false);
                reset.setImageResource(R.drawable.resettune_press);
                package1.refresh();
                package2.refresh();
                package3.refresh();
                // The reset flag 0x20 stays set for 3 s, about 75 packets at 40 ms, while the
                // button is disabled; the trims are refreshed at once.
                Data8_5tinyreset = 0x20;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        Data8_5tinyreset = 0x00;
                        reset.setEnabled(true);
                        reset.setImageResource(R.drawable.resettune_off);
                    }
                } ;
                new Handler().postDelayed(r,3000);
                break;
            case R.id.stopbtn:
                // The stop flag 0x10 stays set for 1 s, about 25 packets, while the stop button is
                // disabled.
                Data8_4onestop = 0x10;
                stopbtn.setEnabled(false);
                Runnable r1 = new Runnable() {
                    @Override
                    public void run() {
                        Data8_4onestop = 0x00;
                        stopbtn.setEnabled(true);
                    }
                } ;
                new Handler().postDelayed(r1,1000);
                break;
            default:
                break;
        }
    }
    /**
     * Values up to 0x1f are mirrored as 0x20 minus the value, capped at 0x1f, and larger values
     * pass through. For example, 0x05 becomes 0x1b, 0x00 becomes 0x20 then 0x1f, and 0x1f becomes
     * 0x01.
     */
    public int getSeekbarValue(int seekbar_value){
        int tmpvalue = seekbar_value;
        if(tmpvalue <= 0x1f){
            tmpvalue = 0x1f-tmpvalue+1;
            if(tmpvalue >0x1f)
                tmpvalue = 0x1f;
        }
        return tmpvalue;
    }
    /**
     * Nulls both fields after cancelling, so a second call does nothing and startsendMsg can
     * create fresh ones.
     */
    public void stopSendMsg(){
        if(timersend != null){
            timersend.cancel();
            timersend = null;
        }
        if(mTask != null){
            mTask.cancel();
            mTask = null;
        }
    }
    /**
     * Starts the control packet loop at once and repeats it every 40 ms, about 25 packets a
     * second, on a new Timer thread. Any earlier timer is cancelled first so two loops never write
     * the shared targets buffer.
     */
    public void startsendMsg() {
        if(timersend!=null&&mTask!=null){
            stopSendMsg();
        }
        //通过rtcp rr 向rtp服务器发送遥控命令
        timersend = new Timer();
        timersend.schedule(mTask = new TimerTask() {
            @Override
            public void run() {
                targets[0] = (byte)AirSld.thro;
                // Elevator mapping: above 0x80 gives elev-0x80, so 0x90 becomes 0x10; exactly 0x80
                // gives 0x80; below 0x80 gives 0xff-elev, so 0x70 becomes 0x8f.
                if(AirSld.elev>0x80){
                    targets[1] = (byte)(AirSld.elev-0x80);
                }else
                if(AirSld.elev==0x80){
                    targets[1] = (byte)-128;
                }else{
                    targets[1] = (byte)(0xff-AirSld.elev);
                }
                // Rudder and aileron values of 0x80 and above pass through unchanged; lower values
                // become 0x7f minus the value, so 0x70 becomes 0x0f.
                if(AirSld.rudd>=0x80){
                    targets[2] = (byte)(AirSld.rudd);
                }else{
                    targets[2] = (byte)(0x7f-AirSld.rudd);
                }
                if(AirSld.aile>=0x80){
                    targets[3] = (byte)(AirSld.aile);
                }else{
                    targets[3] = (byte)(0x7f-AirSld.aile);
                }
                targets[4] = 0x20;
                // + binds tighter than &, so the trim and both flags are summed first and then
                // masked to one byte.
                targets[5] = (byte)(getSeekbarValue(Seekbar_package.elev)+Data5_6mode+Data5_7speed&0xFF);
                targets[6] = (byte)(getSeekbarValue(Seekbar_package.rudd)+Data6_6photo+Data6_7record&0xFF);
                targets[7] = (byte)(getSeekbarValue(Seekbar_package.aile)+Data7_6takeoff+Data7_7head&0xFF);
                targets[8] = (byte)(Data8_5tinyreset+Data8_4onestop+Data8_3landing);
                // Checksum: XOR of bytes 0-8 plus 0x55, truncated to a byte. A change to any
                // earlier byte must happen before this line.
                targets[9] = (byte)((targets[0]^targets[1]^targets[2]^targets[3]^targets[4]^targets[5]^targets[6]^targets[7]^targets[8])+0x55);
                mVideoView.sendRtcpRrData(targets);
            }
        }, 0, 40);
    }
    /**
     * Swaps the stored mode between 1 and 2, then re-reads it and recentres the sticks. apply
     * updates the in-memory preferences at once, so slidercurrent already sees the new value.
     */
    class ModeListener implements View.OnClickListener {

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

    /**
     * Mode 1 puts show1 in mode 2 and show2 in mode 1, and sets package2 and package3 to 3 and 2.
     * Mode 2 uses 4 and 3 and sets the trims to 2 and 3. Any other stored value changes nothing.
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
     * Sets all four channels to the centre value 0x80 and puts both knobs at (size - radius)/2.
     * show1's radius is used for both pads, and postInvalidate redraws them from any thread.
     */
    private void initcurrent() {
        AirSld.elev = 0x80;
        AirSld.aile = 0x80;
        AirSld.thro = 0x80;
        AirSld.rudd = 0x80;
        show1.currentY = (size - show1.radius) / 2;
        show1.currentX = (size - show1.radius) / 2;
        show1.postInvalidate();
        show2.currentY = (size - show1.radius) / 2;
        show2.currentX = (size - show1.radius) / 2;
        show2.postInvalidate();
    }

    private int ijkboradId = 0;
    private int icType = 0;
    private int userId = 0;

    @Override
    public void boradId(int ic, int id) {
        // Only non-zero pairs are kept, so until the board reports, icType and ijkboradId stay 0
        // and capture size depends on frame width alone.
        if(ic != 0 && id != 0){
            this.icType = ic;
            this.ijkboradId = id;
            Log.e("boradId ", "boradId " + ijkboradId);
        }

    }
    int mVersionId = -1;
    @Override
    public void boradVersion(int id) {
        if(id != 0){
            this.mVersionId = id;
        }
        UI_Handler.sendEmptyMessage(1);
    }

    @Override
    public void hardBoradVesion(String version) {
        // The hardware version is only logged.
        if(version != null){
            Log.e("hardBoradVesion ", "hardBoradVesion " + version);
        }

    }

    @Override
    public void userId(int id) {
        // A zero id keeps the previous value, but the current value is logged either way.
        if(id != 0){
            this.userId = id;
        }
        Log.e("boradId ", "userId " + userId);

    }

    /**
     * Expanding shows both buttons and slides sdbtn up by Y*0.1 over 200 ms (72 px for Y=720)
     * while phonebtn stays put. Collapsing hides both without animation.
     */
    class FilesClickListener implements View.OnClickListener {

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
     * Builds two float ObjectAnimators, one per property, that play together over time
     * milliseconds; the caller starts the set.
     */
    private AnimatorSet modelAnimator(Object target,String modex,double x1,double x2,String modey,double y1,double y2,long time){
        ObjectAnimator animX = ObjectAnimator.ofFloat(target,modex,(float)x1,(float)x2);
        ObjectAnimator animY = ObjectAnimator.ofFloat(target,modey,(float)y1,(float)y2);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animX).with(animY);
        animSet.setDuration(time);
        return animSet;
    }
    /**
     * When the bar is low (hideclickbool true), it slides from 0.98Y up to 0.88Y and lifts the
     * takeoff and landing buttons by 0.1Y and 0.072Y. The other branch reverses this and also
     * collapses the file buttons. With Y=720 the bar moves between y 705.6 and 633.6.
     */
    private class HideClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v){
            if(!hideclickbool){
                if(expandbool){
                    sdbtn.setVisibility(View.GONE);
                    phonebtn.setVisibility(View.GONE);
                    expandbool = false;
                }
                AnimatorSet animsetbottom = modelAnimator(fly_bottom_back, "x", 0, 0,"y", Y*0.88,Y*0.98, 200);
                animsetbottom.start();
                modelAnimator(onekeystart_takeoff, "x",X*0.93/2,X*0.93/2,"y",Y*0.4,Y/2,200).start();
                modelAnimator(onekeystart_landing, "x",X*0.93/2,X*0.93/2,"y",Y-Y*0.15-Y*0.18*1.4,Y-Y*0.15-Y*0.18,200).start();

                fly_corner.setImageResource(R.drawable.menu_up);
                files.setImageResource(R.drawable.file720_off);
                hideclickbool = true;
            }else{
                AnimatorSet animsetbottom = modelAnimator(fly_bottom_back, "x", 0, 0, "y", 0.98*Y, 0.88*Y, 200);
                animsetbottom.start();
                fly_corner.setImageResource(R.drawable.menu_down);
                hideclickbool = false;
               modelAnimator(onekeystart_takeoff, "x",X*0.93/2,X*0.93/2,"y",Y/2,(int)(Y*0.4),200).start();
                modelAnimator(onekeystart_landing, "x",X*0.93/2,X*0.93/2,"y",Y-Y*0.15-Y*0.18,(int)(Y-Y*0.15-Y*0.18*1.4),200).start();
            }
        }
    }
    /**
     * Sets the takeoff flag 0x40 and clears the landing flag, so both are never sent together.
     * After 1 s (about 25 packets) the flag and the icon are reset.
     */
    class OneKeyListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            System.out.println("一键起飞的点击事件");
            Data7_6takeoff = Data7_6takeoff|0x40;
            Data8_3landing = Data8_3landing &0x00;
            onekeystart_takeoff.setImageResource(R.drawable.takeoff_sel);

            Runnable r1 = new Runnable() {
                @Override
                public void run() {
                    onekeystart_takeoff.setImageResource(R.drawable.takeoff_nor);
                    Data7_6takeoff = Data7_6takeoff&0x00;
                }
            } ;
            new Handler().postDelayed(r1,1000);
        }
    }
    /**
     * Mirror of takeoff: sets the landing flag 0x08 and clears the takeoff flag, both for 1 s.
     */
    class OneLandingKeyListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Data8_3landing = Data8_3landing|0x08;
            Data7_6takeoff = Data7_6takeoff &0x00;
            onekeystart_landing.setImageResource(R.drawable.landing_sel);
            Runnable r1 = new Runnable() {
                @Override
                public void run() {

                    onekeystart_landing.setImageResource(R.drawable.landing_nor);
                    Data8_3landing = Data8_3landing&0x00;
                }
            } ;
            new Handler().postDelayed(r1,1000);
        }
    }

    /**
     * Attaches every player listener and the options before setVideoPath, so the first prepare,
     * error or frame already reaches them; onResume later starts playback.
     */
    private void initPlay() {

        mVideoView.setRender(VIDEO_VIEW_RENDER);
        mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
        mVideoView.setOnPreparedListener(new IjkVideoView.IVideoView.OnPreparedListener() {
            @Override
            public void onPrepared(IjkVideoView video_view) {
                onStartPlayback();
            }
        });
        // Returning true marks the error as handled, and the player is torn down and restarted.
        mVideoView.setOnErrorListener(new IjkVideoView.IVideoView.OnErrorListener() {
            @Override
            public boolean onError(IjkVideoView video_view, int what, int extra) {
                stopAndRestartPlayback();
                return true;
            }
        });

        mVideoView.setOnReceivedRtcpSrDataListener(new IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener() {
            @Override
            public void onReceivedRtcpSrData(IjkVideoView video_view, byte[] data) {
                Log.d(TAG, new String(data)+ Arrays.toString(data));

            }
        });

        mVideoView.setOnReceivedFrameListener(mReceivedFrameListener);


        mVideoView.setOnReceivedDataListener(new IjkVideoView.IVideoView.OnReceivedDataListener() {
            @Override
            public void onReceivedData(IjkVideoView video_view, byte[] data) {
                if (data[0] == 'f' && data[4] == (byte) 0x99) {
                }
            }
        });

        mVideoView.setOnTookPictureListener(new IjkVideoView.IVideoView.OnTookPictureListener() {
            @Override
            public void onTookPicture(IjkVideoView video_view, int result, String fileName) {
                // Only result 1 triggers a media scan of the file name the player reports and the
                // toast; other results are ignored.
                if (result == 1) {
                    new MediaScannerNotifier(IJKPlayerActivity.this, fileName);
                    Toast.makeText(IJKPlayerActivity.this, "Save successfully ...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mVideoView.setOnRecordVideoListener(new IjkVideoView.IVideoView.OnRecordVideoListener() {
            @Override
            public void onRecordVideo(IjkVideoView video_view, int result, String fileName) {
                // Posted to the main looper so recording changes on the same thread where
                // recordVideo and onPause read it. A negative result clears it, 0 sets it, and a
                // positive result scans the finished .mp4 and clears it.
                Handler uiHandler = new Handler(getMainLooper());
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (result < 0) {
                            recording = false;
                        } else if (result == 0) {
                            recording = true;
                        } else {
                            if (videoFileName != null) {
                                Log.e(TAG, "VIDEO " + videopath + videoFileName);
                                new MediaScannerNotifier(IJKPlayerActivity.this, videopath + videoFileName+".mp4");
                            }
                            recording = false;
                        }
                    }
                });
            }
        });

        applyOptionsToVideoView(mVideoView);

        mVideoView.setOnCompletionListener(new IjkVideoView.IVideoView.OnCompletionListener() {
            @Override
            public void onCompletion(IjkVideoView video_view) {
                // After completion the player stays released until onResume sets the path and
                // starts it again.
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            }
        });

        if (mVideoPath != null)
            mVideoView.setVideoPath(mVideoPath);
        else {
            Log.e(TAG, "Null Data Source\n");
            finish();

        }
    }

    /**
     * Video output is turned on only after the player reports prepared.
     */
    private void onStartPlayback() {

        Log.d(TAG, "onStartPlayback");

        mVideoView.setOutputVideo(true);
    }

    /**
     * Both runnables go through the view's message queue, so the stop-and-release always runs
     * before the restart, which follows RECONNECT_INTERVAL ms later with the same render, aspect
     * and path as onResume.
     */
    private void stopAndRestartPlayback() {
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
                Log.d(TAG, "断开");
            }
        });

        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoView.setRender(VIDEO_VIEW_RENDER);
                mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
                mVideoView.setVideoPath(mVideoPath);
                mVideoView.start();
                Log.d(TAG, "mVideoView.start();");
            }
        }, RECONNECT_INTERVAL);
    }

    private IjkVideoView.IVideoView.OnReceivedFrameListener mReceivedFrameListener
            = new IjkVideoView.IVideoView.OnReceivedFrameListener() {
        @Override
        public void onReceivedFrame(IjkVideoView video_view, byte[] data, int width, int height, int data_format) {
            Log.e("newMO", "OnReceivedFrameListener: len = " + data.length
                    + ", w = " + width
                    + ", h = " + height
                    + ", pf = " + data_format);
            // The latest frame's size is kept; frameWith later decides whether photos and
            // recordings use 1280x720 (width above 640) or 640x480.
            frameData = data;
            frameHeigh = height;
            frameWith = width;
            if(frameData.length > 0 && frameWith > 0 && frameHeigh > 0){
                UI_Handler.sendEmptyMessage(FRAMECALLBACK);
            }

        }
    };

    private byte[] frameData;
    private int frameWith;
    private int frameHeigh;

}
