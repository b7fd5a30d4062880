/*
 * A screen that scans for Bluetooth LE writing boards and sends the user's choice back to the
 * caller. initView sizes the window, configures BleManager and the scan-animation handler, and
 * shows the saved board if it is connected. It then calls requestBlePermissions. Scanning starts
 * only after Bluetooth is on, fine location is granted and, from Android M on, the GPS provider is
 * enabled. The permission callback and the return from location settings both re-enter this check.
 * Picking a device, the close button, the back key and the location-dialog cancel all finish
 * through setResultAndFinish, whose extras BoardManager.onActivityResult reads.
 */
package com.lordanor.wkb.digitaltablet;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.ixreno.support.bluetooth.BluetoothModule;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.digitaltablet.ble.DeviceListAdapter;
import com.lordanor.wkb.digitaltablet.model.KeyValuePair;
import com.lordanor.wkb.ui6.edit.ScreenUtil2;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.TitleBar;

import app.dialog.AnimationLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WritingBoardList extends BaseActivity {

    @Bind(R.id.scan_notice)
    TextView mScanNotice;
    @Bind(R.id.scan_reload)
    TextView mScanReload;
    private DeviceListAdapter mDeviceAdapter;
    private KeyValuePair mConnectedDevice;

    private Handler mScanHandler;
    /**
     * Dot suffixes that the scan handler cycles through behind the "scanning" text.
     */
    private String[] mScanDots = new String[]{"", ".", "..", "...", "....", "....."};
    /**
     * Advanced once per timer tick; the suffix index is the tick modulo 6.
     */
    private int mScanTick = 0;
    /**
     * A new timer is created for each scan that starts successfully. It fires every 300 ms and is
     * cancelled when the scan finishes.
     */
    private Timer mScanTimer;
    private AnimationSet modal_In;

    /**
     * Acts only for ACCESS_FINE_LOCATION and returns for any other permission string. On API 23
     * and later with GPS off, it asks the user to turn location on. Otherwise it starts scanning
     * right away.
     */
    private void checkLocationPermission(String permisson) {
        boolean permissionGranted = false;
        switch (permisson) {
            case "android.permission.ACCESS_FINE_LOCATION":
                permissionGranted = true;
                break;
        }

        if (!permissionGranted)
            return;

        //the case the request permission granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isGpsEnabled()) {
            //location is off: ask the user to turn it on
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.tip))
                    .setMessage(getString(R.string.no_location_function_tips))
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResultAndFinish(false, null, null);
                        }
                    }).setPositiveButton(getString(R.string.to_set), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 1 is handled in onActivityResult, which scans only if GPS is on
                    // when the user comes back.
                    startActivityForResult(intent, 1);
                }
            }).setCancelable(false)
                    .show();
        } else {
            //is gps enabled to scan
            startScan();
        }
    }

    /**
     * Returns the name and MAC as a connect request. The caller makes the connection after this
     * screen finishes.
     */
    private void onDeviceSelected(BleDevice bleDevice) {
        String name = bleDevice.getName();
        String mac = bleDevice.getMac();
        setResultAndFinish(true, name, mac);
    }

    /**
     * The result code is RESULT_OK even when no device was chosen, so callers must check the
     * boolean "result". Name and MAC are only added when it is true.
     */
    private void setResultAndFinish(boolean connect, String name, String mac) {
        //result if connect by manual
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", connect);
        if (connect) {
            resultIntent.putExtra("name", name);
            resultIntent.putExtra("mac", mac);
        }
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private boolean isGpsEnabled() {
        LocationManager locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        // A missing LocationManager counts as disabled.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * With Bluetooth off, this shows a toast and stops without scanning. A permission already
     * granted continues straight to the location check. Missing ones are requested with code 2 and
     * answered in onRequestPermissionsResult.
     */
    private void requestBlePermissions() {

        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            BaseApplication.showToastShort(BaseApplication.context().getString(R.string.connect_board_bluetooth_disable_tips));
            return;
        }

        String[] perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> requests = new ArrayList<>();
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED) {
                checkLocationPermission(perm);
            } else {
                requests.add(perm);
            }
        }
        if (!requests.isEmpty()) {
            ActivityCompat.requestPermissions(this, requests.toArray(new String[requests.size()]), 2);
        }
    }


    /**
     * Fills the panel from mConnectedDevice and shows it. The disconnect link clears the field,
     * drops the BLE link through BluetoothModule and hides the panel. The device info saved in
     * BaseApplication is left as is.
     */
    private void showConnectedDevice() {
        TextView deviceName = ((TextView) findViewById(R.id.connected_device_name));
        deviceName.setText(mConnectedDevice.getKey());
        TextView deviceMac = ((TextView) findViewById(R.id.connected_device_mac));
        deviceMac.setText(mConnectedDevice.getValue());

        final LinearLayout info = (LinearLayout) findViewById(R.id.connected_device_info);
        info.setVisibility(View.VISIBLE);
        TextView tvDisconnect = (TextView) findViewById(R.id.device_disconnect);
        tvDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConnectedDevice = null;
                BluetoothModule.getInstance().disConnectBle();
                info.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each call starts a new BleManager scan. A successful start hides reload, empties the list
     * and starts the dot animation. Every device found is added to the list. When the scan
     * finishes, the title is set to the device list, the timer stops and reload is shown again.
     */
    private void startScan() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                // A scan that failed to start gets no finish callback, so the reload button
                // stays for a rescan.
                if (!success) {
                    mScanReload.setVisibility(View.VISIBLE);
                    return;
                }
                mScanReload.setVisibility(View.GONE);
                mDeviceAdapter.clearDevices();
                mDeviceAdapter.notifyDataSetChanged();

                // TimerTask runs on the Timer's own thread. It only sends message 1 to
                // mScanHandler, which updates the text.
                mScanTimer = new Timer();
                mScanTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mScanHandler.sendEmptyMessage(1);
                    }
                }, 0, 300);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                mDeviceAdapter.addDevice(bleDevice);
                mDeviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // mScanNotice is null once the view binder's unbind has run. Only the timer is
                // stopped then.
                if (mScanNotice == null) {
                    mScanTimer.cancel();
                    return;
                }
                try {
                    // Posted to the view, so the text and visibility change on the UI thread.
                    mScanNotice.post(new Runnable() {
                        @Override
                        public void run() {
                            mScanNotice.setText(getString(R.string.device_list));
                            mScanTimer.cancel();
                            mScanReload.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }
        });
    }

    /**
     * Builds the list adapter. Tapping a device that BleManager does not report as connected
     * cancels the scan and returns that device.
     */
    private void init() {
        mDeviceAdapter = new DeviceListAdapter(this);
        mDeviceAdapter.setOnDeviceSelectListener(new DeviceListAdapter.DeviceSelectListener() {

            @Override
            public void onConnect(BleDevice bleDevice) {
                if (!BleManager.getInstance().isConnected(bleDevice)) {
                    BleManager.getInstance().cancelScan();
                    onDeviceSelected(bleDevice);
                }
            }
        });

        ListView listView_device = (ListView) findViewById(R.id.list_device);
        listView_device.setAdapter(mDeviceAdapter);
    }

    private void initTbar() {
        TitleBar tbar = (TitleBar) findViewById(R.id.tbar);
        tbar.setTitle(getString(R.string.bluetooth_device_list));
        tbar.setLeftText(getString(R.string.close));
        tbar.showLeftText();
        tbar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResultAndFinish(false, null, null);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_bluetoothlist;
    }


    @Override
    public void initView() {

        // Screens over 7 inches get a window of 60% by 90% of the screen, e.g. 1920x1200 gives
        // 1152x1080. Smaller screens get a full-size window aligned left.
        Point screen = ScreenUtil2.getSize(this);
        int screenW = screen.x;
        int screenH = screen.y;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (ScreenUtils2.getScreenInches(this) > 7) {
            params.width = (int) (screenW * 0.6);
            params.height = (int) (screenH * 0.9);
        } else {
            params.width = screenW;
            params.height = screenH;
            getWindow().setGravity(Gravity.LEFT);
        }
        getWindow().setAttributes(params);

        modal_In = AnimationLoader.loadAnimation(BaseApplication.context(), R.anim.modal_in);
        AnimationSet modal_out = AnimationLoader.loadAnimation(BaseApplication.context(), R.anim.modal_out);
        mBaseView.startAnimation(modal_In);

        // Configures BleManager each time the screen opens: logging off, one reconnect, and a
        // 12000 ms operation timeout.
        BleManager.getInstance().init(getApplication());
        BleManager.getInstance().enableLog(false);
        BleManager.getInstance().setReConnectCount(1);
        BleManager.getInstance().setOperateTimeout(12000);


        // Each timer message advances the dots; the handler always returns false after updating
        // the text.
        mScanHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (mScanNotice == null)
                    return false;
                try {
                    // Pre-increment, so the first tick shows one dot: tick 1 gives index 1 and
                    // tick 6 gives index 0, an empty suffix.
                    int index = (++mScanTick) % mScanDots.length;
                    mScanNotice.setText(getString(R.string.scanning) + mScanDots[index]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        mScanReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan();
            }
        });
        initTbar();
        init();
        // If the saved board is not connected, this starts a connection and checks again 10
        // seconds later, showing the panel only if it connected by then. An already-connected
        // board is shown immediately.
        mConnectedDevice = BaseApplication.getBleDeviceInfo();
        if (mConnectedDevice != null) {
            if (!BluetoothModule.getInstance().isConnDevice(BaseApplication.context(), mConnectedDevice.getValue())) {
                BluetoothModule.getInstance().createBluetoothGattCustom(BaseApplication.context(), mConnectedDevice.getValue());

                mBaseView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BluetoothModule.getInstance().isConnDevice(BaseApplication.context(), mConnectedDevice.getValue()))
                            showConnectedDevice();
                    }
                }, 10000L);
            } else {
                showConnectedDevice();
            }
        }

        // Runs last because scanning needs the adapter from init and the handler created above.
        requestBlePermissions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes back from the location settings screen. If GPS is still off, no scan
        // starts.
        if (requestCode == 1) {
            if (isGpsEnabled()) {
                startScan();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns a result with "result" false instead of just finishing, so the caller still
        // gets its extras.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResultAndFinish(false, null, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 comes from requestBlePermissions. Each granted permission goes back through the
        // location check; denied ones start no scan.
        if (requestCode == 2 && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    checkLocationPermission(permissions[i]);
                }
            }
        }
    }
}
