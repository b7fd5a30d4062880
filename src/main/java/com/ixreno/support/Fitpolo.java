/*
 * Initialization step that passes a context to the BluetoothModule singleton so it can create its
 * Bluetooth adapter.
 */
package com.ixreno.support;

import android.content.Context;

import com.ixreno.support.bluetooth.BluetoothModule;

public class Fitpolo {
    public static void init(Context context) {
        BluetoothModule.getInstance().createBluetoothAdapter(context);
    }
}
