/*
 * Stand-in for the joyhonest UI library's JH_App: init creates the four media folders (photos,
 * videos, SD photos, SD videos) that the library saves into.
 */
package com.joyhonest.jh_ui;

import android.content.Context;

import java.io.File;

public class JH_App {

    public static void init(Context context, String localPhoto, String localVideo, String remotePhoto, String remoteVideo) {
        for (String path : new String[]{localPhoto, localVideo, remotePhoto, remoteVideo}) {
            new File(path).mkdirs();
        }
    }
}
