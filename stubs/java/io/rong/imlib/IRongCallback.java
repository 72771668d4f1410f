// Stands in for the Rong IM SDK (io.rong.imlib.IRongCallback), which no registry serves.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    /**
     * onAttached gets the message once it is stored, then onSuccess or onError tells how the
     * sending went.
     */
    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
