/*
 * Scan result holding address, rssi, name and raw scan record; compareTo sorts stronger rssi
 * first, e.g. -40 before -70.
 */
package com.ixreno.support.c;

import java.io.Serializable;

public class BleDevice2 implements Serializable, Comparable<BleDevice2> {
    public String address;
    public int rssi;
    public String name;
    public byte[] scanRecord;

    @Override
    public int compareTo(BleDevice2 another) {
        if (this.rssi > another.rssi) {
            return -1;
        }
        if (this.rssi < another.rssi) {
            return 1;
        }
        return 0;
    }

    public String getAddress() {
        return address;
    }

}
