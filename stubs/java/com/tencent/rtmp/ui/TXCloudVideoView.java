// Stands in for the Tencent live player SDK (com.tencent.rtmp.ui.TXCloudVideoView), which no
// registry serves: the view a TXLivePlayer draws into. Nothing is decoded here, so it stays an
// empty frame.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Frees the render surface; an empty frame holds none. */
    public void onDestroy() {
    }
}
