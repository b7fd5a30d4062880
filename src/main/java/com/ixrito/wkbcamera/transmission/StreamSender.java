/*
 * Byte-level transport contract: setup opens the path to ip and port, send writes a byte range,
 * and ready reports whether sending can start.
 */
package com.ixrito.wkbcamera.transmission;

import java.net.SocketException;
import java.net.UnknownHostException;

public interface StreamSender {
    void setup(String ip, int port, boolean autoReconnection, ConnectionListener connectionListener) throws SocketException, UnknownHostException;
    void close();
    void interrupt();

    void send(byte[] data, int offset, int lenth);

    boolean ready();
}
