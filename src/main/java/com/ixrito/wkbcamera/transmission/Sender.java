/*
 * Frame-level sending contract: set up from a ConnectInfo, send payload-tagged data, check
 * readiness, interrupt or close.
 */
package com.ixrito.wkbcamera.transmission;

public interface Sender {

    void setup(ConnectInfo connectInfo);

    void send(byte[] data, int offset, int size, short payload, boolean isKeyFrame);
    void interrupt();
    boolean ready();

    void close();
}
