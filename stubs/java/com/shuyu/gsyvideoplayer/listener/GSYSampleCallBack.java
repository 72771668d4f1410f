// Stands in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack), which no
// registry serves: a player callback whose methods do nothing until overridden.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {

    public void onPrepared(String url, Object... objects) {
    }

    public void onAutoComplete(String url, Object... objects) {
    }

    public void onClickBlank(String url, Object... objects) {
    }

    public void onQuitSmallWidget(String url, Object... objects) {
    }
}
