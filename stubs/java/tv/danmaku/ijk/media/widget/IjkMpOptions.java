/*
 * Stand-in for IjkMpOptions (the RTSP player's options; no registry serves it): the IjkVideoView
 * stand-in plays nothing that reads them, so setting an option keeps nothing.
 */
package tv.danmaku.ijk.media.widget;

public class IjkMpOptions {

    public static IjkMpOptions defaultOptions() {
        return new IjkMpOptions();
    }

    public void setPlayerOption(String name, long value) {
    }

    public void setPlayerOption(String name, String value) {
    }
}
