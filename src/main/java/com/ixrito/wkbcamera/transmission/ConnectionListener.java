/*
 * Callbacks for changes in connection state and for integer commands read back from the peer.
 */
package com.ixrito.wkbcamera.transmission;

public interface ConnectionListener {
    void onConnected(boolean connected);

    void command(int command);
}
