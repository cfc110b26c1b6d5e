package tv.danmaku.ijk.media.widget;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for IjkMpOptions (ijkplayer fork's player options; no registry serves it): keeps the
 * options set; the IjkVideoView stand-in plays nothing that reads them.
 */
public class IjkMpOptions {
    public final Map<String, Object> playerOptions = new HashMap<>();

    public static IjkMpOptions defaultOptions() {
        return new IjkMpOptions();
    }

    public void setPlayerOption(String name, long value) {
        playerOptions.put(name, value);
    }

    public void setPlayerOption(String name, String value) {
        playerOptions.put(name, value);
    }
}
