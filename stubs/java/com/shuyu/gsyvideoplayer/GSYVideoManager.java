// Stands in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.GSYVideoManager), which no registry
// serves. It keeps the player that is playing, so that releaseAllVideos can stop it.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public final class GSYVideoManager {
    private static StandardGSYVideoPlayer listener;

    private GSYVideoManager() {
    }

    /** Called by a player when it starts; it is then the one that releaseAllVideos stops. */
    public static void setListener(StandardGSYVideoPlayer player) {
        if (listener != null && listener != player) {
            listener.release();
        }
        listener = player;
    }

    /** releaseAllVideos: stops the playing player. */
    public static void releaseAllVideos() {
        if (listener != null) {
            listener.release();
            listener = null;
        }
    }
}
