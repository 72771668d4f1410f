// Stands in for the Tencent live player SDK (com.tencent.rtmp.TXLiveConstants), which no registry
// serves.
package com.tencent.rtmp;

public final class TXLiveConstants {
    /** Bundle key of an event's message text. */
    public static final String EVT_MSG = "EVT_MSG";
    /** The stream was lost and reconnecting failed. */
    public static final int PLAY_ERR_NET_DISCONNECT = -2301;

    private TXLiveConstants() {
    }
}
