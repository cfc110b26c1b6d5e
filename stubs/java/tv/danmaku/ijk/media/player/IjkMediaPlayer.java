/*
 * Stand-in for IjkMediaPlayer (ijkplayer, native; no registry serves it): the IjkVideoView stand-in
 * needs no native library, so there is nothing to load or profile.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
