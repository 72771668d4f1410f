// Stands in for the old WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq), which no registry serves.
package com.tencent.mm.sdk.modelbase;

/**
 * A request the app sends to WeChat.
 */
public abstract class BaseReq {
    /** Set by the app so that it can match the response to this request. */
    public String transaction;

    /** The request type: 1 sign-in, 2 send message, 5 pay. */
    public abstract int getType();
}
