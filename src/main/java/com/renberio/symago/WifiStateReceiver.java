/*
 * Reads the phone's Wi-Fi state for the camera app. As a broadcast receiver it turns signal and
 * connection changes into a level on an ImageView. Its static helpers derive a mode number from
 * the first three parts of the IP address, test whether the network name starts with "FPV_", and
 * find a local IPv4 address. The constructor stores its Context in a static field that onReceive
 * uses, so the most recently built receiver's context is shared by all instances.
 */
package com.renberio.symago;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class  WifiStateReceiver extends BroadcastReceiver
{
    private ImageView wifiStateImage;
    /**
     * Shared by every instance and replaced by each new receiver; onReceive reads this field, not
     * its own Context parameter.
     */
    static Context context;
    public int rssid; // 信号强度

    public WifiStateReceiver(Context context, ImageView wifiStateImage) {
        this.wifiStateImage = wifiStateImage;
        WifiStateReceiver.context = context;
    }

    @Override
    public void onReceive(Context content, Intent intent) {
        System.out.println(intent.getAction());
        // Only an RSSI change sets a nonzero level. A disconnect or Wi-Fi being turned off resets
        // the image to level 0, and other states leave it as it is.
        if (intent.getAction().equals(
                WifiManager.RSSI_CHANGED_ACTION)) {
            int strength = getStrength(context);
            wifiStateImage.setImageLevel(strength);
            rssid = getRssi(context);
        } else if (intent.getAction().equals(
                WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo networkInfo = (NetworkInfo) intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                wifiStateImage.setImageLevel(0);
            }
        } else if (intent.getAction().equals(
                WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // A missing extra counts as disabled, so it also clears the level.
            int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_DISABLED);
            if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
                wifiStateImage.setImageLevel(0);
            }
        }
    }
    //获得信号强度
    public int getRssi(Context context){
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        // An IP address of 0 means no connection, so 0 is returned instead of an RSSI in dBm.
        if (wi.getIpAddress() == 0) {
            return 0;
        }

        return wi.getRssi();
    }

    public int getStrength(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        int level = 0;
        if (wi.getIpAddress() == 0) {
            return 0;
        }

        // Buckets the RSSI into 5 levels, 0 to 4.
        level = WifiManager.calculateSignalLevel(wi.getRssi(), 5);
        if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {// 特殊处理 华为手机的信号强度值（0~4）
            // On Huawei devices level 3 is raised to 4, so 3 is never returned there.
            if (level == 3) {
                level = 4;
            }
        }
        return level;
    }


    //根据当前连接的IP地址判断模式
    public static int getWifiId(Context context) {
        // get the WifiManager
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();

        //获取32位整型IP地址
        int ipAdd = wi.getIpAddress();

        String ip = intToIp(ipAdd);
        System.out.println("ip地址：" + ip);

        String mode2Prefix  = "175.16.10";
        String mode1Prefix  = "172.16.10";
        String mode4Prefix  = "192.168.199";
        String mode3Prefix  = "192.168.1";
        // The address is stored with its first part in the lowest byte, so octet1 is the leftmost
        // number.
        int octet1 = ipAdd & 0xFF;
        int octet2 = (ipAdd >> 8) & 0xFF;
        int octet3 =(ipAdd >> 16) & 0xFF;
        Log.e("Wifi ip" , "---->" + ipAdd+" s1 "+octet1+" s2 "+octet2+" s3 "+octet3);
        // 192.168.25~40.x 或 175.16.10.x 返回2，192.168.199.x 返回4，192.168.1.x 返回3，其余返回1
        return mode1Prefix.equals(ip) ? 1 :
                (octet1==192 && octet2==168 && octet3>=25 && octet3<=40) || mode2Prefix.equals(ip) ? 2 :
                        mode4Prefix.equals(ip) ? 4:
                                mode3Prefix.equals(ip) ? 3:1;
    }

    // 获取本机IP地址
    public static String getLocalHostIp() {
        // Returns the first non-loopback IPv4 address in the order the system lists interfaces, or
        // an empty string when there is none or listing fails.
        String ipaddress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        return ipaddress = ip.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("feige", "获取本地ip地址失败");
            e.printStackTrace();
        }
        return ipaddress;

    }

    //将获取的int转为ip地址的前三段
    public static String intToIp(int i) {

        // Example: an address stored with bytes 192, 168, 1, 5 from lowest to highest gives
        // "192.168.1"; the fourth part is dropped.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF);
    }

    /**
     *判断当前连接的wifi名是否以指定前缀开头
     */

    public static boolean isDroneWifi(Context con)
    {
        boolean isEquals = false;
        WifiManager wm = (WifiManager)con.getSystemService(Context.WIFI_SERVICE);
        // Android puts quotes around the SSID, so they are removed before comparing.
        String wifiName = wm.getConnectionInfo().getSSID().replaceAll("\"", "");
        String wifiPreName [] = {"FPV_"};
        for(int i=0;i<wifiPreName.length;i++)
        {
            // The name must be longer than the prefix, so an SSID of exactly "FPV_" does not
            // match.
            if(wifiName.length()>wifiPreName[i].length())
            {
                String wifiPre = wifiName.substring(0, wifiPreName[i].length());
                if(wifiPreName[i].equals(wifiPre))
                {
                    return true;
                }
                else
                {
                    isEquals = false;
                }
            }

        }

        return isEquals;
    }
}
