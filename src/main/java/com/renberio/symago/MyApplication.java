/*
 * Sets up process-wide resources when the app starts: it creates the four media folders, runs
 * Vitamio's initialization check, configures Universal Image Loader and loads three sound effects
 * into a SoundPool. The sounds and the image display options live in static fields, so any class
 * can play a sound by key or reuse the options. A ScanSDcard and the SD photo and video info
 * objects are also held in static fields, shared across the app.
 */
package com.renberio.symago;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renberio.symasdcard.ScanSDcard;
import com.renberio.symasdcard.SdPhotoInfo;
import com.renberio.symasdcard.SdVideoInfo;

import io.vov.vitamio.Vitamio;

import java.io.File;
import java.util.HashMap;

public class MyApplication extends Application {

    /**
     * Read from FileManageSys when the Application object is constructed, before onCreate runs.
     */
    private String photopath = FileManageSys.get_snapshot_path();
    private String videopath = FileManageSys.get_record_path();
    private String sdvideopath= FileManageSys.get_sdrecord_path();
    private String sdphotopath=FileManageSys.get_sdsnapshot_path();

    /**
     * Static holders shared by all screens; they stay null until something assigns them.
     */
    public static ScanSDcard sdcard=null;
    public static SdPhotoInfo minfoPhoto=null;
    public static SdVideoInfo minfoVideo=null;


    /**
     * Display options for image thumbnails: empty_photo is shown for a missing URI or a failed
     * load, the image is stretched exactly to the view, RGB_565 is used and corners are rounded
     * with radius 10.
     */
    public static DisplayImageOptions defaultOptions;
    private static SoundPool mSoundPool;//负责声音
    private static HashMap<Integer,Integer> soundID = new HashMap<Integer,Integer>(); //存放声音文件

    @Override
    public void onCreate() {
        super.onCreate();
        // Folders are created first, before the image loader or anything else can write to them.
        CreatFilePath();
        Vitamio.isInitialized(this);//检查支持
        defaultOptions=new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();

        // Disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and 1000 files, with three
        // loading threads.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).discCacheSize(50 * 1024 * 1024).discCacheFileCount(1000).threadPoolSize(3)
                .build();
        ImageLoader.getInstance().init(config);
        initSound();
    }
    /**
     * On API 21 and up, the pool allows 4 streams with music-stream attributes; older versions use
     * the legacy constructor with 3 streams on the system stream.
     */
    public void initSound() {
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(4);
            //AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            //加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            mSoundPool = builder.build();
        } else {
            mSoundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 5);
        }
        // Keys 1 to 3 map to the ids SoundPool returns from load; loading is asynchronous, so a
        // sound played right after startup may not be ready yet.
        soundID.put(1, mSoundPool.load(this, R.raw.speaknumber1, 1));
        soundID.put(2, mSoundPool.load(this, R.raw.takephoto, 1));
        soundID.put(3, mSoundPool.load(this, R.raw.takevideo, 1));
    }
    /**
     * sound must be a key from 1 to 3, because any other key yields null, and unboxing it throws a
     * NullPointerException. loop is passed to SoundPool, where 0 plays once and -1 repeats until
     * stopped. Returns the stream id, or 0 when play fails.
     */
    public static int playSound(int sound, int loop) {
        return mSoundPool.play(soundID.get(sound), 1, 1, 0, loop, 1);
    }

    /**
     * create file directory
     */
    private void CreatFilePath(){
        // mkdirs also creates any missing parent folders; each folder is checked separately, so
        // one existing folder does not stop the others being made.
        File photofolder= new File(photopath);
        File videofolder=new File(videopath);
        File sdvideofolder=new File(sdvideopath);
        File sdphotofolder=new File(sdphotopath);
        if (!photofolder.exists()) // 判断文件夹是否存在，如果不存在就新建一个
        {
            if (photofolder.mkdirs()) {
            }
        }
        if (!videofolder.exists())
        {
            if (videofolder.mkdirs())
            {
            }
        }
        if (!sdvideofolder.exists()) // 判断文件夹是否存在，如果不存在就新建一个
            if (sdvideofolder.mkdirs()) ;
        if (!sdphotofolder.exists())
            if (sdphotofolder.mkdirs()) ;

    }

    /**
     * Static getter and instance setter work on the same static field, so a setter call on the
     * Application instance is seen everywhere.
     */
    public static ScanSDcard getScanSDcard() {
        return sdcard;
    }

    public void setScanSDcard(ScanSDcard sdcard) {
        MyApplication.sdcard = sdcard;
    }
}
