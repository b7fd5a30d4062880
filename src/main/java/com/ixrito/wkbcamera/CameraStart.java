/*
 * Finds out where to stream and launches the camera once connected. Connection details come from
 * saved preferences, or from a QR scan that is saved first and then read back the same way.
 * try2connect opens SenderHelper on a worker thread, and its callbacks return to the UI thread.
 * networkReady stops the scanner and further connects after a success, and cameraReady lets
 * CameraActivity start at most once before this activity finishes; server commands are passed on
 * through CommandHelper.
 */
package com.ixrito.wkbcamera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lordanor.wkb.AppManager;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.PermissionHelper;
import com.lordanor.wkb.ui.Scan;
import com.ixrito.wkbcamera.eocnde.H264EncoderHelper;
import com.ixrito.wkbcamera.transmission.ConnectInfo;
import com.ixrito.wkbcamera.transmission.ConnectionListener;
import com.ixrito.wkbcamera.transmission.SenderHelper;
import com.ixrito.wkbcamera.utils.IpUtil;
import com.ixrito.wkbcamera.utils.PreferencesUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class CameraStart extends AppCompatActivity {
    /**
     * Both flags are recreated in startApp; in the code shown they are read and written on the UI
     * thread.
     */
    private AtomicBoolean cameraReady;
    private AtomicBoolean networkReady;
    private static final String TAG="########";
    private  ImageView scan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_start);
        scan=(ImageView)findViewById(R.id.scan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanner();
            }
        });
        startApp();
    }

    /**
     * Finishes a running Scan activity, if AppManager finds one, after calling its destroy.
     */
    private void destroyScan() {
        Scan scan = (Scan) AppManager.findActivity(Scan.class);
        if (scan != null) {
            scan.destroy();
            AppManager.getInstance().finishActivity(Scan.class);
        }
    }
    /**
     * Tries the cached server first and opens the scanner 200 ms later; if the cached connection
     * has succeeded by then, startScanner returns without opening it.
     */
    private void startApp() {
        cameraReady = new AtomicBoolean(false);
        networkReady = new AtomicBoolean(false);
        startFromCache();

        //priorly, we quick try to establish a socket to the server or activate scanner
        scan.postDelayed(new Runnable() {
            @Override
            public void run() {
                startScanner();
            }
        }, 200);
    }
    /**
     * Guarded by cameraReady, so repeated successful connections launch CameraActivity only once;
     * beauty becomes true for any value above zero, and this activity then finishes.
     */
    private void startCamera(String cameraId, float ratio, int beauty) {
        if (cameraReady.get()) {
            return;
        }
        cameraReady.set(true);
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("cameraId", cameraId);
        intent.putExtra("ratio", ratio);
        intent.putExtra("beauty", beauty > 0);
        startActivity(intent);
        finish();
    }
    /**
     * With no saved IP (never scanned, or cleared by a user close in CameraActivity) nothing
     * happens, and the scanner is the only path.
     */
    private void startFromCache() {
        String ip = PreferencesUtil.getIp();

        if (!TextUtils.isEmpty(ip)) {
            int port = PreferencesUtil.getPort();
            String cameraId = PreferencesUtil.getCameraId();
            float ratio = PreferencesUtil.getRatio();
            int beauty = PreferencesUtil.getBeauty();
            try2connect(ip, port, cameraId, ratio, beauty);

        }
    }
    /**
     * Parses the scanned text with IpUtil and saves each field, so the connection made through
     * startFromCache is also remembered for the next launch.
     */
    private void startFromQRCode(String result) {
        IpUtil ipUtil = new IpUtil();
        ipUtil.init(result);
        PreferencesUtil.setIp(ipUtil.getIp());
        PreferencesUtil.setPort(ipUtil.getPort());
        PreferencesUtil.setCameraId(ipUtil.getCameraId());
        PreferencesUtil.setRatio(ipUtil.getRatio());
        PreferencesUtil.setBeauty(ipUtil.getBeauty());
        startFromCache();
    }
    /**
     * Skipped once connected; otherwise opens Scan for request 1027 after permissions are granted,
     * showing any launch error as a toast.
     */
    private void startScanner() {
        if (networkReady.get()) {
            return;
        }
        PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                try {
                    Intent intent = new Intent(CameraStart.this, Scan.class);
                    startActivityForResult(intent, 1027);
                } catch (Exception e) {
                    BaseApplication.showToastShort(e.getMessage());
                }
            }
        }, PermissionHelper.PERMISSIONS);
    }
    /**
     * A null intent carries no scan result; only request 1027 is handled, and it reads the result
     * string.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        switch (requestCode) {
            case 1027:
                String result = bundle.getString("result");
                startFromQRCode(result);
                break;
        }
    }
    /**
     * If already connected, this only closes the scanner. Otherwise it builds a TCP video
     * connection without key-frame marking, and a new thread has SenderHelper release any earlier
     * session before initializing this one.
     */
    private void try2connect(final String ip, final int port, final String cameraId, final float ratio, final int beauty) {
        if (networkReady.get()) {
            destroyScan();
            return;
        }
        final ConnectInfo connectInfo = new ConnectInfo();
        connectInfo.videoByTcp = true;
        connectInfo.ip = ip;
        connectInfo.videoPort = port;
        connectInfo.markKeyFrame = false;
        connectInfo.listener = new ConnectionListener() {
            @Override
            public void onConnected(final boolean success) {
                // On the UI thread it records the result, closes the scanner on success, tells the
                // encoder the network state, and starts the camera on success; a failure leaves
                // networkReady false, so the scanner can still be used.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "network: " + success);
                        networkReady.set(success);
                        if (success) {
                            destroyScan();
                        }
                        H264EncoderHelper.getInstance().setNetworkState(success);
                        if (success) {
                            if (!cameraReady.get()) {
                                startCamera(cameraId, ratio, beauty);
                            }
                        }
                    }
                });
            }

            @Override
            public void command(final int command) {
                // Command 0 is dropped before any thread hop; only SHUTDOWN and SWITCH_CAMERA are
                // acted on, and other codes fall through the switch.
                if (command == 0) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "command: " + command);
                        switch (command) {
                            case CommandHelper.SHUTDOWN:
                                CommandHelper.getInstance().shutdown();
                                break;
                            case CommandHelper.SWITCH_CAMERA:
                                CommandHelper.getInstance().switchCamera();
                                break;
                        }
                    }
                });
            }
        };
        new Thread(new Runnable() {

            @Override
            public void run() {
                SenderHelper.getInstance().release();
                SenderHelper.getInstance().initialize(connectInfo);
            }
        }).start();
    }
}
