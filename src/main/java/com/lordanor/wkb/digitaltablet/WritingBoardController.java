/*
 * Turns pen-tablet callbacks into app events. Pen packets are scaled and posted as touch actions,
 * while key presses and connection changes go out as board messages. Coordinates are multiplied by
 * scaleX and scaleY. updateScale derives these from the size given to setRawSize and the board
 * resolution reported by onGetBleUsbScrrenMax, and until both are known the factors stay zero.
 * Touch messages pass through touchHandler, which fills the one shared boardEvent and hands it to
 * Wkb.onWritingBoardTouchEvent. Key and connection messages carry msgType 20001 to the caller's
 * eventHandler.
 */
package com.lordanor.wkb.digitaltablet;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.ixreno.support.bluetooth.BluetoothModule;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.base.BaseApplication;
import com.selnolin.pentabletinterfacelibrary.IBleUsbDataReturnInterface;
import com.selnolin.pentabletinterfacelibrary.ILordaNorBleInterface;

import wkb.core2.export.Wkb;
import wkb.core2.export.WritingBoardEvent;

public class WritingBoardController implements IBleUsbDataReturnInterface, ILordaNorBleInterface {

    /**
     * Supplied by the caller and may be null, in which case every key and connection message is
     * dropped.
     */
    private Handler eventHandler; // 事件回调
    /**
     * Created with Handler(Callback), so it is bound to the Looper of the thread that constructs
     * the controller; that thread must have a Looper or the constructor throws.
     */
    private Handler touchHandler;

    private float rawWidth;
    private float rawHeight;
    private float screenWidth;
    private float screenHeight;
    /**
     * Device-to-output multipliers; they stay 0 until updateScale succeeds, so earlier points all
     * map to 0,0.
     */
    private float scaleX;
    private float scaleY;
    /**
     * Number of 0xA1 packets since the last pen up; 0 means the pen is not down, and the next 0xA1
     * becomes ACTION_DOWN.
     */
    private long moveCount; // 移动次数
    /**
     * Time in milliseconds of the last forwarded event, used for the 16 ms throttle on moves and
     * hovers.
     */
    private long lastEventTime;
    private WritingBoardEvent boardEvent;


    public WritingBoardController(Handler handler) {
        this.touchHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                Bundle bundle = message.getData();
                int event = bundle.getInt("event");
                float x = bundle.getFloat("x");
                float y = bundle.getFloat("y");
                short pressure = bundle.getShort("pressure");
                // One event object is overwritten for every message instead of being allocated
                // each time.
                boardEvent.set(event, x, y, pressure);
                Wkb.onWritingBoardTouchEvent(boardEvent);
                // Returning false lets the Handler's own handleMessage run as well, which on a
                // plain Handler does nothing.
                return false;
            }
        });
        this.eventHandler = handler;
        // The board resolution saved by setScreenSize is reused, so a new controller can scale as
        // soon as setRawSize is called.
        this.screenWidth = AppContext.getBthDeviceMaxWidth();
        this.screenHeight = AppContext.getBthDeviceMaxHeight();
        this.boardEvent = new WritingBoardEvent(0, 0, 0, 0);
    }

    /**
     * Skips the work when a divisor would be zero. When the raw ratio is within 0.15 of the fixed
     * ratio, each axis is scaled on its own: raw 1400x1000 gives scaleX = 1400/screenWidth.
     * Otherwise the longer raw side sets a span that keeps the fixed ratio: raw 1000x500 (ratio
     * 2.0) gives scaleX = 1000/screenWidth and scaleY = 1000/1.418919/screenHeight ≈
     * 704.8/screenHeight, so y can exceed rawHeight.
     */
    private void updateScale() {
        if (rawHeight == 0 || screenWidth == 0 || screenHeight == 0) return;
        final float rawRatio = rawWidth / rawHeight;
        final float screenRatio = 1.418919f;
        if (Math.abs(rawRatio - screenRatio) < 0.15f) {
            scaleX = rawWidth / screenWidth;
            scaleY = rawHeight / screenHeight;
        } else {
            if (rawRatio > screenRatio) {
                scaleX = rawWidth / screenWidth;
                scaleY = rawWidth / screenRatio / screenHeight;
            } else {
                scaleX = rawHeight * screenRatio / screenWidth;
                scaleY = rawHeight / screenHeight;
            }
        }
    }

    /**
     * Packs both ints under the wkb.core.handler keys for whoever handles eventHandler.
     */
    private void sendBoardMessage(int msgType, int actionType) {
        if (eventHandler == null) return;
        Message message = eventHandler.obtainMessage();
        Bundle data = new Bundle();
        data.putInt("wkb.core.handler.msgType", msgType);
        data.putInt("wkb.core.handler.actionType", actionType);
        message.setData(data);
        eventHandler.sendMessage(message);
    }

    /**
     * Stores the board resolution in AppContext as well, so later controllers start with it, then
     * recomputes the scale.
     */
    private void setScreenSize(float width, float height, int direct) {
        this.screenWidth = width;
        this.screenHeight = height;
        AppContext.setBthDeviceMaxWidth(screenWidth);
        AppContext.setBthDeviceMaxHeight(screenHeight);
        updateScale();
    }

    /**
     * Public entry for the output size; the scale is recomputed with the current board resolution.
     */
    public void setRawSize(float width, float height) {
        this.rawWidth = width;
        this.rawHeight = height;
        updateScale();
    }

    /**
     * Posting instead of calling Wkb directly moves delivery onto touchHandler's thread, whatever
     * thread the tablet callback ran on.
     */
    private void sendTouchMessage(int action, float x, float y, short pressure) {
        Message message = touchHandler.obtainMessage();
        Bundle bundle = message.getData();
        bundle.putInt("event", action);
        bundle.putFloat("x", x);
        bundle.putFloat("y", y);
        bundle.putShort("pressure", pressure);
        touchHandler.sendMessage(message);
    }

    //手写板按键
    @Override
    public void onGetBleUsbHardKeyBroad(byte dev, short status, short extra) {
        // Each case is a single bit of status, with -32768 being the top bit of the short. The
        // mapping is not in bit order: 4096 gives 905 and 1024 gives 904. Zero, or any value with
        // two or more bits set, hits default and sends nothing.
        Log.d("#######", status + "");
        int actionType = 0;
        switch (status) {
            case -32768:
                actionType = 901;
                break;
            case 16384:
                actionType = 902;
                break;
            case 8192:
                actionType = 903;
                break;
            case 4096:
                actionType = 905;
                break;
            case 2048:
                actionType = 906;
                break;
            case 1024:
                actionType = 904;
                break;
            case 512:
                actionType = 907;
                break;
            case 256:
                actionType = 908;
                break;
            case 128:
                actionType = 909;
                break;
            case 64:
                actionType = 910;
                break;
            case 32:
                actionType = 911;
                break;
            case 16:
                actionType = 912;
                break;
            case 8:
                actionType = 913;
                break;
            case 4:
                actionType = 914;
                break;
            case 2:
                actionType = 915;
                break;
            case 1:
                actionType = 916;
                break;
            default:
                return;
        }
        // Keys share msgType 20001 with connection states, so receivers tell them apart by
        // actionType: 901-916 for keys, 0-5 for connection.
        sendBoardMessage(20001, actionType);
    }

    /**
     * 手写板坐标事件
     *
     * @param dev      事件类型
     * @param x        x坐标
     * @param y        y坐标
     * @param pressure 压力
     */
    @Override
    public void onGetBleUsbDataReturn(byte dev, short x, short y, short pressure) {
        // Widened to int so the unsigned correction below cannot overflow a short.
        int ix = x;
        int iy = y;
        // x arrives as a signed short and is read back as unsigned: negatives are shifted by 65536,
        // so -1 becomes 65535, and 0 stays 0. y is used unchanged.
        if (ix < 0) ix += 32768 + 32768;
        // Example with scaleX 0.5: raw x -1 becomes 65535, giving px 32767.5.
        float px = ix * scaleX;
        float py = iy * scaleY;
        // dev is a signed byte, so the hex constant is cast before comparing. The first move after
        // a pen up is sent unthrottled as ACTION_DOWN; later moves are forwarded only when 16 ms
        // have passed, and the rest are dropped.
        if (dev == (byte) 0xA1) {//pen move
            moveCount++;
            long now = System.currentTimeMillis();
            if (moveCount == 1) {
                lastEventTime = now;
                sendTouchMessage(MotionEvent.ACTION_DOWN, px, py, pressure);
                return;
            }
            // Example: last sent at 1000 ms, so a packet at 1010 is dropped, while one at 1016 is
            // sent and becomes the new base.
            long timeBetween = now - lastEventTime;
            if (timeBetween >= 16) {
                lastEventTime = now;
                sendTouchMessage(MotionEvent.ACTION_MOVE, px, py, pressure);
            }
        }

        // With no moves since the last up this is hover, forwarded as ACTION_HOVER_MOVE under the
        // same 16 ms throttle. Otherwise it ends the stroke: moveCount resets and ACTION_UP is
        // always sent.
        if (dev == (byte) 0xA0) { //pen up
            if (moveCount == 0) { // 无移动
                long now = System.currentTimeMillis();
                long timeBetween = now - lastEventTime;
                if (timeBetween >= 16) {
                    lastEventTime = now;
                    sendTouchMessage(MotionEvent.ACTION_HOVER_MOVE, px, py, pressure);
                }
            } else {
                moveCount = 0;
                sendTouchMessage(MotionEvent.ACTION_UP, px, py, pressure);
                // Restarting the clock here makes the next hover wait 16 ms after the up.
                lastEventTime = System.currentTimeMillis();
            }
        }

        // Sent on every such packet without throttling and without touching moveCount. If it
        // arrives mid-stroke, the next 0xA1 is still treated as a move rather than a down.
        if (dev == (byte) 0xC0) {
            sendTouchMessage(MotionEvent.ACTION_HOVER_EXIT, px, py, pressure);
        }

    }

    @Override
    public void onGetBleUsbConnectType(int bleOrUsb) {//设备状态改变
        Log.d("WritingBoardListener", "onGetBleUsbConnectType " + bleOrUsb);
        // Codes 0, 4 and 5 are forwarded as they are too; 2 and any other value send nothing.
        switch (bleOrUsb) { // 1-连接失败, 3-连接断开
            case 0:
                sendBoardMessage(20001, 0);
                break;
            case 1:
                Log.d("WritingBoardListener", "连接失败");
                sendBoardMessage(20001, 1);
                break;
            case 3:
                Log.d("WritingBoardListener", "连接断开");
                sendBoardMessage(20001, 3);
                break;
            case 4:
                sendBoardMessage(20001, 4);
                break;
            case 5:
                sendBoardMessage(20001, 5);
                break;


        }
    }


    // 画板分辨率回调
    @Override
    public void onGetBleUsbScrrenMax(int ios, int width, int height, int data3, int endian) {
        Log.d("WritingBoardListener", "onGetBleUsbScrrenMax " + width + ", " + height);
        int wx = 0;// 画板原始分辨率
        int wy = 0;
        // Negative sizes are read back as unsigned by a shift of 65536, the same as x coordinates.
        if (width >= 0) wx = width;
        else wx = width + 32768 + 32768;
        if (height >= 0) wy = height;
        else wy = height + 32768 + 32768;
        // The corrected size becomes the divisor of the scale and is persisted through
        // setScreenSize.
        setScreenSize(wx, wy, endian);
    }

    @Override
    public void onGetBleDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
        Log.d("WritingBoardListener", "onGetBleDevice " + bluetoothDevice.getAddress());
        // Every reported device is connected to at once by its address; no filtering happens here.
        BluetoothModule.getInstance().createBluetoothGattCustom(BaseApplication.context(), bluetoothDevice.getAddress());
    }

    @Override
    public void onGetBleStorage(String writingBoardInfo) {
        Log.d("WritingBoardListener", "onGetBleStorage " + writingBoardInfo);
    }

    @Override
    public void onGetBleFlashFlag(boolean result) {
        Log.d("WritingBoardListener", "onGetBleFlashFlag " + result);
    }

    @Override
    public void onGetBleUsbSolfKeyBroad(byte dev, short x, short flag) {
    }

    @Override
    public void onGetBleUsbBatteryLevel(String level) {
        Log.d("WritingBoardListener", "onGetBleUsbBatteryLevel " + level);
    }


}
