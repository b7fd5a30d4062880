/*
 * Backs a list of scanned BLE devices. addDevice and clearDevices change the backing list but do
 * not notify the view, so callers refresh it themselves. getView binds one row per device, showing
 * name, MAC and signal, plus a button whose label and click action depend on whether BleManager
 * reports the device connected. A click on an unconnected row goes to the DeviceSelectListener, if
 * one is set.
 */
package com.lordanor.wkb.digitaltablet.ble;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.lordanor.wkb.R;

import com.clj.fastble.BleManager;
import app.math.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists devices whose getName() starts with HANWEI in any case. Each getKey() value appears at
 * most once, and the list is ordered by getRssi(), highest first.
 */
public class DeviceListAdapter extends BaseAdapter {

    private Context context;
    private List<BleDevice> devices;
    /**
     * Null until setOnDeviceSelectListener is called; connect clicks are ignored until then.
     */
    private DeviceSelectListener listener;


    public interface DeviceSelectListener {
        void onConnect(BleDevice device);
    }

    public DeviceListAdapter(Context context) {
        this.context = context;
        this.devices = new ArrayList<>();
    }


    class DeviceViewHolder {
        TextView nameView;
        TextView macView;
        TextView rssiView;
        TextView connView;
    }

    /**
     * addDevice removes a match before every add, so at most one entry shares a getKey() value and
     * a single removal per call is enough.
     */
    private void removeDuplicate(BleDevice device) {
        for (int i = 0; i < devices.size(); i++) {
            BleDevice dev = devices.get(i);
            // equals is called on the incoming device's key, so a null getKey() there throws.
            if (device.getKey().equals(dev.getKey())) {
                devices.remove(i);
            }
        }
    }

    public void clearDevices() {
        this.devices.clear();
    }

    public void addDevice(BleDevice device) {
        // Unnamed devices are dropped before the prefix check.
        if (StringUtils.isEmpty(device.getName())) return;
        // Uppercasing with Locale.ROOT keeps the match independent of the device language, so
        // "hanwei-1" and "HanWei" both pass.
        if (!device.getName().toUpperCase(Locale.ROOT).startsWith("HANWEI")) return;
        removeDuplicate(device);
        devices.add(device);
        // The list is re-sorted on every add. Equal getRssi() values keep insertion order because
        // Collections.sort is stable.
        Collections.sort(devices, new Comparator<BleDevice>() {
            @Override
            public int compare(BleDevice device0, BleDevice device1) {
                int signal0 = device0.getRssi();
                int signal1 = device1.getRssi();
                // Explicit comparisons put stronger signals first, e.g. -40 before -70, without
                // subtracting values.
                if (signal0 > signal1) {
                    return -1;
                } else if (signal0 == signal1) {
                    return 0;
                }
                return 1;
            }
        });
    }

    public void setOnDeviceSelectListener(DeviceSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public BleDevice getItem(int i) {
        // Indexes past the end return null, and getView then returns the row without filling it.
        if (i >= devices.size()) return null;
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        DeviceViewHolder holder;
        // A recycled row carries its holder in its tag, so findViewById runs only when a row is
        // first inflated.
        if (view != null) {
            holder = (DeviceViewHolder) view.getTag();
        } else {
            view = View.inflate(context, R.layout.view_bledevice, null);
            holder = new DeviceViewHolder();
            view.setTag(holder);

            holder.nameView = view.findViewById(R.id.device_name);
            holder.macView = view.findViewById(R.id.device_mac);
            holder.rssiView = view.findViewById(R.id.device_rssi);
            holder.connView = view.findViewById(R.id.device_conn);
        }

        final BleDevice device = getItem(i);
        if (device == null) return view;
        // The connection state is read at bind time, so the label reflects the state at the last
        // redraw.
        boolean isConnected = BleManager.getInstance().isConnected(device);
        String name = device.getName();
        String addr = device.getMac();
        int rssi = device.getRssi();
        if (StringUtils.isEmpty(name)) {
            name = "--";
        }
        holder.nameView.setText(name);
        holder.macView.setText(addr);
        holder.rssiView.setText(String.valueOf(rssi));

        if (isConnected) {
            holder.connView.setText(R.string.connected);
            // A listener is set in both branches so that a recycled row never keeps the click
            // action of the device it showed before.
            holder.connView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        } else {
            holder.connView.setText(R.string.connect);
            holder.connView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // device is the final copy captured for this row, so the click connects
                        // the device shown, not whichever one the row shows later.
                        listener.onConnect(device);
                    }
                }
            });
        }


        return view;
    }
}
