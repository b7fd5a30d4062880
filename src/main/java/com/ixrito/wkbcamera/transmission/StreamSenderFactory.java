/*
 * Chooses the transport: a TCP sender when byTcp is true, otherwise a UDP one.
 */
package com.ixrito.wkbcamera.transmission;

public class StreamSenderFactory {

    public static StreamSender getStreamSender(boolean byTcp) {
        if (byTcp)
            return new TcpStreamSender();
        else return new UdpStreamSender();
    }
}
