/*
 * Shows the start screen and routes the user to one of three start activities. The route depends
 * on the Wi-Fi ID from WifiStateReceiver, or else on the camera handshake that WelcomeActivity
 * left in static fields. onCreate sizes every view from the screen height and builds UI_Handler.
 * Clicks and camera callbacks post message codes to that handler, which saves a "mode" value in
 * the default preferences and starts the next activity. Storage permissions are requested on each
 * resume. onDestroy releases the LogicGuest library and, for Wi-Fi ID 3, tears down the shared
 * camera before exiting the process.
 */
package com.renberio.symago;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.joyhonest.jh_ui.JH_App;
import com.zenvevan.lgwifilib.LogicGuest;
import com.zenvevan.utils.ScreenUtils;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

public class MainActivity extends BaseActivity implements CameraManage.live_ui_listerner {

    /**
     * Message codes that StartListener posts to UI_Handler, one for each outcome of the stored
     * camera handshake.
     */
    private static final int CONNECT_ERROR = 20;
    private static final int RESPOND_TRUE = 21;
    private static final int RESPOND_ERROR = 22;

    private ImageView smlogo;
    private ImageView mainicon;

    private ImageView starticon;
    private ImageView helpicon;

    private TextView maintext;

    private int screen[]=new int[2];

    /**
     * Screen size in pixels, filled in onCreate before initView reads them; being static, they
     * keep the last values any instance measured.
     */
    public static  int  width,height;


    private Handler UI_Handler;
    private SharedPreferences intoState;
    /**
     * Read from WelcomeActivity.camera once, when the activity object is constructed, so it is
     * null if WelcomeActivity set no camera by then.
     */
    private CameraManage camera = WelcomeActivity.camera;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("MainActivity","MainActivity   mWifiID:"+WelcomeActivity.mWifiID);
        // The size must be read before initView, because every margin and size there is derived
        // from width and height.
        screen= ScreenUtils.getScreenSize(this,false);
        width=screen[0];
        height=screen[1];
        setContentView(R.layout.activity_main);
        intoState=PreferenceManager.getDefaultSharedPreferences(this);

        // Hands the four FileManageSys storage paths for snapshots, records and the two Jh SD
        // folders to the JH_App library.
        JH_App.init(getApplicationContext(), FileManageSys.get_snapshot_path(), FileManageSys.get_record_path(), FileManageSys.getJhSdPhotoPath(), FileManageSys.getJhSdRecordPath());
        initView();
        helpicon.setOnClickListener(new HelpListener());
        starticon.setOnClickListener(new StartListener());
        // Paired with releaseGuest in onDestroy.
        LogicGuest.getInstance().initLib();
        // Only board type 3 with a camera registers this activity as the camera listener.
        if( WelcomeActivity.mWifiID==3 && camera!=null)
        {
        camera.set_live_listener(this);
        camera.setContext(this);
        }

        // Built in onCreate on the main thread, so the startActivity calls in handleMessage run on
        // the UI thread even when a message comes from a camera callback.
        UI_Handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 9:

                        // Code 9 is posted by on_connect when the callback id is 9; playback
                        // starts with a null argument.
                        camera.play_video(null);
                        break;
                    // WelcomeActivity stored a camera reply, but its jsmode is not "3". Both reply
                    // outcomes open OldlibStartActivity and differ only in the saved mode.
                    case RESPOND_ERROR:
                        // "mode" in the default preferences records which start path was taken: 1,
                        // 2, 3 (MyStartActivity) or 4 (NewlibStartActivity).
                        intoState.edit().putInt("mode",2).apply();
                        startActivity(new Intent(MainActivity.this, OldlibStartActivity.class));
                        overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_top);
                        break;
                    case RESPOND_TRUE:
                        intoState.edit().putInt("mode",1).apply();
                        startActivity(new Intent(MainActivity.this, OldlibStartActivity.class));
                        overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_top);
                        break;
                    // No camera reply was stored, so reopenStartScreen picks the activity from
                    // WelcomeActivity.mWifiID instead.
                    case CONNECT_ERROR:
                        reopenStartScreen();
                        break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a denied request is asked again each time the screen returns;
        // request code 100 is the one the listener checks.
        AndPermission.with(this)
                .requestCode(100)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        // Shown when the user has refused before: the positive button resumes the
                        // pending request and the negative one cancels it.
                        AlertDialog.newBuilder(MainActivity.this)
                                .setTitle("友好提醒")
                                .setMessage("你已拒绝过存储权限！再次拒绝您将无法存储照片录像，请慎重选择"
                                )
                                .setPositiveButton("再次尝试授权 ", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rationale.resume();
                                    }
                                })
                                .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rationale.cancel();
                                    }
                                }).show();
                    }
                })
                .callback(listener)
                .start();
    }

    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            // Successfully.
            if (requestCode == 100) {
                Toast.makeText(MainActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Failure.
            if (requestCode == 100) {
                // Only when the denial is permanent does it build the library's settings dialog,
                // under request code 400.
                if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, deniedPermissions)) {
                    final SettingService settingService =
                            AndPermission.defineSettingDialog(MainActivity.this, 400);
                    settingService.execute();
                    settingService.cancel();
                }
            }
        }
    };

    /**
     * Sizes and places each view in pixels as fractions of the screen height, so the layout scales
     * with height. Horizontal centring uses (width - viewWidth) / 2.
     */
    private void initView() {

        smlogo = (ImageView)findViewById(R.id.smlogov);
        mainicon = (ImageView)findViewById(R.id.mainiconv);
        starticon = (ImageView)findViewById(R.id.starticonv);
        helpicon = (ImageView)findViewById(R.id.helpiconv);
        maintext = (TextView)findViewById(R.id.maintextt);

        RelativeLayout.LayoutParams smlogall_Params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Logo box is height*0.1 tall and 3.116 times as wide. For 1920x1080 it is 108 px tall,
        // 336 px wide and 791 px from the left; the margin is computed as a double and then
        // truncated.
        smlogall_Params.setMargins((int)((width-height*0.1*3.116)/2), (int)(height*0.138), 0, 0);
        smlogall_Params.width = (int)(height*0.1*3.116);
        smlogall_Params.height = (int)(height*0.1);
        smlogo.setLayoutParams(smlogall_Params);

        RelativeLayout.LayoutParams mainiconall_Params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Square icon of side height*0.386, centred both horizontally and vertically.
        mainiconall_Params.setMargins((int)((width-height*0.386)/2), (int)((height-height*0.386)/2), 0, 0);
        mainiconall_Params.width = (int)(height*0.386);
        mainiconall_Params.height = (int)(height*0.386);
        mainicon.setLayoutParams(mainiconall_Params);

        RelativeLayout.LayoutParams starall_Params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Start button is height*0.12 tall and 3.2 times as wide, with its top at 73.5% of the
        // height.
        starall_Params.setMargins((int)((width-height*0.12*3.2)/2), (int)(height*0.735), 0, 0);
        starall_Params.width = (int)(height*0.12*3.2);
        starall_Params.height = (int)(height*0.12);
        starticon.setLayoutParams(starall_Params);

        RelativeLayout.LayoutParams maintextall_Params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Text box is 12 text-heights wide, with the text size set in pixels to height*0.031, so
        // about 12 characters fit centred.
        maintextall_Params.setMargins((int)((width-height*0.031*12)/2), (int)(height*0.913), 0, 0);
        maintextall_Params.width = (int)(height*0.031*12);
        maintext.setTextColor(getResources().getColor(R.color.black));
        maintext.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (height*0.031));
        maintext.setGravity(Gravity.CENTER);
        maintext.setLayoutParams(maintextall_Params);

        RelativeLayout.LayoutParams helpiconall_Params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Help icon is not centred: its left edge sits at 80% of the width and it is 2.4 times as
        // wide as it is tall.
        helpiconall_Params.setMargins((int)(width*0.8), (int)(height*0.768), 0, 0);
        helpiconall_Params.width = (int)(height*0.0773*2.4);
        helpiconall_Params.height = (int)(height*0.0773);
        helpicon.setLayoutParams(helpiconall_Params);


    }

    class HelpListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent=new Intent();
            intent.setClass(MainActivity.this,MainVideoPlayer.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_top);
        }
    }

    /**
     * Click guard: StartListener clears it, and TimeThread sets it back 1500 ms later, so repeated
     * taps within that window are ignored.
     */
    private boolean flag = true;
    private synchronized void setFlag() {
        flag = false;
    }
    class StartListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if (flag) {
                setFlag();
                // Board types 1 and 4 go to NewlibStartActivity and type 2 to MyStartActivity. Any
                // other value falls back to the handshake stored by WelcomeActivity.
                int wifiId = WifiStateReceiver.getWifiId(MainActivity.this);
                // Wi-Fi IDs 1 and 4 save mode 4; ID 2 saves mode 3 and starts its activity without
                // the slide animation.
                if (wifiId == 1 || wifiId == 4) {
                    intoState.edit().putInt("mode",4).apply();
                    startActivity(new Intent(MainActivity.this, NewlibStartActivity.class));
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);

                } else if (wifiId == 2) {
                    intoState.edit().putInt("mode",3).apply();
                    startActivity(new Intent(MainActivity.this, MyStartActivity.class));
                } else {
                    if (WelcomeActivity.cameraReply != null) {
                        if ("3".equals(WelcomeActivity.jsmode)) {
                            UI_Handler.sendEmptyMessage(RESPOND_TRUE);
                        } else {
                            UI_Handler.sendEmptyMessage(RESPOND_ERROR);
                        }
                    } else {
                        UI_Handler.sendEmptyMessage(CONNECT_ERROR);
                    }
                }
                // Started after every accepted click, whichever branch ran, to re-enable the start
                // button.
                new TimeThread().start();
            }
        }
    }

    private class TimeThread extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(1500);
                flag = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Picks the start activity from the ID WelcomeActivity stored, not the one WifiStateReceiver
     * reports.
     */
    private void reopenStartScreen()
    {
        if(WelcomeActivity.mWifiID ==  1 ||  WelcomeActivity.mWifiID == 4) {
            startActivity(new Intent(this, NewlibStartActivity.class));
        }
        else if(WelcomeActivity.mWifiID ==  2){
            startActivity(new Intent(this, MyStartActivity.class));
        }
        else if(WelcomeActivity.mWifiID ==  3){
            startActivity(new Intent(this, OldlibStartActivity.class));
        }
        // For IDs other than 1 to 4 no activity is started, but the transition call still runs.
        overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_top);
    }

    @Override
    protected void onDestroy() {
        LogicGuest.getInstance().releaseGuest();
        // Uses the same condition as the listener registration in onCreate, so only the camera
        // that was set up here is torn down.
        if( WelcomeActivity.mWifiID==3 && camera!=null)
        {
            // Video is stopped only when it is playing; disconnect and exitApk always run for type
            // 3 with a camera.
            if(camera.play_status==true)
                camera.stop_video();
            camera.disconnect();
            camera.exitApk();
        }
        System.exit(0);
        ActivityManager activityMgr= (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityMgr.killBackgroundProcesses(getPackageName());
        System.exit(0);
        super.onDestroy();
    }

    /**
     * Video results need no handling on this screen.
     */
    @Override
    public void on_video(int result, int id) {

    }

    /**
     * Any id other than 9 posts code 2, which matches no case in UI_Handler.
     */
    @Override
    public void on_connect(int result, int id) {
        switch (id){
            case 9:
                UI_Handler.sendEmptyMessage(9);
                break;
            default:
                UI_Handler.sendEmptyMessage(2);
                break;
        }
    }

    /**
     * Recording results need no handling on this screen.
     */
    @Override
    public void on_record(int result) {

    }




}
