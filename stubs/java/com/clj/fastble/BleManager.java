// Stand-in for FastBle's BleManager (com.clj.fastble, not on Maven Central): LE scanning through the
// platform BluetoothAdapter and connection state through BluetoothManager.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class BleManager {
    private static final long SCAN_TIMEOUT_MS = 10000;
    private static final BleManager INSTANCE = new BleManager();

    private Application context;
    private boolean log;
    private int reConnectCount;
    private int operateTimeout = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter.LeScanCallback leCallback;
    private BleScanCallback scanCallback;
    private final List<BleDevice> found = new ArrayList<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    /**
     * The count is only stored, and nothing here reconnects, whereas FastBle retries a failed
     * connection this many times.
     */
    public BleManager setReConnectCount(int count) {
        reConnectCount = count;
        return this;
    }

    /**
     * The value is only stored, whereas FastBle uses it as the timeout of each GATT operation.
     */
    public BleManager setOperateTimeout(int ms) {
        operateTimeout = ms;
        return this;
    }

    private BluetoothAdapter adapter() {
        if (context == null) return null;
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return bm == null ? null : bm.getAdapter();
    }

    public boolean isConnected(BleDevice device) {
        if (context == null || device == null) return false;
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return bm != null && bm.getConnectionState(device.getDevice(), BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
    }

    /** Scans for SCAN_TIMEOUT_MS, reporting each device, then the list of devices found. A scan that
     * cannot start reports onScanStarted(false) alone, as the library does. */
    public void scan(final BleScanCallback callback) {
        cancelScan();
        final BluetoothAdapter adapter = adapter();
        scanCallback = callback;
        found.clear();
        leCallback = (device, rssi, record) -> handler.post(() -> {
            BleDevice bleDevice = new BleDevice(device, rssi);
            callback.onLeScan(bleDevice);
            for (BleDevice d : found) {
                if (d.getMac().equals(bleDevice.getMac())) return;
            }
            found.add(bleDevice);
            callback.onScanning(bleDevice);
        });
        boolean started = adapter != null && adapter.isEnabled() && adapter.startLeScan(leCallback);
        if (log) Log.d("BleManager", "scan started: " + started);
        callback.onScanStarted(started);
        if (started) {
            handler.postDelayed(this::cancelScan, SCAN_TIMEOUT_MS);
        } else {
            leCallback = null;
            scanCallback = null;
        }
    }

    public void cancelScan() {
        handler.removeCallbacksAndMessages(null);
        BleScanCallback callback = scanCallback;
        if (leCallback != null) {
            BluetoothAdapter adapter = adapter();
            if (adapter != null) adapter.stopLeScan(leCallback);
        }
        leCallback = null;
        scanCallback = null;
        if (callback != null) callback.onScanFinished(new ArrayList<>(found));
    }
}
