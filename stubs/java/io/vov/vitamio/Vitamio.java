/*
 * Stand-in for Vitamio (io.vov.vitamio), a media player SDK whose native decoders are unpacked on
 * first use. Nothing here plays media and there is nothing to unpack, so the check passes.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean isInitialized(Context context) {
        return true;
    }
}
