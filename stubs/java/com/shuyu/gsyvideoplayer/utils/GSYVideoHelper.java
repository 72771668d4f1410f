// Stands in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.utils.GSYVideoHelper), which no registry
// serves. It moves one player between the list item that plays (position and tag), a small window
// and full screen, and keeps that state; the player itself plays nothing.
package com.shuyu.gsyvideoplayer.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoHelper {
    private final StandardGSYVideoPlayer player;
    private GSYVideoHelperBuilder builder;
    private int playPosition = -1;
    private String playTag = "NULL";
    private ViewGroup playContainer;
    private boolean small;
    private Point smallSize;

    public GSYVideoHelper(Context context) {
        player = new StandardGSYVideoPlayer(context);
    }

    public void setGsyVideoOptionBuilder(GSYVideoHelperBuilder builder) {
        this.builder = builder;
    }

    /** setPlayPositionAndTag: the item that the next startPlay plays in. */
    public void setPlayPositionAndTag(int position, String tag) {
        playPosition = position;
        playTag = tag;
    }

    /**
     * addVideoPlayer: the item that plays gets the player and hides its play button; any other
     * item shows its cover image and play button.
     */
    public void addVideoPlayer(int position, View imgView, String tag, ViewGroup container, View playBtn) {
        container.removeAllViews();
        if (position == playPosition && tag.equals(playTag)) {
            detachPlayer();
            container.addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            playContainer = container;
            playBtn.setVisibility(View.INVISIBLE);
        } else {
            container.addView(imgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            playBtn.setVisibility(View.VISIBLE);
        }
    }

    /** startPlay: plays the builder's url in the current item. */
    public void startPlay() {
        if (small) {
            smallVideoToNormal();
        }
        player.release();
        player.setUp(builder != null ? builder.url : null);
        if (playContainer != null && player.getParent() != playContainer) {
            detachPlayer();
            playContainer.addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        player.startPlayLogic();
    }

    /** releaseVideoPlayer: stops the player, takes it out of its item and forgets the item. */
    public void releaseVideoPlayer() {
        player.release();
        detachPlayer();
        playContainer = null;
        playPosition = -1;
        playTag = "NULL";
        small = false;
    }

    public boolean isSmall() {
        return small;
    }

    public boolean isFull() {
        return player.isFull();
    }

    /** showSmallVideo: the player goes to a small window of the given size. */
    public void showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        smallSize = size;
        small = true;
    }

    /** smallVideoToNormal: the player comes back from the small window to its item. */
    public void smallVideoToNormal() {
        small = false;
    }

    /** backFromFull: leaves full screen; false when the player was not full screen. */
    public boolean backFromFull() {
        return player.backFromWindowFull();
    }

    public StandardGSYVideoPlayer getGsyVideoPlayer() {
        return player;
    }

    private void detachPlayer() {
        ViewGroup parent = (ViewGroup) player.getParent();
        if (parent != null) {
            parent.removeView(player);
        }
    }

    /**
     * GSYVideoHelperBuilder: the options of the next video. The app sets seven option flags
     * under their shrunk names (x, j, b, r, n, h, f), whose real names its use does not show; they
     * shape how a real player shows the video, which plays nothing here, so they are not kept.
     */
    public static class GSYVideoHelperBuilder {
        String url;
        com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack callBack;

        public GSYVideoHelperBuilder x(boolean flag) {
            return this;
        }

        public GSYVideoHelperBuilder j(boolean flag) {
            return this;
        }

        public GSYVideoHelperBuilder b(boolean flag) {
            return this;
        }

        public GSYVideoHelperBuilder r(boolean flag) {
            return this;
        }

        public GSYVideoHelperBuilder n(boolean flag) {
            return this;
        }

        public GSYVideoHelperBuilder h(boolean flag) {
            return this;
        }

        public GSYVideoHelperBuilder f(boolean flag) {
            return this;
        }

        public GSYVideoHelperBuilder setVideoAllCallBack(com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public GSYVideoHelperBuilder setUrl(String url) {
            this.url = url;
            return this;
        }
    }
}
