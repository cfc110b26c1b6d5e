/*
 * Joins an open network by SSID and reports the outcome once, through done. connect registers a
 * receiver for network state changes and posts a 15 s timeout on the main-thread handler before
 * asking WifiManager to add and enable the network. The first to fire, a state change showing a
 * connection to this SSID or the timeout, calls done, which cancels the timeout, unregisters the
 * receiver and tells the listener.
 */
package com.zenvevan.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Joins a Wi-Fi network and tells the listener, on the main thread, whether the phone got
 * connected to it.
 */
public class WifiConnector {
    /**
     * Milliseconds before the attempt is reported as failed: 15000 is 15 s.
     */
    private static final int CONNECT_TIMEOUT = 15000;

    public enum SecurityMode {
        OPEN
    }

    public interface WifiConnectListener {
        void OnWifiConnectCompleted(boolean isConnected);
    }

    private Context mContext;
    private WifiConnectListener mListener;
    private WifiManager mWifiManager;
    private String mSsid;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // getSSID gives the name wrapped in double quotes, so mSsid is quoted the same way
            // before comparing; a connection to any other network is ignored and the wait goes on.
            if (info != null && info.isConnected()
                    && ("\"" + mSsid + "\"").equals(mWifiManager.getConnectionInfo().getSSID())) {
                done(true);
            }
        }
    };

    private Runnable timeout = new Runnable() {
        @Override
        public void run() {
            done(false);
        }
    };

    public WifiConnector(Context context, WifiConnectListener listener) {
        mContext = context;
        mListener = listener;
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void connect(String ssid, String password, SecurityMode mode) {
        mSsid = ssid;
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes a plain-text SSID inside double quotes.
        config.SSID = "\"" + ssid + "\"";
        // Only open networks are joined (SecurityMode.OPEN), so the password is not used.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        mContext.registerReceiver(mReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // The timeout is posted before addNetwork, so every path after this point ends in done.
        mHandler.postDelayed(timeout, CONNECT_TIMEOUT);
        int networkId = mWifiManager.addNetwork(config);
        // addNetwork returns -1 when it refuses the network. Rather than wait 15 s, the pending
        // timeout is swapped for one posted at once, so the failure still reaches the listener on
        // the main thread through done, which unregisters the receiver registered above.
        if (networkId == -1 || !mWifiManager.enableNetwork(networkId, true)) {
            mHandler.removeCallbacks(timeout);
            mHandler.post(timeout);
            return;
        }
        mWifiManager.reconnect();
    }

    private void done(boolean connected) {
        // Removing the timeout keeps it from reporting a second result after a success;
        // unregistering pairs with the registerReceiver in connect.
        mHandler.removeCallbacks(timeout);
        mContext.unregisterReceiver(mReceiver);
        mListener.OnWifiConnectCompleted(connected);
    }
}
