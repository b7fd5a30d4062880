/*
 * Callbacks for GATT events: state and status changes, services ready, characteristic changes,
 * write and read completion, and disconnection.
 */
package com.ixreno.support.b;

import android.bluetooth.BluetoothGattCharacteristic;

public interface GattCallback {
    public void onStateChanged(int state,int status);
    public void onServicesReady();
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);
    public void onWriteComplete();
    public void onReadComplete();
    public void onDisconnect();

}
