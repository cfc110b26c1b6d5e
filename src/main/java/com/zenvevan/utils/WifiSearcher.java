/*
 * Runs one scan and reports it once. search registers a receiver for scan results, posts a 10 s
 * timeout on the main-thread handler, then starts the scan. The first of the two to fire calls
 * finish, which cancels the timeout and unregisters the receiver, and only then reports to the
 * listener. Results are reduced to their SSID strings; a null or empty result list is reported as
 * NO_WIFI_FOUND rather than as success.
 */
package com.zenvevan.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for Wi-Fi networks and hands the SSIDs found to the listener on the main thread.
 */
public class WifiSearcher {
    /**
     * 10000 ms, the wait for SCAN_RESULTS_AVAILABLE_ACTION before SEARCH_WIFI_TIMEOUT is reported.
     */
    private static final int SEARCH_TIMEOUT = 10000;

    public enum ErrorType {
        SEARCH_WIFI_TIMEOUT, NO_WIFI_FOUND
    }

    public interface SearchWifiListener {
        void onSearchWifiFailed(ErrorType errorType);

        void onSearchWifiSuccess(List<String> results);
    }

    private Context mContext;
    private SearchWifiListener mListener;
    private WifiManager mWifiManager;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // finish runs first so that the timeout cannot report as well; the receiver is
            // unregistered from inside its own onReceive.
            finish();
            List<String> ssids = new ArrayList<>();
            List<ScanResult> results = mWifiManager.getScanResults();
            if (results != null) {
                for (ScanResult result : results) {
                    // Every entry's SSID is kept as it stands, in the order getScanResults gives,
                    // repeated and blank names included.
                    ssids.add(result.SSID);
                }
            }
            if (ssids.isEmpty()) {
                mListener.onSearchWifiFailed(ErrorType.NO_WIFI_FOUND);
            } else {
                mListener.onSearchWifiSuccess(ssids);
            }
        }
    };

    private Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish();
            mListener.onSearchWifiFailed(ErrorType.SEARCH_WIFI_TIMEOUT);
        }
    };

    public WifiSearcher(Context context, SearchWifiListener listener) {
        mContext = context;
        mListener = listener;
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Starts a scan; the listener hears once, when the results arrive or after 10 s without them.
     */
    public void search() {
        // The receiver is registered before startScan, so results that arrive quickly are not
        // missed.
        mContext.registerReceiver(mReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        mHandler.postDelayed(timeout, SEARCH_TIMEOUT);
        mWifiManager.startScan();
    }

    private void finish() {
        // Cancelling the timeout here is what limits the listener to one answer when the results
        // come in time.
        mHandler.removeCallbacks(timeout);
        mContext.unregisterReceiver(mReceiver);
    }
}
