/*
 * Screen sharing to a PC found by QR code. A scanned URL yields a stack of candidate IPs. Each IP
 * is probed in turn with a UDP test, and the first one that answers leads to a screen-capture
 * consent request. With the consent result, a StreamScreenShare is started at the chosen quality,
 * and its status messages come back through mScreenShareHandler. ipStack is shared by the retry
 * loop and that handler: a successful link clears it, so a later drop reports the network error
 * instead of trying other IPs. reset must run before scanning, and connect(int, Intent) only works
 * after requestScreenCapture with no disconnect in between.
 */
package com.lordanor.wkb.presenter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.screenshare.StreamScreenShare;
import com.lordanor.wkb.util.ScreenUtils2;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import wkb.core2.export.Wkb;

public class ScreenSharePresenter implements QRCodeView.Delegate, BasePresenter {
    /**
     * All user-facing status goes out as messages on mUIHandler, each carrying a bundle with a
     * code and a message; see showConnectTips.
     */
    private Activity mContext;
    private Handler mScreenShareHandler;
    /**
     * Set when the PC ends the share (message 90) so that the drop which follows is not treated as
     * an error to reconnect from.
     */
    private boolean mClientQuit;

    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mMediaProjection;
    private StreamScreenShare mStreamScreenShare;
    public static final String AUDIO_KEY = "SHARE_AUDIO";
    public static final String QUALITY_KEY = "SHARE_PICTURE_QUALITY";
    public static final String SIZE_KEY = "SHARE_PICTURE_SIZE";
    private boolean mShareAudio = false;
    private boolean mFullScren = false;
    /**
     * Starts true; setStaticFrameRate flips it and the value is applied on the next share start.
     */
    private boolean mStaticFrameRate = true;

    private Handler mUIHandler;
    private QRCodeView mQRCodeView;
    private String mIp;

    private Stack<String> ipStack;
    private Stack<String> dtVersion;

    private ConnectionTest connectionTest;


    public static final int BAD_QRCODE = 10010;
    public static final int OPEN_CAMERA_ERROR = 10011;
    public static final int TRY_TO_CONNECT = 10012;
    public static final int NETWORK_ERROR = 10014;

    /**
     * Must be called before scan and before any scan callback, since later steps use the activity,
     * view and UI handler stored here.
     */
    public void reset(Activity context, QRCodeView qrCodeView, Handler handler) {
        mContext = context;
        mQRCodeView = qrCodeView;
        mUIHandler = handler;
        mQRCodeView.setDelegate(this);
    }

    /**
     * Audio and full-screen choices are read here, at scan time, where any nonzero stored value
     * means on; quality is read later, when the share starts.
     */
    public void scan() {
        int value = AppContext.get(AUDIO_KEY, 0);
        mShareAudio = value != 0;
        value = AppContext.get(SIZE_KEY, 0);
        mFullScren = value != 0;

        mQRCodeView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        mQRCodeView.showScanRect(); // 显示扫描框
        mQRCodeView.startSpot(); // 开始识别
    }

    /**
     * A URL without a usable ip parameter is reported as a bad QR code. Otherwise any running
     * share is stopped without release, a new UDP tester is made, and the IPs are tried one by
     * one.
     */
    private void analysisAddress(String url) {
        getIp(url);

        if (ipStack == null || ipStack.isEmpty()) {
            showConnectTips(BAD_QRCODE, "1. 二维码错误");
        } else {
            disconnect(false);
            connectionTest = new UdpConnectionTest();
            connect();
        }
    }

    /**
     * Only URLs with the expected prefix are parsed; any other text leaves ipStack empty, which
     * the caller reports as a bad QR code.
     */
    private void getIp(String url) {
        ipStack = new Stack<>();

        // 二维码内容形如 <地址>?ip=<ip1>,<ip2>&version=<版本>
        if (url.startsWith("http://www.share-host.example")) {
            Map<String, String> params = getParams(url);
            ipStack = getParam(params, "ip");
            dtVersion = getParam(params, "version");
        }
    }

    /**
     * Splits "host?ip=a,b&version=3" into {ip=a,b, version=3}. It returns null unless there is
     * exactly one '?'. Pairs with no value are skipped, a duplicate key keeps its last value, and
     * "k=v=w" keeps only v.
     */
    private Map<String, String> getParams(String url) {
        String[] question = url.split("\\?");

        if (question.length == 2) {
            String[] params = question[1].split("&");

            if (params.length > 0) {
                Map<String, String> map = new HashMap<>();
                for (String string : params) {
                    String[] keyValue = string.split("=");
                    if (keyValue.length < 2) {
                        continue;
                    }
                    map.put(keyValue[0], keyValue[1]);
                }
                return map;
            }
        }
        return null;
    }

    /**
     * Splits the value on commas and pushes each piece in order, so pop returns them last-first:
     * "a,b" tries b before a. It returns null when the map is null or the key is absent.
     */
    private Stack<String> getParam(Map<String, String> map, String key) {
        Stack<String> result = null;
        if (map == null) {
            return result;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey().equals(key)) {
                String[] ipPices = entry.getValue().split(",");

                result = new Stack<>();
                for (String ipPice : ipPices) {
                    result.push(ipPice);
                }
                break;
            }
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void connect() {
        // Reached once every IP has failed, or on a drop after success cleared ipStack;
        // shareToClient then gets the last tried IP and false.
        if (ipStack == null || ipStack.isEmpty()) {
            String msg = String.format("1. 请确保%s与电脑在同一局域网内\r\n2. 请检查windows防火墙是否禁用了“示例·互动教学”访问网络",
                    ScreenUtils2.getDeviceType(mContext));
            showConnectTips(NETWORK_ERROR, msg);

            // A share object with zero bitrate and width is built only to tell the PC, via
            // shareToClient with false, that the connection failed.
            mStreamScreenShare = new StreamScreenShare(mContext, mScreenShareHandler, 0, 0);
            mStreamScreenShare.shareToClient(mIp, false);
        } else {
            // Remembers the IP under test, so getLastConnectIp and the failure report above name
            // the last one tried.
            mIp = ipStack.pop();
            showConnectTips(TRY_TO_CONNECT, "正在建立连接...");
            connectionTest.test(mIp, mConnectTestHandler);
        }
    }

    /**
     * Created with the presenter, so it runs on the Looper of the thread that builds the
     * presenter; each timeout pops the next IP until connect() finds the stack empty.
     */
    private Handler mConnectTestHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConnectionTest.STATUS_TEST_OK:
                    requestScreenCapture();
                    break;
                case ConnectionTest.STATUS_TEST_TIMEOUT:
                    // 当前IP不可达，尝试下一个
                    showConnectTips(6, "连接异常");
                    connect();
                    break;
            }
            return false;
        }
    });

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void requestScreenCapture() {
        mMediaProjectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mMediaProjectionManager != null) {
            Intent intent = mMediaProjectionManager.createScreenCaptureIntent();
            mContext.startActivityForResult(intent, 1030);
        }else {
            AppContext.showToast("您的设备不支持屏幕共享");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void connect(int resultCode, Intent data) {
        mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);

        if (mMediaProjection != null) {
            // The handler is made before the StreamScreenShare so that the share reports to the
            // new handler and not one cleared by disconnect.
            initScreenShareHandler();
            int bitRate = 1048576;
            int useWidth = 960;

            int select = AppContext.get(QUALITY_KEY, 0);
            switch (select) {
                case 1:
                    bitRate *= 2;
                    useWidth = 1024;
                    break;
                case 2:
                    bitRate *= 3;
                    useWidth = 1280;
                    break;
                default:
                    break;
            }
            mStreamScreenShare = new StreamScreenShare(mContext, mScreenShareHandler, bitRate, useWidth);

            mStreamScreenShare.setMediaProjection(mMediaProjection);
            mStreamScreenShare.setShareAudio(mShareAudio);
            mStreamScreenShare.setFullScreen(mFullScren);
            mStreamScreenShare.setStaticFrameRate(mStaticFrameRate);
            mStreamScreenShare.shareToClient(mIp, true);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initScreenShareHandler() {
        mScreenShareHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                try {
                    switch (message.what) {
                        case 0:
                            showConnectTips(0, "...");
                            break;
                        case 1://与客户端建立连接
                            // Clearing the candidates makes any later reconnect go straight to the
                            // failure branch of connect().
                            ipStack = null;
                            mClientQuit = false;
                            showConnectTips(1, "已建立连接");
                            setShareAudio(mShareAudio);
                            AppContext.set("STATUS_SHARESCREEN", 1);
                            break;
                        case 2:
                            setShareAudio(false);
                            if (!mClientQuit) {
                                showConnectTips(2, "连接异常");
                                connect();
                            }
                            break;
                        case 6:
                            setShareAudio(false);
                            if (!mClientQuit) {
                                showConnectTips(6, "连接异常");
                                connect();
                            }
                            break;
                        case 90://PC端退出同屏
                            mClientQuit = true;
                            setShareAudio(false);
                            AppContext.set("STATUS_SHARESCREEN",0);
                            showConnectTips(90, "PC端已退出同屏");
                            AppContext.showToast("PC端已退出同屏");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void disconnect(boolean needRelease) {
        if (mStreamScreenShare != null) {
            setShareAudio(false);
            mStreamScreenShare.stopSharing(needRelease);
        }
        // After this, connect(int, Intent) needs a fresh requestScreenCapture().
        mScreenShareHandler = null;
        mMediaProjection = null;
        mMediaProjectionManager = null;
        // With mIp cleared, getLastConnectIp returns null until the next IP is tried.
        mIp = null;
    }

    public void stopCamera() {
        mQRCodeView.stopCamera();
    }

    public void onDestroy() {
        mQRCodeView.onDestroy(); // 销毁二维码扫描控件
    }

    public boolean isSharing() {
        return mStreamScreenShare != null && mStreamScreenShare.isSharing();
    }

    public String getLastConnectIp() {
        return mIp;
    }

    /**
     * The message's what stays at its default of 0; receivers must read the bundle's "code", which
     * mixes this class's constants with the stream codes 0, 1, 2, 6 and 90.
     */
    private void showConnectTips(int code, String msg) {
        Message message = mUIHandler.obtainMessage();
        Bundle bundle = message.getData();
        bundle.putInt("code", code);
        bundle.putString("msg", msg);
        mUIHandler.sendMessage(message);
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    /**
     * Routes output 2 of both media players into the share's audio channel, or takes it out.
     * Enabling clears the channel first, so repeated calls do not add the buffers twice. Requires
     * a non-null mStreamScreenShare.
     */
    private void setShareAudio(boolean enabled) {
        if (enabled) {//同屏开始后再设置播放音乐音频同屏
            mStreamScreenShare.getAudioChannel().clear();

            mStreamScreenShare.getAudioChannel().add(Wkb.getUIMP3Player().getOutputBuffer(2));
            Wkb.getUIMP3Player().setOutputFlag(2, true);
            mStreamScreenShare.getAudioChannel().add(Wkb.getSuperMP4Player().getOutputByteBuffer(2));
            Wkb.getSuperMP4Player().setFlag(2, true);
        } else {
            Wkb.getUIMP3Player().setOutputFlag(2, false);
            mStreamScreenShare.getAudioChannel().remove(Wkb.getUIMP3Player().getOutputBuffer(2));
            Wkb.getSuperMP4Player().setFlag(2, false);
            mStreamScreenShare.getAudioChannel().remove(Wkb.getSuperMP4Player().getOutputByteBuffer(2));
        }
    }

    /**
     * Toggles rather than sets the value; it takes effect only when connect(int, Intent) next
     * starts a share.
     */
    public void setStaticFrameRate() {
        mStaticFrameRate = !mStaticFrameRate;
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        analysisAddress(result);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        showConnectTips(OPEN_CAMERA_ERROR, "1. 开启摄像头出错");
    }

    @Override
    public void onAppExit() {
        // disconnect turns the share's audio off first. It passes release to stopSharing, unlike
        // the rescan path, which passes false.
        disconnect(true);
    }
}
