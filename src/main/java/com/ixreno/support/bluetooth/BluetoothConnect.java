/*
 * Drives a BLE scan-then-connect flow for an activity and receives both scan and connection
 * callbacks itself. connBleInit stores the context and activity, checks Bluetooth support and
 * enablement, then either requests coarse-location permission or starts a scan through initScan.
 * Found devices collect in deviceMap keyed by address. When the scan finishes they are copied into
 * devices and, if BluetoothModule.customInterfaceFlag is set, a GATT connection is requested for
 * each. One shared ProgressDialog shows scanning and connecting progress, and the connection
 * callbacks dismiss it.
 */
package com.ixreno.support.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.ixreno.support.b.ConnectionListener2;
import com.ixreno.support.b.ScanListener;
import com.ixreno.support.c.BleDevice2;
import com.ixreno.support.d.BleLog;

import java.util.ArrayList;
import java.util.HashMap;

public class BluetoothConnect implements ScanListener, ConnectionListener2 {

    /**
     * Filled from deviceMap only when a scan finishes; cleared at the start of each scan.
     */
    private ArrayList<BleDevice2> devices;
    /**
     * Replaced by a new map in each startScan, so results of earlier scans are dropped.
     */
    private HashMap<String, BleDevice2> deviceMap;
    /**
     * Set by connBleInit; the callbacks dereference context and activity, so connBleInit must run
     * before any scan or connection event.
     */
    private Context context;
    private Activity activity;
    /**
     * Created in initScan, so a scan must start through initScan before onScanStarted or
     * onScanFinished use it.
     */
    private ProgressDialog progressDialog;

    /**
     * Returns false only when the device has no Bluetooth adapter; if the adapter is off it
     * launches the system enable request and returns true at once, without waiting for the user's
     * answer.
     */
    private boolean enableBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter == null){
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if(!bluetoothAdapter.isEnabled()){
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                enableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
                context.startActivity(enableIntent);
            }
            return true;
        }
    }

    /**
     * BLE counts as available if the feature is declared or the SDK level is 18 or lower; failures
     * only show a toast and do not stop connBleInit from going on.
     */
    private void checkBluetooth(){
        /**check if the phone supports BLE*/
        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)||android.os.Build.VERSION.SDK_INT<=18){
            if(!enableBluetooth()){
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            }
        } else{
            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConnected() {

        // Dialog and toast work is posted to the activity's UI thread, since the callback may
        // arrive on another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();

                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onConnectFailed(int errorCode) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Guarded because a failure can arrive when no dialog was created or it is already
                // hidden.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "" , Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The context parameter shadows the field; the dialog is built with the parameter.
     */
    public void initScan(Context context){

                progressDialog = new ProgressDialog(context);
                devices = new ArrayList<BleDevice2>();
                startScan();

    }

    public void startScan() {
        BleLog.logInfo("");
        deviceMap = new HashMap<String, BleDevice2>();
        // devices is null here only when startScan is called without initScan.
        if (null != devices) {
            devices.clear();
        } else {
            devices = new ArrayList<BleDevice2>();
        }

        BluetoothModule.getInstance().startScanDevice(this);

    }
    @Override
    public void onDeviceFound(BleDevice2 device) {
        // Keyed by address, so a device reported several times keeps one entry holding its last
        // report.
        deviceMap.put(device.address, device);
    }

    @Override
    public void onScanFinished() {


        progressDialog.dismiss();

        // The list follows HashMap iteration order; BleDevice2's rssi ordering is not applied
        // here.
        devices.addAll(deviceMap.values());
        BleLog.logInfo("mDatas.size() : " + devices.size());
        // Connections start only when the module's customInterfaceFlag is set; otherwise the list
        // is just kept.
        if (BluetoothModule.customInterfaceFlag) {

            // a connection is started for every device found
            for (int i = 0; i < devices.size(); i++){
                BleLog.logDebug("" + devices.get(i).getAddress() + "");
                BleDevice2 device = devices.get(i);
                BluetoothModule.getInstance().createBluetoothGatt(context,device.name,BluetoothConnect.this);
                progressDialog.setMessage("\u5f00\u59cb\u8fde\u63a5\u8bbe\u5907...");
                progressDialog.show();
            }

        }



    }



    @Override
    public void onScanStarted() {
        // Shows the shared dialog for the scan; onScanFinished dismisses it.
        progressDialog.setMessage("\u6b63\u5728\u626b\u63cf\u8bbe\u5907...");
        progressDialog.show();
    }

    /**
     * Entry point of the flow. On API 23 and later without coarse-location permission it only
     * requests it (request code 1) and does not scan; this class has no handler for the permission
     * result, so scanning waits for another call.
     */
    public void connBleInit(Context context, Activity activity, View view) {

        this.activity = activity;
        this.context = context;

        checkBluetooth();
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {
            BluetoothModule.runFlag = true;
            initScan(this.context);
            }

        }



    @Override
    public void onDisconnected() {
        // Same UI-thread posting and dialog guard as onConnectFailed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            }
        });
    }


}
