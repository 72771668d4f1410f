// Stands in for the Tencent live player SDK (com.tencent.rtmp.TXLivePlayer), which no registry
// serves. There is no stream decoder here: the player plays nothing and sends no events, but it
// keeps its state (view, config, listener, url, started, paused) as the real one would.
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    /** An FLV live stream over HTTP. */
    public static final int PLAY_TYPE_LIVE_FLV = 1;

    private TXCloudVideoView playerView;
    private TXLivePlayConfig config;
    private ITXLivePlayListener listener;
    private String playUrl;
    private int playType;
    private boolean playing;
    private boolean paused;

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /** Starts the stream; 0 means started, -1 an empty url. */
    public int startPlay(String url, int type) {
        if (url == null || url.length() == 0) {
            return -1;
        }
        playUrl = url;
        playType = type;
        playing = true;
        paused = false;
        return 0;
    }

    /** Stops the stream; clearLastFrame would blank the view, which never shows a frame here. */
    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        paused = false;
        return 0;
    }

    public void pause() {
        if (playing) {
            paused = true;
        }
    }

    public void resume() {
        paused = false;
    }
}
