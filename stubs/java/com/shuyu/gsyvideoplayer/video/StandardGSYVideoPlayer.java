// Stands in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer), which no
// registry serves. There is no decoder here: the player is an empty view that plays nothing, but
// keeps its state (url, playing, paused, full screen).
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

public class StandardGSYVideoPlayer extends FrameLayout {
    private String url;
    private boolean playing;
    private boolean paused;
    private boolean full;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUp(String url) {
        this.url = url;
    }

    /** Starts the video set by setUp; it becomes the one that releaseAllVideos stops. */
    public void startPlayLogic() {
        playing = url != null && url.length() > 0;
        paused = false;
        if (playing) {
            GSYVideoManager.setListener(this);
        }
    }

    /** Stops the video and leaves full screen. */
    public void release() {
        playing = false;
        paused = false;
        full = false;
    }

    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        full = true;
        return this;
    }

    public void onVideoPause() {
        if (playing) {
            paused = true;
        }
    }

    public void onVideoResume() {
        paused = false;
    }

    public boolean isFull() {
        return full;
    }

    /** backFromWindowFull: leaves full screen; false when it was not full screen. */
    public boolean backFromWindowFull() {
        if (!full) {
            return false;
        }
        full = false;
        return true;
    }
}
