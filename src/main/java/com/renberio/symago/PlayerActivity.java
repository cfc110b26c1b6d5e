/*
 * Plays a local video file, named by the "video path" intent extra, on a SurfaceView, with a seek
 * bar, play/pause button and elapsed and total time labels. The MediaPlayer is created and started
 * in surfaceCreated and released in surfaceDestroyed, so every other use checks mPlayer for null.
 * A Timer polls the position every 100 ms, moves the seek bar and hands the time text to mHandler,
 * while isChanging pauses this polling during a drag or while the activity is paused. A tap
 * toggles the top and bottom overlays with animations, and shown overlays hide themselves after 3
 * s through hideRunnable.
 */
package com.renberio.symago;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends Activity {
    private RelativeLayout mReviewvideoTopLayout;
    private TextView mReviewtotalTime;
    private SeekBar mReviewseekbar;
    private TextView mReviewplayTime;
    private ImageView mReviewplayBtn;
    private TextView mReviewvideonames;
    private ImageView mReviewvideobackBtn;
    private RelativeLayout mReviewvideoBottomLayout;
    private FrameLayout videolayout;
    private SurfaceView surfaceView;
    private MediaPlayer mPlayer;
    private boolean isexsited = false;

    private Timer mTimer;
    private TimerTask mTimerTask;
    private int progress = 0;
    /**
     * While true the polling task skips updates; it is set during a seek-bar drag and between
     * onPause and onResume.
     */
    private boolean isChanging = false;
    private int currentProgress = -1;
    /**
     * Play-button state; starts true because playback begins as soon as the surface exists.
     */
    private boolean isplay = true;
    private boolean isHide = false;
    private String currentTime;
    /**
     * Zero until a file is prepared, which keeps the polling task from dividing by it.
     */
    private double toatletime;
    /**
     * Last value reported by the seek bar; onStopTrackingTouch turns it into the seek target.
     */
    private int newCurrentProgress;

    /**
     * Message 2 copies currentTime, written by the timer thread, into the play-time label on the
     * main thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    mReviewplayTime.setText(currentTime);
                    break;
            }
        }

    };

    /**
     * Posted 3 s after the overlays are shown; calling showOrHide then hides them because they are
     * still visible.
     */
    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            showOrHide();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**隐藏标题栏和状态栏*/
       requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);

        initView();
        mReviewseekbar.setOnSeekBarChangeListener(new MySeekbar());

        surfaceView = (SurfaceView) findViewById(R.id.sur);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                //获取路径
                String path = getIntent().getStringExtra("video path");
                // If the file is missing, only a toast is shown and mPlayer stays null, so
                // polling, buttons and seeking do nothing.
                File file = new File(path);
                //判断路径是否存在
                if (!file.exists()) {
                    //路径不存在，给出一个弹窗提示
                    android.widget.Toast toast = android.widget.Toast.makeText
                            (
                                    PlayerActivity.this,
                                    "path invalide !",
                                    Toast.LENGTH_SHORT
                            );
                    toast.show();

                } else {
                    isexsited = true;
                    mPlayer = new MediaPlayer();
                    try {
                        mPlayer.setDataSource(path);
                        mPlayer.setDisplay(surfaceHolder);
                        // Prepared synchronously so getDuration and start below see a ready
                        // player.
                        mPlayer.prepare();
                    } catch (Exception e) {
                        // An unreadable file leaves no player behind.
                        e.printStackTrace();
                        mPlayer.release();
                        mPlayer = null;
                        return;
                    }
                    // Duration in seconds; progress is shown as a percentage of it.
                    toatletime = mPlayer.getDuration() / 1000.0;
                    mPlayer.start();
                    // A 125,000 ms file gives 125.0 s, shown as "02:05".
                    mReviewtotalTime.setText(getTotalDuration((int) toatletime));
                    startTimer();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // The player draws on this surface, so it goes with it.
                stopTimer();
                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming lets position polling update the seek bar again.
        isChanging = false;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while in the background, without pausing the player.
        isChanging = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        // Drops pending label updates and any scheduled hideRunnable so none run after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        mReviewvideobackBtn = (ImageView) findViewById(R.id.reviewvideoback_btn);
        mReviewvideonames = (TextView) findViewById(R.id.reviewvideonames);
        mReviewplayBtn = (ImageView) findViewById(R.id.reviewplay_btn);
        mReviewplayTime = (TextView) findViewById(R.id.reviewplay_time);
        mReviewtotalTime = (TextView) findViewById(R.id.reviewtotal_time);
        mReviewseekbar = (SeekBar) findViewById(R.id.reviewseekbar);
        mReviewvideoBottomLayout = (RelativeLayout) findViewById(R.id.reviewvideo_bottom_layout);
        mReviewvideoTopLayout = (RelativeLayout) findViewById(R.id.reviewvideo_top_layout);
        videolayout = (FrameLayout) findViewById(R.id.activity_player);
        // Returning true consumes the touch; the overlays toggle on finger-up only.
        videolayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        showOrHide();
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    public void startTimer() {
        // Cancelling first keeps at most one polling timer alive.
        stopTimer();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // mPlayer is read once, so the null check and the calls below use the same
                // reference even if surfaceDestroyed clears the field.
                MediaPlayer player = mPlayer;
                if (isChanging || player == null || toatletime <= 0) {
                    return;
                }
                int position = player.getCurrentPosition();
                // Percent played: for 30,000 ms of a 120 s file, 30,000 / 10 = 3,000 and 3,000 /
                // 120.0 = 25, with label "00:30".
                progress = (int) (position / 10 / toatletime);
                currentTime = getTotalDuration(position / 1000);
                mReviewseekbar.setProgress(progress);
                mHandler.sendEmptyMessage(2);
            }
        };
        // First run is immediate, then every 100 ms.
        mTimer.schedule(mTimerTask, 0, 100);
    }

    /**
     * Both are nulled so repeated calls, as from surfaceDestroyed and onDestroy, do nothing.
     */
    private void stopTimer() {
        if (mTimer != null && mTimerTask != null) {
            mTimer.cancel();
            mTimerTask.cancel();
            mTimer = null;
            mTimerTask = null;
        }
    }

    /**
     * Formats seconds as mm:ss: under 60 as "00:ss", 60 to 599 as "0m:ss", 600 to 3599 as "mm:ss";
     * 75 gives "01:15", while negatives and 3600 or more give "00:00".
     */
    public String getTotalDuration(int seconds) {
        if (seconds < 60) {
            if (seconds < 10 && seconds >= 0) {
                return "00:0" + seconds;
            } else if (seconds >= 10) {
                return "00:" + seconds;
            }
        } else if (seconds >= 60 && seconds < 600) {
            int minute = seconds / 60;
            if (seconds - minute * 60 < 10) {
                return "0" + minute + ":0" + (seconds - minute * 60);
            } else if (seconds - minute * 60 >= 10) {
                return "0" + minute + ":" + (seconds - minute * 60);
            }
        } else if (seconds >= 600 && seconds < 3600) {

            int minute = seconds / 60;
            if (seconds - minute * 60 < 10) {
                // 0 + minute is integer addition before concatenation, so 605 seconds gives minute
                // 10 and "10:05".
                return 0 + minute + ":0" + (seconds - minute * 60);
            } else if (seconds - minute * 60 >= 10) {
                return 0 + minute + ":" + (seconds - minute * 60);
            }
        }
        return "00:00";
    }

    /**
     * Play/pause flips isplay and the icon even when no player exists.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reviewvideoback_btn:
                finish();
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                break;
            case R.id.reviewplay_btn:
                if (isplay) {
                    isplay = false;
                    if (mPlayer != null) mPlayer.pause();
                    mReviewplayBtn.setImageResource(R.drawable.video_btn_down);
                } else {
                    isplay = true;
                    if (mPlayer != null) mPlayer.start();
                    mReviewplayBtn.setImageResource(R.drawable.video_btn_on);
                }
                break;
        }

    }

    /**
     * If the top overlay is visible, both overlays play leave animations and become GONE when they
     * end; otherwise both become visible, play entry animations and get an auto-hide after 3000
     * ms.
     */
    private void showOrHide() {
        if (mReviewvideoTopLayout.getVisibility() == View.VISIBLE) {
            // Stops any running animation so the new one starts from a clean state.
            mReviewvideoTopLayout.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim
                    .option_leave_from_top);
            animation.setAnimationListener(new AnimationImp() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    mReviewvideoTopLayout.setVisibility(View.GONE);
                }
            });
            mReviewvideoTopLayout.startAnimation(animation);

            mReviewvideoBottomLayout.clearAnimation();
            Animation animation1 = AnimationUtils.loadAnimation(this, R.anim
                    .option_leave_from_bottom);
            animation1.setAnimationListener(new AnimationImp() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    mReviewvideoBottomLayout.setVisibility(View.GONE);
                }
            });
            mReviewvideoBottomLayout.startAnimation(animation1);
            // A manual hide cancels the pending auto-hide so it cannot reopen the overlays later.
            mHandler.removeCallbacks(hideRunnable);
        } else {
            mReviewvideoTopLayout.setVisibility(View.VISIBLE);
            mReviewvideoTopLayout.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim
                    .option_entry_from_top);
            mReviewvideoTopLayout.startAnimation(animation);
            mReviewvideoBottomLayout.setVisibility(View.VISIBLE);
            mReviewvideoBottomLayout.clearAnimation();
            Animation animation1 = AnimationUtils.loadAnimation(this, R.anim
                    .option_entry_from_bottom);
            mReviewvideoBottomLayout.startAnimation(animation1);
            // Removing before posting keeps only one auto-hide pending.
            mHandler.removeCallbacks(hideRunnable);
            mHandler.postDelayed(hideRunnable, 3000);
        }
    }

    /**
     * Empty listener, so the anonymous subclasses above override only onAnimationEnd.
     */
    private class AnimationImp implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    class MySeekbar implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            Log.e(ImageLoader.TAG, "---------->onprogresschange :" + i);
            newCurrentProgress = i;
            // The fromUser flag is not checked, so progress set by the polling timer also lands
            // here: at 118.8 s of a 120 s file progress reaches 99 and the player closes.
            if (newCurrentProgress >= 99) {
                finish();
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Dragging keeps the overlays shown and stops polling from moving the bar under the
            // finger.
            mHandler.removeCallbacks(hideRunnable);
            Log.e(ImageLoader.TAG, "---------->onprogressStart :");
            isChanging = true;
            Log.e(ImageLoader.TAG, "拖动开始进度：" + currentProgress);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mHandler.postDelayed(hideRunnable, 3000);
            Log.e(ImageLoader.TAG, "---------->onprogressEnd :");
            Log.e(ImageLoader.TAG, "拖动结束进度：" + newCurrentProgress);
            // Maps the percentage back to time: 50 on a 120 s file gives 60 s and seekTo(60000),
            // after which polling resumes.
            double seektime = toatletime * ((double) newCurrentProgress / 100);
            Log.e(ImageLoader.TAG, "seek to ;" + seektime);
            if (mPlayer != null) mPlayer.seekTo((int) (seektime * 1000));
            isChanging = false;
        }
    }
}
