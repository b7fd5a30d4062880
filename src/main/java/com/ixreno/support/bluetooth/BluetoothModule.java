package com.ixreno.support.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixreno.support.FitConstant;
import com.ixreno.support.log.LogModule;
import com.selnolin.pentabletinterfacelibrary.IBleUsbDataReturnInterface;
import com.selnolin.pentabletinterfacelibrary.ILordaNorBleInterface;

import java.util.LinkedList;
import java.util.UUID;

/**
 * 手写板蓝牙连接模块: connects one writing tablet by its address over GATT, unlocks it and turns
 * its notifications into the IBleUsbDataReturnInterface callbacks.
 *
 * Tablet messages (notifications; 16-bit values little-endian, signed as the callbacks take them):
 *   02 A1|A0|C0 xL xH yL yH pL pH   pen: A1 tip down, A0 up (in range), C0 out of range
 *   02 F0 kL kH                     hard keys: one bit per key, 0x8000 first ... 0x0001 last
 *   04 66 wL wH hL hH pL pH         answer to the unlock command: maximum x, y and pressure
 * Writes, in order, once notifications are on: FitConstant.getSendData(fls) (unlock), then
 * FitConstant.Commit (start reporting); the tablet counts as connected when both are written.
 * Connection states go to onGetBleUsbConnectType: 0 connected, 1 connection failed,
 * 3 disconnected, 4 invalid address, 5 Bluetooth off.
 */
public class BluetoothModule {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static IBleUsbDataReturnInterface dataListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LinkedList<byte[]> pendingWrites = new LinkedList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private String address;
    private boolean ready;
    private long connectTimeout;

    private static class InstanceHolder {
        private static final BluetoothModule INSTANCE = new BluetoothModule();
    }

    public static BluetoothModule getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private BluetoothModule() {
    }

    /**
     * Sets the receiver of pen data, keys, tablet size and connection states.
     */
    public static void setInterfaceUsbBle(IBleUsbDataReturnInterface listener) {
        dataListener = listener;
    }

    /**
     * The app finds tablets with its own scan, so of this listener only the search time is kept:
     * a connection not ready within timeout ms is given up and reported as failed (1).
     */
    public void setLordaNorInterfaceUsbBle(ILordaNorBleInterface listener, long timeout) {
        connectTimeout = timeout;
    }

    public synchronized boolean isConnDevice(Context context, String mac) {
        return ready && mac != null && mac.equalsIgnoreCase(address);
    }

    /**
     * Connects the tablet at mac, closing any earlier connection first.
     */
    public synchronized void createBluetoothGattCustom(Context context, String mac) {
        closeGatt();
        if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            reportState(4);
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            reportState(5);
            return;
        }
        address = mac;
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        LogModule.i("connect " + mac);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = device.connectGatt(context.getApplicationContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(context.getApplicationContext(), false, gattCallback);
        }
        if (gatt == null) {
            reportState(1);
            return;
        }
        if (connectTimeout > 0) {
            mainHandler.postDelayed(timeoutTask, connectTimeout);
        }
    }

    /**
     * Drops the connection on request; no state is reported, so nothing reconnects by itself.
     */
    public synchronized void disConnectBle() {
        closeGatt();
    }

    private void closeGatt() {
        mainHandler.removeCallbacks(timeoutTask);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        writeCharacteristic = null;
        pendingWrites.clear();
        ready = false;
        address = null;
    }

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            synchronized (BluetoothModule.this) {
                if (ready || gatt == null) {
                    return;
                }
                LogModule.w("connect timeout " + address);
                closeGatt();
            }
            reportState(1);
        }
    };

    private static void reportState(int state) {
        if (dataListener != null) {
            dataListener.onGetBleUsbConnectType(state);
        }
    }

    /**
     * Turns on notifications and finds where commands are written; false if the tablet has no
     * such characteristics.
     */
    private boolean setupCharacteristics(BluetoothGatt g) {
        BluetoothGattCharacteristic notify = null;
        BluetoothGattCharacteristic write = null;
        for (BluetoothGattService service : g.getServices()) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                int props = c.getProperties();
                if (notify == null && (props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    notify = c;
                }
                if (write == null && (props & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    write = c;
                }
            }
        }
        if (notify == null || write == null) {
            return false;
        }
        writeCharacteristic = write;
        pendingWrites.clear();
        pendingWrites.add(hexToBytes(FitConstant.getSendData(FitConstant.fls)));
        pendingWrites.add(hexToBytes(FitConstant.Commit));
        g.setCharacteristicNotification(notify, true);
        BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG);
        if (config == null) {
            writeNext(g);
        } else {
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(config);
        }
        return true;
    }

    /**
     * Writes the next queued command; with none left the tablet is ready and reported connected.
     */
    private void writeNext(BluetoothGatt g) {
        byte[] command;
        BluetoothGattCharacteristic target;
        synchronized (this) {
            if (g != gatt) {
                return;
            }
            target = writeCharacteristic;
            command = pendingWrites.poll();
            if (command == null) {
                if (ready) {
                    return;
                }
                ready = true;
                mainHandler.removeCallbacks(timeoutTask);
            }
        }
        if (command == null) {
            reportState(0);
            return;
        }
        target.setValue(command);
        g.writeCharacteristic(target);
    }

    private void onTabletData(byte[] data) {
        IBleUsbDataReturnInterface listener = dataListener;
        if (listener == null || data == null || data.length < 4) {
            return;
        }
        if (data[0] == 0x02 && data[1] == (byte) 0xF0) {
            listener.onGetBleUsbHardKeyBroad(data[1], readShort(data, 2), (short) 0);
        } else if (data[0] == 0x02 && data.length >= 8) {
            listener.onGetBleUsbDataReturn(data[1], readShort(data, 2), readShort(data, 4), readShort(data, 6));
        } else if (data[0] == 0x04 && data[1] == 0x66 && data.length >= 8) {
            listener.onGetBleUsbScrrenMax(0, readShort(data, 2), readShort(data, 4), 0, readShort(data, 6));
        }
    }

    private static short readShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8));
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                g.discoverServices();
                return;
            }
            if (newState != BluetoothProfile.STATE_DISCONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            boolean wasReady;
            synchronized (BluetoothModule.this) {
                if (g != gatt) {
                    g.close();
                    return;
                }
                wasReady = ready;
                closeGatt();
            }
            LogModule.i("disconnected, status " + status);
            reportState(wasReady ? 3 : 1);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            boolean ok;
            synchronized (BluetoothModule.this) {
                if (g != gatt) {
                    return;
                }
                ok = status == BluetoothGatt.GATT_SUCCESS && setupCharacteristics(g);
                if (!ok) {
                    closeGatt();
                }
            }
            if (!ok) {
                reportState(1);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            writeNext(g);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            writeNext(g);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onTabletData(characteristic.getValue());
        }
    };
}
