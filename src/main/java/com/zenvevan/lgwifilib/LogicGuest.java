/*
 * Runs a native guest-state recogniser on frames in a loop on a cached thread pool and hands each
 * result string to a listener. The single shared instance loads the native library when the class
 * loads; initLib prepares the native side and releaseGuest closes it. setFrame stores the latest
 * frame and its size, and startGuest begins a chain of passes that each read it under the instance
 * lock, post the result to mhander and resubmit themselves.
 */
package com.zenvevan.lgwifilib;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogicGuest {
    private static final String TAG = "LogicGuest";

    static {
        try {
            // On failure only a log line is written, and the native methods then throw
            // UnsatisfiedLinkError when called.
            System.loadLibrary("guest");//lib名称
        } catch (java.lang.UnsatisfiedLinkError ule) {
            Log.e("loadLibraryError---", ule.getMessage());
        }
    }

    private Timer timer;
    private float scalSize;
    private byte[] frame;
    public boolean isGuestStart;
    private int frameWidth;
    private int frameHeight;
    private ExecutorService mThreadPool;
    private static final LogicGuest SingleClass = new LogicGuest();
    private CallbackGuestListener guestStateListener;
    public static String GUEST_OK = "OK";
    public static String GUEST_SHOUZHANG = "SHOUZHANG";
    public static String GUEST_YES = "YES";

    /**
     * 获取客人状态
     *
     * @param listener
     */
    public void setCallbackGuestListener(CallbackGuestListener listener) {
        this.guestStateListener = listener;
    }

    /**
     * The singleton is created during class initialisation, so this handler is bound to the looper
     * of the thread that first loads LogicGuest; empty results are not delivered.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String guestState = (String) msg.obj;
            if (guestStateListener != null && !guestState.isEmpty()) {
                guestStateListener.CallbackGuestState(guestState);
            }

        }
    };

    public static LogicGuest getInstance() {
        return SingleClass;
    }

    private LogicGuest() {
        mThreadPool = Executors.newCachedThreadPool();
    }


    public void initLib() {
        initGuest();
    }

    /**
     * Keeps the caller's array itself, so later changes to it are seen by the next pass.
     */
    public void setFrame(byte[] frame, int width, int height, float scalSize) {
        this.frame = frame;
        frameWidth = width;
        frameHeight = height;
        this.scalSize = scalSize;
    }

    /**
     * 开启获取客人状态线程
     */
    public void startGuest() {
        // Each call starts its own recognition chain, so calling it again while running runs two
        // chains, whose passes take turns.
        isGuestStart = true;
        start();
    }

    private void start() {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (LogicGuest.this) {
                    // currentThreadTimeMillis counts this thread's CPU time, so the logged figure
                    // leaves out time spent waiting.
                    long startTime = SystemClock.currentThreadTimeMillis();
                    // With no frame yet, the pass does nothing and resubmits immediately. After
                    // stopGuest or releaseGuest, it neither recognises nor resubmits.
                    if (isGuestStart && frame != null) {
                        // A zero width or height returns without resubmitting, which ends the
                        // chain until startGuest is called again.
                        if (frameWidth == 0 || frameHeight == 0) {
                            return;
                        }
                        try {
                            // Exceptions from the native call are swallowed and nothing is posted
                            // for that pass, but the chain continues.
                            String guestState = startProcess(frame, frameWidth, frameHeight, scalSize);
                            mhander.obtainMessage(0, guestState).sendToTarget();
                            long endTimeMillis = SystemClock.currentThreadTimeMillis();
                            Log.e(TAG, "run: " + (endTimeMillis - startTime));
                        } catch (Exception e) {
                        }
                    }

                    if (isGuestStart) {
                        //继续提交下一次识别
                        start();
                    }
                }
            }
        });
    }


    public void stopGuest() {
        // Clearing the flag lets the current pass finish; a pass already submitted then does
        // nothing, and no further one is submitted.
        isGuestStart = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    // Waits for a running pass, so the native side is not closed under it.
    public synchronized void releaseGuest() {
        stopGuest();
        closeGuest();
    }


    private native void initGuest();

    private native String startProcess(byte[] bitmap, int width, int height, float scordSize);

    private native List<Guest> startProcess2(byte[] bitmap, int width, int height);

    private native void closeGuest();

    public interface CallbackGuestListener {
        void CallbackGuestState(String state);
    }

    /**
     * An inner class, so each instance needs an enclosing LogicGuest; it holds an index and an x,
     * y, w, h box.
     */
    public class Guest {
        public Guest() {
        }

        private int index;
        private int x;
        private int y;
        private int w;
        private int h;

        public Guest(int index, int x, int y, int w, int h) {
            this.index = index;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;

        }

    }
}
