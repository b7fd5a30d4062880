/*
 * Receives GATT events: connection success, failure and loss, service discovery, characteristic
 * responses, and RSSI reads with their status.
 */
package com.ixreno.support.callback;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * gatt回调
 */
public interface GattCallback {

    void onConnSuccess();

    void onConnFailure();

    void onDisConn();

    void onServicesDiscovered();

    void onResponse(BluetoothGattCharacteristic characteristic);

    void onReadRssi(int rssi, int status);
}
