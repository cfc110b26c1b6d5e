/*
 * Replaces the connection info of Robolectric's WifiManager with a WifiInfo carrying the given
 * SSID and address, so app code reading the current Wi-Fi connection sees that network.
 */
package com.renberio.symago;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import static org.robolectric.Shadows.shadowOf;

/** Puts the test's phone on a Wi-Fi network: its SSID and the phone's address there. */
public final class TestWifi {

    private TestWifi() {
    }

    public static void join(String ssid, String ip) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }
}
