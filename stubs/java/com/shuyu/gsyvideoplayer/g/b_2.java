// Stands in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack, which the app
// names by its shrunk name g.b_2), which no registry serves: a player callback whose methods do
// nothing until overridden.
package com.shuyu.gsyvideoplayer.g;

public class b_2 {

    public void onPrepared(String url, Object... objects) {
    }

    public void onAutoComplete(String url, Object... objects) {
    }

    public void onClickBlank(String url, Object... objects) {
    }

    public void onQuitSmallWidget(String url, Object... objects) {
    }
}
