/*
 * Notified when a device scan starts and stops, and when a device is found.
 */
package com.ixreno.support.callback;

import com.ixreno.support.c.BleDevice2;

/**
 * 设备扫描回调
 */
public interface ScanDeviceCallback {
    void onStartScan();
    void onStopScan();
    void onScanDevice(BleDevice2 device);
}
