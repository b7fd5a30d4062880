/*
 * Receives pen-tablet callbacks and turns them into drawing-engine input and UI messages. Raw pen
 * coordinates are scaled from the device's reported range to the canvas size, using factors
 * recomputed whenever either size changes. They are then offset by the page margins and passed to
 * Wkb in one reused WritingBoardEvent. Button codes drive a small press/move/release tracker that
 * throttles move and hover events to one per 16 ms, and hardware keys and connection states are
 * only forwarded to the supplied Handler as messages.
 */
package com.lordanor.wkb.listener;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixreno.support.bluetooth.BluetoothModule;
import com.selnolin.pentabletinterfacelibrary.IBleUsbDataReturnInterface;
import com.selnolin.pentabletinterfacelibrary.ILordaNorBleInterface;

import wkb.core2.export.Wkb;
import wkb.core2.export.WritingBoardEvent;

public class WritingBoardListener implements IBleUsbDataReturnInterface, ILordaNorBleInterface {
    /**
     * Connection-state codes mirror onGetBleUsbConnectType's type argument; they travel as
     * actionType in the same 20001 message as the SOFTKEY codes, whose 901+ range keeps the two
     * sets apart.
     */
    public static final int CONNECT_DEVICE_TYPE_SUCCESS = 0;
    public static final int CONNECT_DEVICE_TYPE_ONFAIL = 1;
    public static final int CONNECT_DEVICE_TYPE_DISCONNECT = 3;
    public static final int CONNECT_DEVICE_TYPE_ADDRESS_NULL = 4;
    public static final int CONNECT_DEVICE_TYPE_BLUETOOTH_CLOSE = 5;
    /**
     * Key codes sent as actionType by onGetBleUsbHardKeyBroad and consumed by
     * WritingBoardEventHandler.handleEvent.
     */
    public static final int SOFTKEY_NEW_PROJECT = 901;
    public static final int SOFTKEY_CLEAN_PAGE = 902;
    public static final int SOFTKEY_ERASER = 903;
    public static final int SOFTKEY_COLOR_WHITE = 904;
    public static final int SOFTKEY_COLOR_RED = 905;
    public static final int SOFTKEY_COLOR_BLACK = 906;
    public static final int SOFTKEY_MOVE = 907;
    public static final int SOFTKEY_PRE_STEP = 908;
    public static final int SOFTKEY_PRE_PAGE = 909;
    public static final int SOFTKEY_NEXT_PAGE = 910;
    public static final int SOFTKEY_RECORD = 911;
    public static final int SOFTKEY_PAUSE = 912;
    public static final int SOFTKEY_A = 913;
    public static final int SOFTKEY_B = 914;
    public static final int SOFTKEY_C = 915;
    public static final int SOFTKEY_D = 916;
    private static final String TAG = "WritingBoardListener";
    private Context mContext;
    /**
     * A single instance is refilled for every touch event, so Wkb receives the same object each
     * time.
     */
    private WritingBoardEvent mWritingBoardEvent;
    private Handler mMsgHandler;
    private float mCanvasContainerWidth;
    private float mCanvasContainerHeight;
    private float mDeviceMaxWidth;
    private float mDeviceMaxHeight;
    private float mDeviceMaxPressure;
    /**
     * Multipliers from raw device units to canvas pixels; they stay 0 until both the canvas size
     * and the device range are known.
     */
    private float mPointXScale;
    private float mPointYScale;
    /**
     * Time in ms of the last emitted event, used for the 16 ms throttle.
     */
    private long writingBoardTouchStart;
    /**
     * Counts consecutive 0xA1 reports since the last 0xA0; zero means no press is in progress.
     */
    private long writingBoardTouchCount;

    public WritingBoardListener(Context context, Handler msgHandler) {
        this.mContext = context;
        this.mMsgHandler = msgHandler;
        this.mWritingBoardEvent = new WritingBoardEvent(0, 0.0f, 0.0f, 0);
    }

    /**
     * 设置Canvas尺寸
     *
     * @param canvasContainerWidth
     * @param canvasContainerHeight
     */
    public void setCanvasSize(float canvasContainerWidth, float canvasContainerHeight) {
        // May be called before or after the device range arrives; the scales become usable once
        // both are set.
        this.mCanvasContainerWidth = canvasContainerWidth;
        this.mCanvasContainerHeight = canvasContainerHeight;
        //重新计算坐标转换系数
        setPointScale();
    }

    /**
     * 设置设备参数,包括设备的最大宽高,最大压力
     *
     * @param width
     * @param height
     * @param pressure
     */
    private void setDeviceParams(float width, float height, int pressure) {
        // Reached only from onGetBleUsbScrrenMax; the int pressure is stored as a float.
        this.mDeviceMaxWidth = width;
        this.mDeviceMaxHeight = height;
        this.mDeviceMaxPressure = pressure;
        //主动重新计算坐标转换系数
        setPointScale();
    }

    /**
     * 计算坐标转换系数
     */
    private void setPointScale() {
        // If a divisor is zero the update is skipped and the previous scales are kept (initially
        // 0, which maps every point to the origin before margins).
        if (mCanvasContainerHeight != 0 && mDeviceMaxWidth != 0 && mDeviceMaxHeight != 0) {
            float mCanvasAspectRatio = mCanvasContainerWidth / mCanvasContainerHeight;
            //适配方式,宽度变换
            float mDeviceAspectRatio = 1.418919f;
            // Within 0.15 of the board ratio, each axis is stretched on its own; for example, a
            // 1024x768 canvas (ratio 1.333, off by 0.086) gives X = 1024/maxW and Y = 768/maxH.
            if (Math.abs(mCanvasAspectRatio - mDeviceAspectRatio) < 0.15f) {
                mPointXScale = mCanvasContainerWidth / mDeviceMaxWidth;
                mPointYScale = mCanvasContainerHeight / mDeviceMaxHeight;
            } else if (mCanvasAspectRatio > mDeviceAspectRatio) {
                // For a wider canvas the board spans the full width and the height follows from
                // the fixed ratio; for example, 1920x1080 gives 1920/1.418919 ≈ 1353, so y values
                // run up to about 1353, past the 1080 canvas height.
                mPointXScale = mCanvasContainerWidth / mDeviceMaxWidth;
                float screenRealHeight = mCanvasContainerWidth / mDeviceAspectRatio;
                mPointYScale = screenRealHeight / mDeviceMaxHeight;
            } else {
                // For a taller canvas the board spans the full height and the width is height ×
                // 1.418919; for example, 800x800 gives about 1135.
                float screenRealWidth = mCanvasContainerHeight * mDeviceAspectRatio;
                mPointXScale = screenRealWidth / mDeviceMaxWidth;
                mPointYScale = mCanvasContainerHeight / mDeviceMaxHeight;
            }
        }
    }

    /**
     * Ble Usb的默认监听
     * 6、获取触摸事件及其坐标,压力
     */
    @Override
    public void onGetBleUsbDataReturn(byte bleButton, short bleX, short bleY, short blePressure) {
        Log.d("#######", bleX + ", " + bleY + ", " + System.currentTimeMillis());
        // Negative raw X and Y are treated as wrapped unsigned readings and shifted by 65536; e.g.
        // -100 becomes 65436.
        final int fixX = (bleX >= 0 ? bleX : (bleX + 32768 + 32768));
        final int fixY = (bleY >= 0 ? bleY : (bleY + 32768 + 32768));
        // Scaling happens before the margin is subtracted, so the margins are in canvas pixels.
        float x = fixX * mPointXScale - Wkb.getPageLeftMargin();
        float y = fixY * mPointYScale - Wkb.getPageTopMargin();

        // The first 0xA1 after a release emits type 0 and starts the timer. Later ones emit type 2
        // only if at least 16 ms have passed since the last emitted event; reports at 0, 5 and 17
        // ms emit at 0 and 17.
        if (bleButton == (byte) 0xA1) {
            writingBoardTouchCount++;
            if (writingBoardTouchCount == 1) {
                writingBoardTouchStart = System.currentTimeMillis();
                mWritingBoardEvent.set(0, x, y, blePressure);
                Wkb.onWritingBoardTouchEvent(mWritingBoardEvent);
            } else {
                long current = System.currentTimeMillis();
                if (current - writingBoardTouchStart >= 16) {
                    writingBoardTouchStart = current;
                    mWritingBoardEvent.set(2, x, y, blePressure);
                    Wkb.onWritingBoardTouchEvent(mWritingBoardEvent);
                }
            }
        }
        // A 0xA0 with no 0xA1 before it emits type 7, throttled like moves. A 0xA0 right after
        // 0xA1 reports emits type 1 once, clears the counter and restarts the timer, so a
        // following 0xA0 within 16 ms is dropped.
        if (bleButton == (byte) 0xA0) {
            if (writingBoardTouchCount == 0) {
                long current = System.currentTimeMillis();
                if (current - writingBoardTouchStart >= 16) {
                    writingBoardTouchStart = current;
                    mWritingBoardEvent.set(7, x, y, blePressure);
                    Wkb.onWritingBoardTouchEvent(mWritingBoardEvent);
                }
            } else {
                writingBoardTouchCount = 0;
                mWritingBoardEvent.set(1, x, y, blePressure);
                Wkb.onWritingBoardTouchEvent(mWritingBoardEvent);
                writingBoardTouchStart = System.currentTimeMillis();
            }
        }
        //橡皮
        if (bleButton == -64) {
            mWritingBoardEvent.set(10, x, y, blePressure);
            Wkb.onWritingBoardTouchEvent(mWritingBoardEvent);
        }
    }

    /**
     * Ble Usb的默认监听
     * 7、获取软按键,硬按键事件
     */
    @Override
    public void onGetBleUsbHardKeyBroad(byte bleHardButton, short bleHardX, short bleHardY) {
        Log.d("#######", bleHardX + "");
        // Only bleHardX selects the key; bleHardButton and bleHardY are ignored, unlisted values
        // send nothing, and no Wkb call is made here.
        switch (bleHardX) {
            //新建项目
            case 0x0100:
                updateUI(20001, SOFTKEY_NEW_PROJECT);
                break;
            //重置页面
            case 0x0200:
                updateUI(20001, SOFTKEY_CLEAN_PAGE);
                break;
            //橡皮
            case 0x0300:
                updateUI(20001, SOFTKEY_ERASER);
                break;
            //红色
            case 0x0400:
                updateUI(20001, SOFTKEY_COLOR_RED);
                break;
            //黑色
            case 0x0500:
                updateUI(20001, SOFTKEY_COLOR_BLACK);
                break;
            //白色
            case 0x0600:
                updateUI(20001, SOFTKEY_COLOR_WHITE);
                break;
            //移动
            case 0x0700:
                updateUI(20001, SOFTKEY_MOVE);
                break;
            //上一步
            case 0x0800:
                updateUI(20001, SOFTKEY_PRE_STEP);
                break;
            //上一页
            case 0x0900:
                updateUI(20001, SOFTKEY_PRE_PAGE);
                break;
            //下一页
            case 0x0a00:
                updateUI(20001, SOFTKEY_NEXT_PAGE);
                break;
            //录制
            case 0x0b00:
                updateUI(20001, SOFTKEY_RECORD);
                break;
            //暂停
            case 0x0c00:
                updateUI(20001, SOFTKEY_PAUSE);
                break;
            //A
            case 0x0d00:
                updateUI(20001, SOFTKEY_A);
                break;
            //B
            case 0x0e00:
                updateUI(20001, SOFTKEY_B);
                break;
            //C
            case 0x0f00:
                updateUI(20001, SOFTKEY_C);
                break;
            //D
            case 0x1000:
                updateUI(20001, SOFTKEY_D);
                break;
            default:
                break;
        }
    }

    /**
     * Ble Usb的默认监听
     * 8、获取软按键事件
     */
    @Override
    public void onGetBleUsbSolfKeyBroad(byte bleSolfButton, short bleSolfX, short bleSolfY) {
    }

    /**
     * Ble Usb的默认监听
     * 2、获取屏幕的参数
     */
    @Override
    public void onGetBleUsbScrrenMax(int rc, int maxX, int maxY, int maxButton, int maxPressure) {
        Log.d(TAG, "onGetBleUsbScrrenMax " + maxX + ", " + maxY);
        // Non-positive values are shifted by 65536, so -1 becomes 65535 and 0 becomes 65536;
        // storing them recomputes the point scales.
        setDeviceParams((maxX > 0 ? maxX : (maxX + 32768 + 32768)), (maxY > 0 ? maxY : (maxY + 32768 + 32768)), maxPressure);
    }

    /**
     * Ble Usb的默认监听
     * 3、获取电池电量
     */
    @Override
    public void onGetBleUsbBatteryLevel(String battery) {
        Log.d(TAG, "onGetBleUsbBatteryLevel " + battery);
    }

    /**
     * Ble Usb的默认监听
     * 1、获取连接状态
     * type ：
     * 0：连接成功
     * 1：连接失败
     * 3：断开连接
     * 4：连接地址空
     * 5：蓝牙关闭
     */
    @Override
    public void onGetBleUsbConnectType(int type) {
        Log.d(TAG, "onGetBleUsbConnectType " + type);
        // Any type not listed, such as 2, is reported to the UI as a disconnect.
        switch (type) {
            case CONNECT_DEVICE_TYPE_SUCCESS:
                updateUI(20001, CONNECT_DEVICE_TYPE_SUCCESS);
                break;
            case CONNECT_DEVICE_TYPE_ONFAIL:
                Log.d(TAG, "连接失败");
                updateUI(20001, CONNECT_DEVICE_TYPE_ONFAIL);
                break;
            case CONNECT_DEVICE_TYPE_DISCONNECT:
                Log.d(TAG, "连接断开");
                updateUI(20001, CONNECT_DEVICE_TYPE_DISCONNECT);
                break;
            case CONNECT_DEVICE_TYPE_ADDRESS_NULL:
                updateUI(20001, CONNECT_DEVICE_TYPE_ADDRESS_NULL);
                break;
            case CONNECT_DEVICE_TYPE_BLUETOOTH_CLOSE:
                updateUI(20001, CONNECT_DEVICE_TYPE_BLUETOOTH_CLOSE);
                break;
            default:
                updateUI(20001, CONNECT_DEVICE_TYPE_DISCONNECT);
                break;
        }
    }

    /**
     * LordaNor Ble的监听事件
     * 1、获取扫描到的设备
     */
    @Override
    public void onGetBleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Log.d(TAG, "onGetBleDevice " + device.getAddress());
        // Every scan result starts a connection to that device's address; rssi and scanRecord are
        // not consulted.
        BluetoothModule.getInstance().createBluetoothGattCustom(mContext, device.getAddress());
    }

    /**
     * Ble Usb的默认监听
     * 4、获取内存空间
     */
    @Override
    public void onGetBleStorage(String bleFlashData) {
        Log.d(TAG, "onGetBleStorage " + bleFlashData);
    }

    /**
     * Ble Usb的默认监听
     * 5、获取内存删除标志
     */
    @Override
    public void onGetBleFlashFlag(boolean flashFlag) {
        Log.d(TAG, "onGetBleFlashFlag " + flashFlag);
    }

    /**
     * 发消息去更新UI
     *
     * @param msgType    消息类型
     * @param actionType 动作类型
     */
    private void updateUI(int msgType, int actionType) {
        // Without a Handler the update is dropped silently.
        if (mMsgHandler != null) {
            Message msg = mMsgHandler.obtainMessage();
            Bundle data = new Bundle();// 存放数据

            // Receivers read these two keys from the message's Bundle; msgType is 20001 in every
            // call in this class.
            data.putInt("wkb.core.handler.msgType", msgType);
            data.putInt("wkb.core.handler.actionType", actionType);

            msg.setData(data);
            mMsgHandler.sendMessage(msg); // 向Handler发送消息,更新UI
        }
    }
}
