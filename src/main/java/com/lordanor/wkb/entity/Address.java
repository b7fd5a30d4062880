package com.lordanor.wkb.entity;

/**
 * The address students connect to, shown as a QR code.
 */
public class Address {
    private String ip;
    private int port;

    public Address(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }
}
