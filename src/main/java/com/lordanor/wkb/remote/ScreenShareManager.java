/*
 * Runs screen sharing to a server found by scanning a QR code, through one lazily created
 * instance. init supplies the activity, scanner view and UI handler. A valid scan builds a
 * ServerConfig, and connectToServer opens the command channel, whose messages arrive on
 * networkHandler. Errors retry the next address, while share parameters store the ports and client
 * size and then start capture, asking for capture permission first when no projection is held.
 * Stream events on shareHandler set the sharing flag, attach or detach player audio and notify
 * listeners. Close events run handleShareExit, and progress reaches the UI as code and msg bundles
 * on uiHandler.
 */
package com.lordanor.wkb.remote;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.offline.utils.OfflineUtil;
import com.lordanor.wkb.importer.RecordService;
import com.lordanor.wkb.util.ScreenUtils2;

import net.ixrono.sharescreen.common.StreamException;
import sound.pipeline.capture.mixer.ChannelMixer;
import app.stream2.CircularByteBuffer;

import java.util.ArrayList;
import java.util.List;

import wkb.core2.export.Wkb;

public class ScreenShareManager implements QRCodeView.Delegate {

    // 共享引擎，负责录屏推流
    private ScreenStreamer shareEngine;

    // 共享客户端，负责命令通道
    private CommandClient shareClient;

    // 共享状态监听器
    private List<ShareStateListener> listeners = new ArrayList<>();

    private Activity activity;

    private Handler uiHandler;

    /**
     * True from a successful stream connect (21001) until stopShare or handleShareExit runs;
     * updateCanvasLayout sends nothing while it is false.
     */
    private boolean sharing;

    /**
     * Makes init a one-time call until release clears it, so a second init with other views or
     * handlers is ignored.
     */
    private boolean initialized;

    /**
     * Read from the SHARE_AUDIO setting on each startScanner. It gates attachBuffer and
     * detachBuffer, and decides whether player audio is added to the mixer when the stream
     * connects.
     */
    private boolean audioEnabled;

    /**
     * Read from SHARE_PICTURE_SIZE on each startScanner and sent to the server once the command
     * channel connects.
     */
    private boolean pictureSizeEnabled;

    /**
     * Extra pixels added to the left margin in updateCanvasLayout before it is divided by the
     * screen width.
     */
    private int canvasOffset;


    // 扫描二维码得到的服务端信息
    private ServerConfig shareInfo;

    /**
     * the client width
     */
    private int clientWidth;

    /**
     * the client height
     */
    private int clientHeight;

    private ZXingView qrCodeView;

    /**
     * Only set when capture permission has to be requested. onProjectionGranted uses it below
     * Android 10, and both exit paths clear it.
     */
    private MediaProjectionManager projectionManager;

    /**
     * The server video port
     */
    private int videoPort;

    /**
     * The server audio port
     */

    private int audioPort;

    // 定义一个网络数据处理Handler
    private Handler networkHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any exception, such as NumberFormatException from a missing or non-numeric port, is
            // printed and swallowed so the handler keeps running. Returning false also lets the
            // plain Handler run its own empty handleMessage.
            try {
                switch (msg.what) {
                    case 11001: // 连接成功
                        shareInfo.selectCurrent();
                        shareClient.sendPictureSize(pictureSizeEnabled);
                        sendMessageToUi(11001, getRes(R.string.connected));
                        break;
                    // 11003 and 11005 both end the share through handleShareExit, while 11002
                    // retries instead.
                    case 11003:
                        Log.d("######", "NETWORK_CONNECTION_CLOSED");
                        handleShareExit();
                        break;
                    case 11002:
                        Log.d("######", "NETWORK_CONNECTION_ERROR");
                        // 换下一个地址重连
                        shareInfo.nextIndex();
                        // Each error retries with whatever address nextIndex leaves as current.
                        // connectToServer stops with message 10014 once that address is null.
                        connectToServer();
                        break;
                    case 11004: // 服务端返回共享参数
                        Bundle bundle = msg.getData();
                        // Values arrive as strings in the bundle. A missing or non-numeric key
                        // throws and is caught below, so startScreenCapture is not reached and
                        // earlier fields may already be updated.
                        videoPort = Integer.parseInt(bundle.getString("videoport"));
                        audioPort = Integer.parseInt(bundle.getString("audioport"));
                        clientWidth = Integer.parseInt(bundle.getString("clientwidth"));
                        clientHeight = Integer.parseInt(bundle.getString("clientheight"));
                        startScreenCapture();
                        break;
                    case 11005:
                        Log.d("######", "NETWORK_CONNECTION_QUIT");
                        handleShareExit();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    });



    /**
     * 定义一个串流数据处理Handler
     */
    private Handler shareHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 21001: // 串流连接成功
                        sendMessageToUi(21001, getRes(R.string.screen_share_connect_success));
                        // Adds the player buffers when audio is on and detaches them otherwise,
                        // before listeners are told the share started.
                        setStreamEnabled(audioEnabled);
                        sharing = true;
                        for (ShareStateListener l : listeners) l.onStart();
                        break;
                    case 21002: // 串流连接失败
                        setStreamEnabled(false);
                        sendMessageToUi(21002, getRes(R.string.screen_share_connect_fail));
                        break;
                    // This stream-close code shares the same exit path as the network close codes.
                    case 11006: // 串流关闭
                        setStreamEnabled(false);
                        handleShareExit();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    });


    /**
     * The instance is created on the first getInstance call through class initialization, which
     * the JVM runs once and thread-safely.
     */
    private static class SingletonHolder {
        private static final ScreenShareManager INSTANCE = new ScreenShareManager();
    }

    /**
     * Both channels live for the singleton's whole lifetime. The handlers they report to are field
     * initializers, already set before this body runs.
     */
    private ScreenShareManager() {
        shareClient = new CommandClient(networkHandler);
        shareEngine = new ScreenStreamer(shareHandler);
    }

    private String getRes(int resId) {
        return BaseApplication.resources().getString(resId);
    }

    /**
     * Does nothing before init or after release, because uiHandler is null then. The UI reads the
     * int "code" and the string "msg" from the message's bundle.
     */
    private void sendMessageToUi(int code, String msg) {
        if (uiHandler == null) return;
        Message message = uiHandler.obtainMessage();
        Bundle bundle = message.getData();
        bundle.putInt("code", code);
        bundle.putString("msg", msg);
        uiHandler.sendMessage(message);
    }


    /**
     * 连接到当前选中的服务端地址
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void connectToServer() {
        if (shareInfo == null || shareInfo.getCurrentAddress() == null) {
            // The 10014 text is formatted with the device type from ScreenUtils2.
            sendMessageToUi(10014, String.format(getRes(R.string.screen_share_need_attention), ScreenUtils2.getDeviceType(activity)));
            return;
        }
        sendMessageToUi(10012, getRes(R.string.is_connecting));
        shareClient.connect(shareInfo.getCurrentAddress(), shareInfo.getMainPort());
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startScreenCapture() {
        // If a projection is already held, streaming starts at once; otherwise a
        // capture-permission request with request code 1030 is launched, and onProjectionGranted
        // takes the granted result code and data to continue.
        if (!ProjectionHolder.getInstance().hasProjection()) {
            projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // 申请屏幕录制权限
            int code = R.string.device_do_not_support_screen_share;
            if (projectionManager != null) {
                // code starts as the no-screen-share message and changes to the
                // no-screen-recording message once a manager exists, so the toast shows which step
                // failed.
                code = R.string.device_do_not_support_screen_rec;
                try {
                    Intent captureIntent = projectionManager.createScreenCaptureIntent();
                    activity.startActivityForResult(captureIntent, 1030);
                    return;
                } catch (ActivityNotFoundException e) {
                }
            }
            BaseApplication.showToast(getRes(code));
        } else {
            startStream();
        }
    }

    /**
     * 处理共享断开
     */
    private void handleShareExit() {
        // 停止音频转发
        setStreamEnabled(false);

        // 隐藏离线课堂
        OfflineUtil.getInstance().hide();

        shareEngine.stop();
        shareClient.disconnect(false);

        // Clearing these means the next capture goes through startScreenCapture's permission check
        // again.
        sharing = false;
        ProjectionHolder.getInstance().release();
        projectionManager = null;
        sendMessageToUi(21003, getRes(R.string.screen_share_exited));
        BaseApplication.showToast(getRes(R.string.screen_share_exited));
        for (ShareStateListener l : listeners) l.onStop();
    }


    public static interface ShareStateListener {

        /**
         * when share started
         */
        void onStart();

        /**
         * when share stop
         */
        void onStop();
    }


    /**
     * 获取单例
     */
    public static final ScreenShareManager getInstance() {
        return ScreenShareManager.SingletonHolder.INSTANCE;
    }

    /**
     * 二维码扫描
     */
    public void startScanner() {
        // Settings are read on each scan, so a change applies to the next share; a stored 0, or
        // the default when unset, means off.
        audioEnabled = BaseApplication.get("SHARE_AUDIO", 0) != 0;
        pictureSizeEnabled = BaseApplication.get("SHARE_PICTURE_SIZE", 0) != 0;
        // qrCodeView must have been supplied by init; scan results come back to this manager's
        // Delegate methods.
        qrCodeView.setDelegate(this);
        qrCodeView.startCamera();
        qrCodeView.startSpotAndShowRect();
    }

    public void init(Activity activity, ZXingView qrCodeView, Handler uiHandler, int canvasOffset) {
        if (initialized) return;
        this.activity = activity;
        this.canvasOffset = canvasOffset;
        this.qrCodeView = qrCodeView;
        this.uiHandler = uiHandler;
        this.initialized = true;
    }

    /**
     * 添加一个监听器。
     */
    public void addListener(ShareStateListener listener) {
        this.listeners.add(listener);
    }

    /**
     * 移除一个监听器。
     */
    public void removeListener(ShareStateListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * 把指定的缓冲添加到共享音频的输入列表，仅在开启音频共享时生效。
     * 使用完成后请调用 {@link #detachBuffer(CircularByteBuffer)} 移除。
     */
    public void attachBuffer(CircularByteBuffer input) {
        // Returns quietly when audio sharing is off or the engine has no mixer session yet, so
        // callers may call it at any time.
        if (!audioEnabled) return;
        ChannelMixer engine = shareEngine.getSession();
        if (engine == null) return;
        engine.addSource(input);
    }

    /**
     * 把指定的缓冲从共享音频的输入列表中移除，仅在开启音频共享时生效。
     */
    public void detachBuffer(CircularByteBuffer input) {
        if (!audioEnabled) return;
        ChannelMixer engine = shareEngine.getSession();
        if (engine == null) return;
        engine.removeSource(input);
    }

    /**
     * 计算画布在屏幕中的相对区域并发送给服务端
     */
    public void updateCanvasLayout(boolean isFullScreen) {
        // Sends the canvas area as fractions of the screen, with full screen as (0, 0, 1, 1).
        if (!sharing) return;
        float left, top, width, height;
        if (isFullScreen) {
            left = top = 0;
            width = height = 1;
        } else {
            // 屏幕尺寸
            int ratio = Wkb.getScreenWidth();
            int heightRatio = Wkb.getScreenHeight();

            // 画布宽度
            int canvasWidth = Wkb.getCanvasContainerWidth();
            int canvasHeight = Wkb.getCanvasContainerHeight();

            // 屏幕与显示区域的差值
            int ratioOffsetX = ratio - Wkb.getDisplayWidth();
            int ratioOffsetY = heightRatio - Wkb.getDisplayHeight();

            // 画布两侧的空白
            int blackWidth = ratio - ratioOffsetX - canvasWidth;
            // Each margin reduces to the display size minus the canvas size, because the screen
            // size cancels out.
            int blackHeight = heightRatio - ratioOffsetY - canvasHeight;

            float blackLeft = blackWidth / 2f + canvasOffset;

            // Example: screen 1920x1080, display 1800x1080, canvas 1440x1080, offset 0 gives
            // blackWidth 360 and blackLeft 180. The result is left 0.09375, top 0, width 0.75 and
            // height 1.
            left = blackLeft / ratio;
            top = blackHeight / 2f / heightRatio;
            width = canvasWidth / (float) ratio;
            height = canvasHeight / (float) heightRatio;
        }
        shareClient.sendCrop(left, top, width, height);
    }


    public void resumeScanner() {
        if (qrCodeView != null) qrCodeView.stopCamera();
    }


    /**
     * 环境亮度变化回调，不做处理
     */
    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // do nothing
    }

    /**
     * 扫描二维码时打开摄像头失败
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
        sendMessageToUi(10011, getRes(R.string.open_camera_error));
    }

    /**
     * 处理扫描到的结果
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        // Each scan replaces shareInfo, discarding the address list and index from any earlier
        // scan.
        shareInfo = new ServerConfig();
        shareInfo.parseAddress(result);
        if (shareInfo.getVersion() < 2) {
            sendMessageToUi(10015, getRes(R.string.pc_screen_share_update_tip));
            return;
        }
        if (shareInfo.getCurrentAddress() == null) {
            sendMessageToUi(10010, String.format(getRes(R.string.qrcode_error), result));
            return;
        }
        // The address list is reordered by sortLocalFirst before the first connect, and 11002
        // errors then walk through it in that order.
        shareInfo.sortLocalFirst(activity);
        connectToServer();
    }


    private void vibrate() {
        Vibrator vibrator = (Vibrator) BaseApplication.context().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200L);
        }
    }


    /**
     * Does the same steps as handleShareExit, except that it does not hide the offline view, send
     * the exit message to the UI or show a toast.
     */
    public void stopShare() {
        setStreamEnabled(false);
        shareEngine.stop();
        shareClient.disconnect(false);

        sharing = false;
        ProjectionHolder.getInstance().release();
        projectionManager = null;

        for (ShareStateListener l : listeners) l.onStop();
    }


    /**
     * On Android 10 and above, the result goes to RecordService, started as a foreground service
     * with share set to true. startStream is not called in that branch.
     */
    public void onProjectionGranted(int resultCode, Intent data) {
        // Android 10 及以上通过前台服务获取录屏权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent(activity, RecordService.class);
            intent.putExtra("code", resultCode);
            intent.putExtra("data", data);
            intent.putExtra("share", true);
            activity.startForegroundService(intent);
        } else {
            // Below Android 10, the projection is made here from the manager set in
            // startScreenCapture and stored in ProjectionHolder before streaming.
            MediaProjection permission = projectionManager.getMediaProjection(resultCode, data);
            ProjectionHolder.getInstance().setProjection(permission);
            startStream();
        }
    }

    public boolean isSharing() {
        return sharing;
    }

    /**
     * These getters read shareInfo directly and so need a completed scan; only getShareMode checks
     * for null, and it returns 0 then.
     */
    public String getSessionKey() {
        return shareInfo.getCurrentAddress();
    }

    public List<String> getAddresses() {
        return shareInfo.getIps();
    }

    public String getServerAddress() {
        return shareInfo.describe();
    }

    public int getVersion() {
        return shareInfo.getVersion();
    }

    public int getShareMode() {
        if (shareInfo == null) return 0;
        return shareInfo.getTransferPort();
    }

    public String getToken() {
        return shareInfo.getCurrentIp();
    }

    public void release() {
        // Clears the init state so init can run again with a new activity. shareInfo, listeners
        // and any active stream are left as they are.
        initialized = false;
        if (qrCodeView != null) {
            qrCodeView.onDestroy();
            qrCodeView = null;
        }
        activity = null;
        uiHandler = null;
    }

    public void startStream() {
        // Without a projection, the command connection is dropped instead of streaming.
        if (!ProjectionHolder.getInstance().hasProjection()) {
            shareClient.disconnect(false);
            return;
        }
        try {
            // Streams to the current IP from shareInfo on the ports received with 11004. A
            // StreamException ends the share through handleShareExit.
            shareEngine.start(activity, ProjectionHolder.getInstance().acquire(),
                    audioEnabled, shareInfo.getCurrentIp(), videoPort, audioPort);
        } catch (StreamException e) {
            e.printStackTrace();
            handleShareExit();
        }
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    /**
     * With a mixer session, true calls releaseAll, then adds the output-2 buffers of the UI MP3
     * player and the MP4 player and sets both players' flags for output 2. False clears both flags
     * and removes the same two buffers. Without a session, nothing changes, including the flags.
     */
    private void setStreamEnabled(boolean enabled) {
        ChannelMixer engine = shareEngine.getSession();
        if (engine == null) return;
        if (enabled) {
            engine.releaseAll();

            engine.addSource(Wkb.getUIMP3Player().getOutputBuffer(2));
            Wkb.getUIMP3Player().setOutputFlag(2, true);

            engine.addSource(Wkb.getSuperMP4Player().getOutputByteBuffer(2));
            Wkb.getSuperMP4Player().setFlag(2, true);
        } else {
            Wkb.getUIMP3Player().setOutputFlag(2, false);
            engine.removeSource(Wkb.getUIMP3Player().getOutputBuffer(2));
            Wkb.getSuperMP4Player().setFlag(2, false);
            engine.removeSource(Wkb.getSuperMP4Player().getOutputByteBuffer(2));
        }
    }

}
