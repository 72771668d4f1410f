// Stands in for the Tencent live player SDK (com.tencent.rtmp.TXLivePlayConfig), which no registry
// serves.
package com.tencent.rtmp;

/**
 * Player cache settings: with auto adjust on, the cache time moves between the min and the max
 * (seconds).
 */
public class TXLivePlayConfig {
    private boolean autoAdjustCacheTime = true;
    private float minAutoAdjustCacheTime = 1;
    private float maxAutoAdjustCacheTime = 5;

    public void setAutoAdjustCacheTime(boolean autoAdjust) {
        autoAdjustCacheTime = autoAdjust;
    }

    public void setMinAutoAdjustCacheTime(float seconds) {
        minAutoAdjustCacheTime = seconds;
    }

    public void setMaxAutoAdjustCacheTime(float seconds) {
        maxAutoAdjustCacheTime = seconds;
    }
}
