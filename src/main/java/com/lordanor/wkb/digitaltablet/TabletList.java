/*
 * Shows a dialog-sized screen that scans for Bluetooth LE devices and returns the chosen one to
 * the caller. initView sizes the window, sets up the BLE manager and a handler that animates the
 * scanning text, and shows any stored linked device. It then checks that Bluetooth is on and fine
 * location is granted. A scan starts only after the permission is granted and, on Android M and
 * later, once GPS location is on. Every exit goes through finishWithResult, which returns
 * RESULT_OK with a boolean "result" and, when that is true, the device name and MAC.
 */
package com.lordanor.wkb.digitaltablet;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ixreno.support.bluetooth.BluetoothModule;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.digitaltablet.ble.DeviceListAdapter;
import com.lordanor.wkb.digitaltablet.model.KeyValuePair;
import com.lordanor.wkb.testlib.EventHandler;
import com.lordanor.wkb.ui.HelpDetail;
import com.lordanor.wkb.ui6.edit.ScreenUtil2;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.dialog.AnimationLoader;
import app.config.ServerConfig;

public class TabletList extends BaseActivity {

	@Bind(R.id.scan_notice)
	TextView mScanNotice;

	@Bind(R.id.scan_reload)
	TextView mScanReload;

	@Bind(R.id.device_info)
	TextView info;

	/**
	 * Filled by scan callbacks and cleared each time a scan starts.
	 */
	private DeviceListAdapter deviceAdapter;
	/**
	 * Replaced each time a scan starts and cancelled when the scan finishes.
	 */
	private Timer scanTimer;
	private Handler handler;
	/**
	 * Six suffixes cycled by the handler, picked by dotIndex modulo 6.
	 */
	private String[] dots = new String[] { "", ".", "..", "...", "....", "....." };
	/**
	 * Only ever grows; the modulo keeps the array index in range.
	 */
	private int dotIndex = 0;
	/**
	 * Key holds the device name and value its MAC, as showConnectedDevice displays them; set to
	 * null when the user disconnects.
	 */
	private KeyValuePair connectedDevice;

	@Override
	protected int getLayoutId() {
		return R.layout.act_tabletlist;
	}

	/**
	 * Returns the scanned device's name and MAC as a successful result.
	 */
	private void finishWithDevice(BleDevice device) {
		finishWithResult(true, device.getName(), device.getMac());
	}

	@Override
	public void initView() {

		// 获取屏幕大小
		Point point = ScreenUtil2.getSize(this);
		int screen_width = point.x;
		int screen_height = point.y;

		//设置窗口的大小及对齐方式
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// On screens over 7 inches the window is 80% by 78% of the screen: 1920×1200 gives
		// 1536×936, and the int cast truncates any fraction. Smaller screens get the full screen,
		// aligned left.
		if(ScreenUtils2.getScreenInches(this) > 7.0) {
			wl.width = (int) (screen_width * 0.8);
			wl.height = (int) (screen_height * 0.78);
		} else {
			wl.width = screen_width;
			wl.height = screen_height;
			getWindow().setGravity(Gravity.LEFT);
		}
		window.setAttributes(wl);

		AnimationSet animation = AnimationLoader.loadAnimation(BaseApplication.context(), R.anim.modal_in);
		mBaseView.startAnimation(animation);

		// init must come before the settings calls, which all act on the same shared manager: one
		// reconnect attempt and a 12000 ms operation timeout.
		BleManager.getInstance().init(getApplication());
		BleManager bleManager = BleManager.getInstance();
		bleManager.enableLog(false);
		bleManager.setReConnectCount(1);
		bleManager.setOperateTimeout(12000);

		// Created on the thread running initView, so ticks sent from the Timer's background thread
		// are handled there and can update mScanNotice. The first message raises dotIndex to 1 and
		// shows "."; the sixth gives 6 mod 6 = 0, which shows no dots. At 300 ms per tick, one
		// full cycle takes 1.8 s.
		handler = new Handler(new Handler.Callback() {
			@SuppressLint("SetTextI18n")
			@Override
			public boolean handleMessage(Message msg) {
				// Stops updating once the views are unbound and mScanNotice is null.
				if (mScanNotice == null) {
					return false;
				}
				try {
					++dotIndex;
					int index = dotIndex % dots.length;
					mScanNotice.setText(getString(R.string.scanning) + dots[index]);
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

		// If a device was stored earlier but is not connected now, a GATT connection is requested
		// and the link is checked again 10 seconds later. The connected panel appears only if that
		// check passes.
		connectedDevice = BaseApplication.getBleDeviceInfo();
		if (connectedDevice != null) {
			if (!BluetoothModule.getInstance().isConnDevice(BaseApplication.context(), connectedDevice.getValue())) {
				BluetoothModule.getInstance().createBluetoothGattCustom(BaseApplication.context(), connectedDevice.getValue());
				mBaseView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (BluetoothModule.getInstance().isConnDevice(BaseApplication.context(), connectedDevice.getValue())) {
							showConnectedDevice();
						}
					}
				}, 10000);
			} else {
				showConnectedDevice();
			}
		}

		// Runs last so the adapter and handler exist before any scan can begin.
		checkBluetoothAndPermissions();
	}

	private void checkBluetoothAndPermissions() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// With Bluetooth off, this only shows a toast and no scan starts from here.
		if (!mBluetoothAdapter.isEnabled()) {
			BaseApplication.showToastShort(getString(R.string.connect_board_bluetooth_disable_tips));
			return;
		}

		String[] permissions = new String[] {
			Manifest.permission.ACCESS_FINE_LOCATION
		};
		List<String> needRequest = new ArrayList<>();
		for (String permission : permissions) {
			// An already granted permission is handled at once. The others are requested together
			// under request code 2, which onRequestPermissionsResult checks.
			if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
				handleLocationPermission(permission);
			} else {
				needRequest.add(permission);
			}
		}

		if (!needRequest.isEmpty()) {
			ActivityCompat.requestPermissions(this, needRequest.toArray(new String[needRequest.size()]), 2);
		}
	}

	@Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Each granted permission in the answer is handled. A denied one is ignored, so no scan
		// starts and the screen stays open.
		if (requestCode == 2 && grantResults.length > 0) {
			for (int i = 0; i < grantResults.length; ++i) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					handleLocationPermission(permissions[i]);
				}
			}
		}
	}

	private void handleLocationPermission(String permission) {
		switch (permission) {
			case Manifest.permission.ACCESS_FINE_LOCATION:
			// Below Android M, or with GPS already on, scanning starts straight away. The dialog
			// cannot be dismissed without a choice: cancel returns a failed result, and the
			// settings button opens the location screen with request code 1.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isLocationEnabled()) {
				new AlertDialog.Builder(this)
					.setTitle(R.string.tip)
					.setMessage(R.string.no_location_function_tips)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finishWithResult(false, null, null);
						}
					})
					.setPositiveButton(R.string.to_set, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							TabletList.this.startActivityForResult(intent, 1);
						}
					})
					.setCancelable(false)
					.show();
			} else {
				startScan();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
			// Request code 1 comes back from the location settings screen. Scanning starts only if
			// GPS was turned on there; otherwise nothing happens.
			if (isLocationEnabled()) {
				startScan();
			}
			break;
		}
	}

	private boolean isLocationEnabled() {
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// A missing location service counts as disabled, which on Android M and later leads to the
		// settings dialog.
		if (manager == null) {
			// impossible to know
			return false;
		}
		// Only the GPS provider is checked; network location being on does not count.
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	// 键按下
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the caller gets the explicit failed result instead of the default
		// back behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult(false, null, null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showConnectedDevice() {
		((TextView)findViewById(R.id.connected_device_name)).setText(connectedDevice.getKey());
		((TextView)findViewById(R.id.connected_device_mac)).setText(connectedDevice.getValue());
		final LinearLayout connectedInfo = (LinearLayout) findViewById(R.id.connected_device_info);
		connectedInfo.setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.device_disconnect)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forgets the device, drops the BLE link, hides the panel and reports false
				// through updateBth.
				connectedDevice = null;
				BluetoothModule.getInstance().disConnectBle();
				connectedInfo.setVisibility(View.GONE);
				EventHandler.getInstance().updateBth(false);
			}
		});
	}

	private void initTbar() {
		TitleBar mTitleBar = (TitleBar) findViewById(R.id.tbar);
		mTitleBar.setTitle(getResources().getString(R.string.digitaltablet_title));
		mTitleBar.showLeftText();
		mTitleBar.setLeftText(getResources().getString(R.string.back));
		mTitleBar.setLeftTextOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult(false, null, null);
			}
		});
	}

	/**
	 * The result code is RESULT_OK even when the user cancels, so callers must read the "result"
	 * extra. name and mac are added only when result is true.
	 */
	private void finishWithResult(boolean result, String name, String mac) {
		Intent i = new Intent();
		i.putExtra("result", result);
		if (result) {
			i.putExtra("name", name);
			i.putExtra("mac", mac);
		}
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	private void init() {
		deviceAdapter = new DeviceListAdapter(this);
		deviceAdapter.setOnDeviceSelectListener(new DeviceListAdapter.DeviceSelectListener() {
			@Override
			public void onConnect(BleDevice device) {
				// Picking a device that is already connected does nothing. Otherwise the scan
				// stops before the screen closes with that device.
				if (!BleManager.getInstance().isConnected(device)) {
					BleManager.getInstance().cancelScan();
					finishWithDevice(device);
				}
			}
		});

		ListView listDeivces = (ListView) findViewById(R.id.list_device);
		listDeivces.setAdapter(deviceAdapter);

	}

	/**
	 * Called from the permission path, the return from location settings and the reload button.
	 * The scan callbacks then drive the list and the timer.
	 */
	private void startScan() {
		BleManager.getInstance().scan(new BleScanCallback() {

			@Override
			public void onLeScan(BleDevice device) {
				super.onLeScan(device);
			}

			@Override
			public void onScanning(BleDevice bleDevice) {
				deviceAdapter.addDevice(bleDevice);
				deviceAdapter.notifyDataSetChanged();
			}

			@Override
			public void onScanStarted(boolean success) {
				// If the scan failed to start, the reload button is shown again. Otherwise it clears
				// the old list and starts a timer that ticks every 300 ms from now on.
				if (!success) {
					mScanReload.setVisibility(View.VISIBLE);
					return;
				}
				mScanReload.setVisibility(View.GONE);
				// The previous scan's devices are dropped only once the new scan has actually
				// started.
				deviceAdapter.clearDevices();
				deviceAdapter.notifyDataSetChanged();
				scanTimer = new Timer();
				// A delay of 0 makes the first tick immediate, so the text changes at once.
				scanTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(1);
					}
				}, 0, 300);
			}

			@Override
			public void onScanFinished(List<BleDevice> scanResultList) {
				// If the views are already unbound, the timer is stopped directly without touching
				// them.
				if (mScanNotice == null) {
					scanTimer.cancel();
					return;
				}
				try {
					// Posting puts the final text, the timer cancel and the reload button change
					// on the view's UI thread together.
					mScanNotice.post(new Runnable() {
						@Override
						public void run() {
							mScanNotice.setText(R.string.device_list);
							scanTimer.cancel();
							mScanReload.setVisibility(View.VISIBLE);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@OnClick(R.id.device_info)
	public void showInfo() {
		Intent intent = new Intent(this, HelpDetail.class);
		// The help page address is the server's web base URL with a fixed help path appended.
		intent.putExtra("url", ServerConfig.getWebBaseUrl() + "/shared/helplist/helpconter/664?type=118");
		startActivity(intent);
	}

}
