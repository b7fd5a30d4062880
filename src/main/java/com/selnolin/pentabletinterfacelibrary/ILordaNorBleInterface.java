/*
 * Declares callbacks for a scanned Bluetooth device with RSSI and scan record, a storage string,
 * and a flash flag.
 */
package com.selnolin.pentabletinterfacelibrary;

import android.bluetooth.BluetoothDevice;

public interface ILordaNorBleInterface {
    void onGetBleDevice(BluetoothDevice device, int rssi, byte[] scanRecord);
    void onGetBleStorage(String size);
    void onGetBleFlashFlag(boolean isFlash);
}
