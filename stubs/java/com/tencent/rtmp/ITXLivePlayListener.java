// Stands in for the Tencent live player SDK (com.tencent.rtmp.ITXLivePlayListener), which no
// registry serves.
package com.tencent.rtmp;

import android.os.Bundle;

/**
 * Hears the player's events (codes in TXLiveConstants) and its network status.
 */
public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
