/*
 * Splash screen that shows a background image, decides how the camera is reached, and then opens
 * MainActivity. onCreate reads the saved "mode" preference and takes a mode number from the
 * current Wi-Fi address. Only mode 3 starts a background thread, which asks the camera for its
 * properties over HTTP, parses the JSON reply into the public static fields, or falls back to the
 * saved mode when that fails. Every path ends by sending LIBLOAD_SCUESS to mHandler, which keeps
 * the splash up for at least SHOW_TIME_MIN ms after onCreate before it switches screens.
 */
package com.renberio.symago;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renberio.bean.JsonBean;
import com.zenvevan.ffcamlib.CameraManagel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WelcomeActivity extends BaseActivity
{
    public static CameraManage camera = null;	//定义一个静态的类，其他类访问它可以使用同一个对象
    public static CameraManagel newcamera = null;
    private JsonBean js ; //定义一个JSON类，接收相机端通过JSon返回来的数据

    private SharedPreferences intoState;
    private RelativeLayout layout;
    public static int preboardtype = 0;//用户选择的接入连接状态

    /**
     * Mode number of the current connection. It is set from the Wi-Fi address in onCreate and may
     * be overwritten by JudgePreConnection; DownloadThread only fetches files when it is 3.
     */
    public static int mWifiID = 0;
    private final int LIBLOAD_SCUESS = 1;
    private long mStartTime;
    private static final int SHOW_TIME_MIN = 2000;
    public static String cameraReply = null;//定义一个字符串来存储相机返回来的string
    public static String jsmode = null;//相机返回的result字段
    /**
     * Created on the main thread with the activity, so messages sent from the background thread in
     * getResult are handled on the main thread, where starting an activity is allowed.
     */
    @SuppressWarnings("HandlerLeak")
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LIBLOAD_SCUESS:
                    // 当前时间
                    long currentTime = System.currentTimeMillis();
                    // 启动以来的耗时
                    long time = currentTime - mStartTime;
                    Log.d("LIBLOAD_SCUESS", "handleMessage: " + time);

                    // Example: if the message arrives 500 ms after onCreate, the switch is posted
                    // with a 1500 ms delay; if it arrives at 2600 ms, the switch is posted at
                    // once.
                    if (time < SHOW_TIME_MIN) {
                        mHandler.postDelayed(goToMainActivity, SHOW_TIME_MIN - time);
                    } else {
                        mHandler.post(goToMainActivity);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Finishing after the start keeps the splash out of the back stack.
     */
    Runnable goToMainActivity = new Runnable() {

        @Override
        public void run() {
            startActivity(new Intent(WelcomeActivity.this,
                    MainActivity.class));
            WelcomeActivity.this.finish();
        }
    };

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout=new RelativeLayout(this);
        setContentView(layout);
        layout.setBackgroundResource(R.drawable.startimg);
        mStartTime = System.currentTimeMillis();
        newcamera = new CameraManagel();
        intoState = PreferenceManager.getDefaultSharedPreferences(this);//读取保存的信息
        preboardtype = intoState.getInt("mode",2); //上次保存的连接模式，默认为2

        mWifiID = WifiStateReceiver.getWifiId(this);
        Log.e("mWifiID", "mWifiID "+ mWifiID);
        // Only mode 3 needs the camera query. The two other branches do the same thing and go
        // straight to the timed switch.
        if(mWifiID == 3 ){
            new mythread().start();
        }else if(mWifiID == 2 || mWifiID == 4 ){
            mHandler.sendEmptyMessage(LIBLOAD_SCUESS);
        }else {
            //其他ID也直接进入主界面
            mHandler.sendEmptyMessage(LIBLOAD_SCUESS);
        }
    }


    /**
     * Runs getResult off the main thread, since Android does not allow network requests on the
     * main thread.
     */
    class mythread extends Thread
    {
        @Override
        public void run()
        {
            super.run();
            getResult();
        }
    }

    /**
     * With a drone network and a readable reply, the reply is kept and parsed. With no reply or no
     * drone network, the saved mode decides mWifiID instead. In every case the splash is released
     * at the end.
     */
    private void getResult()
    {
        if (WifiStateReceiver.isDroneWifi(this)) {
            cameraReply = getHtml("http://" + System.getProperty("camera.host", "192.168.1.1") + "/get_properties.cgi?user=admin&pwd=&json=1");
            if (cameraReply != null) {
                Gson gson = new Gson();
                try {
                    js = gson.fromJson(cameraReply, JsonBean.class);
                } catch (JsonSyntaxException e) {
                    js = null;
                }
                // An empty or unreadable reply gives no result, which the home screen takes as an
                // error response.
                jsmode = js == null ? null : js.getResult();
                camera = new CameraManage();
            } else {
                JudgePreConnection();
            }
        } else {
            cameraReply = null;
            JudgePreConnection();
        }
        mHandler.sendEmptyMessage(LIBLOAD_SCUESS);
    }

    /**
     * Returns the body decoded as UTF-8 only for HTTP 200. Any other status or an IOException
     * gives null, which getResult treats as no camera. The connection is released in every case.
     */
    private String getHtml(String path) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // The connect and each read wait at most 1500 ms, so a camera that never replies
            // cannot hold the splash.
            conn.setConnectTimeout(1500);
            conn.setReadTimeout(1500);
            if (conn.getResponseCode() == 200) {

                InputStream inStream = conn.getInputStream();
                byte[] data = read(inStream);
                return new String(data, "UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return null;
    }

    // 从输入流中获取字节数组
    private byte[] read(InputStream inStream) throws IOException {
        // Copies the stream in 1024-byte chunks until read returns -1, holding the whole body in
        // memory.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        inStream.close();
        outStream.close();
        return outStream.toByteArray();
    }

    //判断上次连接的模式
    private void JudgePreConnection(){
        // Saved mode 1 or 2 gives mode number 3 and creates a CameraManage, 4 gives 1, and 3 gives
        // 2. Any other saved value leaves mWifiID as it was, which on this path is 3.
        if(preboardtype == 1 || preboardtype == 2 ){
            mWifiID = 3;
            camera = new CameraManage();
        }else if(preboardtype == 4){
            mWifiID = 1;
        }else if(preboardtype == 3){
            mWifiID = 2;
        }

    }


}
