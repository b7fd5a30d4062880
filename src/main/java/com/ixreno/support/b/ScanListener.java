/*
 * Scan callbacks: scan started, each found BleDevice2 reported, then scan finished.
 */
package com.ixreno.support.b;

import com.ixreno.support.c.BleDevice2;

public interface ScanListener {
    void onDeviceFound(BleDevice2 device);
    void onScanFinished();
    void onScanStarted();
}
