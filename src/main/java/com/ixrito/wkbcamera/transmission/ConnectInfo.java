/*
 * Holds the target address, ports, transport choices, framing flag, reconnect flag and listener
 * that a Sender's setup reads.
 */
package com.ixrito.wkbcamera.transmission;

public class ConnectInfo {
    public int videoPort;
    public int audioPort;
    public String ip;
    public boolean videoByTcp;
    public boolean audioByTcp;
    public boolean markKeyFrame;
    public boolean autoReconnection;
    public ConnectionListener listener;

}
