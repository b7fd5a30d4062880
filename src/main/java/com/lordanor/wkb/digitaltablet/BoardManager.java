/*
 * Keeps one process-wide record of the writing board connected over Bluetooth and turns the
 * board's numeric state codes into app actions. init registers a WritingBoardController with
 * BluetoothModule and creates the SoftkeyHandler, so it must run before dispatchTouch and before
 * any state code reaches the default branch. connectBoard and reconnectLast set mBoardDevice and
 * start a GATT connection. onBoardStateChanged then reports the outcome: on success it saves the
 * device and asks the server for the board's duration, and on code 3 it retries once.
 * onActivityResult takes the choice sent back by the device list screen.
 */
package com.lordanor.wkb.digitaltablet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ixreno.support.bluetooth.BluetoothModule;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.digitaltablet.model.KeyValuePair;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.ui.SNVip;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;
import com.lordanor.wkb.importer.FullscreenManager;
import app.config.RequestSender;

import org.json.JSONException;
import org.json.JSONObject;

import wkb.core2.export.Wkb;
import wkb.core2.export.WritingBoardEvent;

public class BoardManager {

    private WritingBoardController mBoardController;
    /**
     * Board being connected, with the name as key and the MAC as value, as built in connectBoard.
     * It is null until a connect or reconnect starts.
     */
    private KeyValuePair mBoardDevice;
    /**
     * Counts automatic reconnects and is reset to 0 on code 0. Code 3 therefore triggers at most
     * one reconnectLast between successful connects.
     */
    private int mConnectAttempts = 0;
    /**
     * Set true only by state code 0. The failure codes, onBoardDisconnected and disconnect clear
     * it.
     */
    private boolean mConnected = false;
    private SoftkeyHandler mSoftkeyHandler;
    /**
     * Set when a duration query is sent, so later connect events skip the query. Only disconnect
     * clears it.
     */
    private boolean mVipChecking = false;


    /**
     * Holder idiom: INSTANCE is created when InstanceHolder is first loaded, which happens on the
     * first call here.
     */
    public static final BoardManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private BoardManager() {

    }

    /**
     * Sends the user's token and the board's key to the server. It opens SNVip only when the
     * returned sn equals that key. Nothing is sent if the user is not logged in or no board is
     * set.
     */
    private void checkVipDuration() {
        final LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
        if (!loginUserBean.isLogin()) {
            return;
        }

        if (mBoardDevice == null)
            return;

        // The flag is set before the request goes out, so a second code 0 arriving before the
        // reply does not send another query.
        mVipChecking = true;
        RequestSender.querySnInfo(loginUserBean.getToken(),
                mBoardDevice.getKey(),
                new ResponseHandler(true).setResultListener(new ResponseHandler.ResultListener() {
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onResult(String data) {

                    }

                    @Override
                    public void onResult(JSONObject data) {
                        try {
                            // Expects {"data":{"sninfo":{"sn":..,"duration":..}}}. If any key is
                            // missing, a JSONException is thrown, caught below, and no screen
                            // opens.
                            JSONObject rootJobj = data.getJSONObject("data");
                            JSONObject snInfoJobj = rootJobj.getJSONObject("sninfo");
                            String sn = snInfoJobj.getString("sn");
                            // The reply can refer to a board that was replaced after the request
                            // was sent. A mismatched sn drops the reply.
                            if (!sn.equals(mBoardDevice.getKey())) {
                                return;
                            }

                            String duration = snInfoJobj.getString("duration");
                            Intent intent = new Intent(BaseApplication.context(), SNVip.class);
                            intent.putExtra("sn", sn);
                            // duration arrives as a string and is passed on as an int, so it has
                            // to be a decimal integer string.
                            intent.putExtra("duration", Integer.parseInt(duration));
                            // Started from the application context, so it needs a task of its own.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BaseApplication.context().startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
        );

    }

    /**
     * Asks BluetoothModule whether the stored MAC is still connected. Only if it is not does this
     * clear mConnected and feed Wkb a WritingBoardEvent with code 10 and zero coordinates. Without
     * a stored board it does nothing.
     */
    public void onBoardDisconnected() {
        if (mBoardDevice == null) {
            return;
        }
        if (!BluetoothModule.getInstance().isConnDevice(BaseApplication.context(), mBoardDevice.getValue())) {
            mConnected = false;
            Wkb.onWritingBoardTouchEvent(new WritingBoardEvent(10, 0.0f, 0.0f, 0));
        }
    }

    /**
     * Forwards to the controller created in init; calling this before init leaves mBoardController
     * null.
     */
    public void dispatchTouch(float x, float y) {
        mBoardController.setRawSize(x, y);
    }

    /**
     * Code 0 marks the board connected. Codes 1, 3, 4 and 5 mark it disconnected: 3 may retry and
     * 4 and 5 show a toast. Codes 911 and 912 drive the screen recorder, and every other code goes
     * to SoftkeyHandler.dispatchCommand on the UI thread.
     */
    public void onBoardStateChanged(int arg) {
        switch (arg) {
            case 0:
                mConnected = true;
                if (mBoardDevice != null) {
                    BaseApplication.saveBleDeviceInfo(mBoardDevice);
                }
                mConnectAttempts = 0;
                BaseApplication.showToastShort(BaseApplication.context().getString(R.string.borad_connected));
                if (!mVipChecking)
                    checkVipDuration();
                break;
            case 1:
                mConnected = false;
                break;
            case 3:
                mConnected = false;
                // Retries only while the counter is 0. reconnectLast raises it to 1, so a second
                // code 3 before the next success does not retry.
                if (mConnectAttempts < 1)
                    reconnectLast();

                break;
            case 4:
                mConnected = false;
                BaseApplication.showToastShort(BaseApplication.context().getString(R.string.board_invalid_addr));
                break;

            case 5:
                mConnected = false;
                BaseApplication.showToastShort(BaseApplication.context().getString(R.string.board_connect_bluetooth_disable));
                break;

            case 911:
                // Recording cannot be toggled while fullscreen is on; the break leaves the switch
                // without touching the recorder.
                if (FullscreenManager.getInstance().isFullscreen()) {
                    BaseApplication.showToast(BaseApplication.context().getString(R.string.no_rec_with_fullscreen));
                    break;
                }
                // Each 911 flips the recorder: it stops a running recording (with a dialog) and
                // otherwise starts one after a storage check.
                if (ScreenRecorder.getInstance().isRunning()) {
                    ScreenRecorder.getInstance().stopWithDialog();
                } else {
                    ScreenRecorder.getInstance().checkStorageAndStart();
                }
                break;
            case 912:
                ScreenRecorder.getInstance().togglePause();
                break;
            default:
                mSoftkeyHandler.dispatchCommand(arg);
                break;

        }
    }

    /**
     * Reads the extras that WritingBoardList.setResultAndFinish puts in, and acts only for request
     * code 1012. A true "result" connects to the returned name and MAC. A false one runs the
     * disconnect check. A null Intent is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null)
            return;
        Bundle result = data.getExtras();
        switch (requestCode) {
            case 1012:
                boolean connect = result.getBoolean("result");
                if (connect) {
                    String name = result.getString("name");
                    String mac = result.getString("mac");
                    connectBoard(name, mac);
                } else {
                    onBoardDisconnected();
                }
        }
    }

    /**
     * Sends the canvas size first, then registers the same controller twice with BluetoothModule:
     * statically, and on the instance with 10000L. Board events can only reach the controller
     * after this.
     */
    public void init(Activity act, Handler handler) {
        mBoardController = new WritingBoardController(handler);
        //send canvas size here
        mBoardController.setRawSize(Wkb.getCanvasContainerWidth(), Wkb.getCanvasContainerHeight());
        BluetoothModule.setInterfaceUsbBle(mBoardController);
        BluetoothModule.getInstance().setLordaNorInterfaceUsbBle(mBoardController, 10000L);
        mSoftkeyHandler = new SoftkeyHandler(act);
    }

    private static class InstanceHolder {
        private static final BoardManager INSTANCE = new BoardManager();
    }

    /**
     * Drops any existing link first so that only one board is connected. mBoardDevice is replaced
     * before the GATT call, so later state codes and the duration check refer to the new board.
     */
    public void connectBoard(String name, String mac) {
        BaseApplication.showToastShort(BaseApplication.context().getString(R.string.board_connecting));
        if (mConnected) {
            disconnect();
        }
        mBoardDevice = new KeyValuePair(name, mac);
        BluetoothModule.getInstance().createBluetoothGattCustom(BaseApplication.context(), mac);
    }

    /**
     * Clearing mVipChecking lets the next successful connect query the duration again.
     */
    public void disconnect() {
        BluetoothModule.getInstance().disConnectBle();
        mConnected = false;
        mVipChecking = false;
    }

    /**
     * Returns mConnected, which is true only after code 0 and before any failure code or
     * disconnect.
     */
    public boolean isConnecting() {
        return mConnected;
    }

    /**
     * Loads the device saved by BaseApplication on the last code 0 and does nothing if there is
     * none. Otherwise it counts the attempt and reconnects by MAC.
     */
    public void reconnectLast() {
        mBoardDevice = BaseApplication.getBleDeviceInfo();
        if (mBoardDevice == null) {
            return;
        }
        mConnectAttempts++;
        BluetoothModule.getInstance().createBluetoothGattCustom(BaseApplication.context(), mBoardDevice.getValue());
    }
}
