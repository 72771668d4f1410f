// Stands in for the QQ SDK (com.tencent.tauth.IUiListener), which no registry serves.
package com.tencent.tauth;

/**
 * Gets the outcome of a QQ sign-in, share or user-info call.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
