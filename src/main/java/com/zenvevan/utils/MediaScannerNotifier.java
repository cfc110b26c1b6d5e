package com.zenvevan.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the media scanner about one new file, so that it shows up in the phone's gallery.
 */
public class MediaScannerNotifier {

    public MediaScannerNotifier(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
