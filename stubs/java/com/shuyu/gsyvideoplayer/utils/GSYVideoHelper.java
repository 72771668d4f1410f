// Stands in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.utils.GSYVideoHelper), which no registry
// serves. It moves one player between the list item that plays (position and tag), a small window
// and full screen, and keeps that state; the player itself plays nothing. The app calls the
// members by their shrunk names, which are kept: a(position, tag) is setPlayPositionAndTag,
// a(position, imgView, tag, container, playBtn) is addVideoPlayer, k() is startPlay, i() is
// releaseVideoPlayer, h() is isSmall, g() is isFull, a(size, actionBar, statusBar) is
// showSmallVideo, j() is smallVideoToNormal, a() is backFromFull, d() is getGsyVideoPlayer and
// a(builder) is setGsyVideoOptionBuilder; GSYVideoHelper.g is GSYVideoHelperBuilder.
package com.shuyu.gsyvideoplayer.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoHelper {
    private final StandardGSYVideoPlayer player;
    private g builder;
    private int playPosition = -1;
    private String playTag = "NULL";
    private ViewGroup playContainer;
    private boolean small;
    private Point smallSize;

    public GSYVideoHelper(Context context) {
        player = new StandardGSYVideoPlayer(context);
    }

    /** setGsyVideoOptionBuilder. */
    public void a(g builder) {
        this.builder = builder;
    }

    /** setPlayPositionAndTag: the item that the next startPlay plays in. */
    public void a(int position, String tag) {
        playPosition = position;
        playTag = tag;
    }

    /**
     * addVideoPlayer: the item that plays gets the player and hides its play button; any other
     * item shows its cover image and play button.
     */
    public void a(int position, View imgView, String tag, ViewGroup container, View playBtn) {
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
    public void k() {
        if (small) {
            j();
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
    public void i() {
        player.release();
        detachPlayer();
        playContainer = null;
        playPosition = -1;
        playTag = "NULL";
        small = false;
    }

    /** isSmall. */
    public boolean h() {
        return small;
    }

    /** isFull. */
    public boolean g() {
        return player.isFull();
    }

    /** showSmallVideo: the player goes to a small window of the given size. */
    public void a(Point size, boolean actionBar, boolean statusBar) {
        smallSize = size;
        small = true;
    }

    /** smallVideoToNormal: the player comes back from the small window to its item. */
    public void j() {
        small = false;
    }

    /** backFromFull: leaves full screen; false when the player was not full screen. */
    public boolean a() {
        return player.backFromWindowFull();
    }

    /** getGsyVideoPlayer. */
    public StandardGSYVideoPlayer d() {
        return player;
    }

    private void detachPlayer() {
        ViewGroup parent = (ViewGroup) player.getParent();
        if (parent != null) {
            parent.removeView(player);
        }
    }

    /**
     * GSYVideoHelperBuilder: the options of the next video. The app sets seven option flags by
     * their shrunk names (x, j, b, r, n, h, f); they shape how a real player shows the video,
     * which plays nothing here, so they are not kept.
     */
    public static class g {
        String url;
        com.shuyu.gsyvideoplayer.g.b_2 callBack;

        public g x(boolean flag) {
            return this;
        }

        public g j(boolean flag) {
            return this;
        }

        public g b(boolean flag) {
            return this;
        }

        public g r(boolean flag) {
            return this;
        }

        public g n(boolean flag) {
            return this;
        }

        public g h(boolean flag) {
            return this;
        }

        public g f(boolean flag) {
            return this;
        }

        /** setVideoAllCallBack. */
        public g a(com.shuyu.gsyvideoplayer.g.b_2 callBack) {
            this.callBack = callBack;
            return this;
        }

        /** setUrl. */
        public g c(String url) {
            this.url = url;
            return this;
        }
    }
}
