/*
 * Sends each byte range as one UDP datagram to the address resolved in setup. There is no
 * connection, no reconnection and no listener callback; the autoReconnection and listener
 * arguments are ignored. ready always returns true and interrupt does nothing, so callers can use
 * it as soon as setup returns. A failed send is only logged.
 */
package com.ixrito.wkbcamera.transmission;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UdpStreamSender implements StreamSender {

    private DatagramSocket mDatagramSocket = null;
    private InetAddress mInetAddress = null;
    private int mPort;

    @Override
    public void interrupt() {

    }

    @Override
    public void setup(String ip, int port, boolean autoReconnection, ConnectionListener connectionListener) throws SocketException, UnknownHostException {
        mDatagramSocket = new DatagramSocket();
        // The host name is resolved once, here. If that fails, setup throws UnknownHostException,
        // which VideoSender reports to its listener as a failed connection.
        mInetAddress = InetAddress.getByName(ip);
        mPort = port;
    }

    @Override
    public void close() {
        if (null != mDatagramSocket) {
            mDatagramSocket.disconnect();
            mDatagramSocket.close();
        }
    }

    @Override
    public void send(byte[] data, int offset, int lenth) {
        try {
            DatagramPacket mDatagramPacket = new DatagramPacket(data, offset, lenth, mInetAddress, mPort);
            mDatagramSocket.send(mDatagramPacket);
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    @Override
    public boolean ready() {
        return true;
    }
}
