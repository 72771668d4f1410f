// Stands in for the old WeChat SDK (com.tencent.mm.sdk.modelbase.BaseResp), which no registry serves.
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a request: errCode 0 is success, -2 cancelled by the user, -4 denied.
 */
public abstract class BaseResp {
    public int errCode;
    public String errStr;

    /** The type of the request that this answers (1 sign-in, 2 send message, 5 pay). */
    public abstract int getType();
}
