/*
 * Callback for connection outcomes: success, disconnect, or failure with an integer error code.
 */
package com.ixreno.support.callback;

/**
 * 连接状态回调
 */
public interface ConnStateCallback {
    void onConnSuccess();
    void onDisconnect();
    void onConnFailure(int errorCode);
}
