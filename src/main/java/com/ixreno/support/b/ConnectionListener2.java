/*
 * Callbacks for connection outcomes; failure carries an integer error code.
 */
package com.ixreno.support.b;

public interface ConnectionListener2 {

    void onConnected();
    void onDisconnected();
    void onConnectFailed(int mError);
}
