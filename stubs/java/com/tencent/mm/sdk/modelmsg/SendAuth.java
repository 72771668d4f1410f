// Stands in for the old WeChat SDK (com.tencent.mm.sdk.modelmsg.SendAuth), which no registry serves.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat sign-in: the request asks for a scope, the response carries the auth code.
 */
public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Resp extends BaseResp {
        /** The auth code that the app trades for an access token. */
        public String code;

        @Override
        public int getType() {
            return 1;
        }
    }
}
