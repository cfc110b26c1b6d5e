/*
 * Stand-in for the joyhonest UI library's JH_App: init keeps the application context and the four
 * media folders (photos, videos, SD photos, SD videos) the library saves into, and creates them.
 */
package com.joyhonest.jh_ui;

import android.content.Context;

import java.io.File;

public class JH_App {
    public static Context mContext;
    public static String sLocalPhoto;
    public static String sLocalVideo;
    public static String sRemotePhoto;
    public static String sRemoteVideo;

    public static void init(Context context, String localPhoto, String localVideo, String remotePhoto, String remoteVideo) {
        mContext = context;
        sLocalPhoto = localPhoto;
        sLocalVideo = localVideo;
        sRemotePhoto = remotePhoto;
        sRemoteVideo = remoteVideo;
        for (String path : new String[]{localPhoto, localVideo, remotePhoto, remoteVideo}) {
            new File(path).mkdirs();
        }
    }
}
