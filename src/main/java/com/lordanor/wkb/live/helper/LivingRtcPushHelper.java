/*
 * Feeds externally captured audio and I420 video into an RTC engine instead of the engine's own
 * devices. The constructor sets up the engine for external audio at 44100 Hz, 2 channels, and
 * registers a raw video data interface. configCapture then builds the RtcLive capturer, whose
 * callbacks push each audio buffer and video frame into the engine. startPushWithoutSurface stores
 * the join parameters and starts capture from a MediaProjection, and the first captured frame
 * triggers joinChannel with those stored values. configCapture must run before
 * startPushWithoutSurface, which calls rtcLive without a null check; most other methods pass
 * through to the engine and return early when it is null.
 */
package com.lordanor.wkb.live.helper;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.AliRtcRemoteUserInfo;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.live.bean.RTCAuthInfo;

import org.webrtc.alirtcInterface.ALI_RTC_INTERFACE;
import org.webrtc.sdk.SophonSurfaceView;

import wkb.core2.opengllive.rtccapture.OnRtcBufferAvailableListener;
import wkb.core2.opengllive.rtccapture.RtcLive;
import wkb.core2.recorderutil2.CropParams;

public class LivingRtcPushHelper {
    private final static String TAG = "LivingRtcPushHelper";
    /**
     * Created once during construction; isPuserNull reports on this reference, and the other
     * public methods use it as their guard.
     */
    private AliRtcEngine mAliRtcEngine;
    /**
     * Stays null until configCapture runs, so pause, resume and setCropPos do nothing before that.
     */
    private RtcLive rtcLive;
    /**
     * Written only by setResolution; the value 169 selects the 720x1280 profile and any other
     * value selects 720x960.
     */
    private int pushAspectratio;
    /**
     * rtcAuthInfo, liveid and username are stored by startPushWithoutSurface and read later in
     * onFirstFrameAvailable, so joining uses whatever values the last start call supplied.
     */
    private RTCAuthInfo rtcAuthInfo;
    private String liveid;
    private String username;

    /**
     * The order matters: initVideoPusher dereferences mAliRtcEngine without a null check, so the
     * engine must be created first.
     */
    public LivingRtcPushHelper() {
        initRTCEngineAndStartPreview();
        initVideoPusher();
    }

    /**
     * Returns the given canvas unchanged when it already has a view; otherwise it returns a new
     * canvas with a fresh SophonSurfaceView in auto render mode, so callers must use the returned
     * value.
     */
    public static AliRtcEngine.AliVideoCanvas createCanvasIfNull(Context context, AliRtcEngine.AliVideoCanvas aliVideoCanvas) {
        if (aliVideoCanvas == null || aliVideoCanvas.view == null) {
            aliVideoCanvas = new AliRtcEngine.AliVideoCanvas();
            aliVideoCanvas.view = new SophonSurfaceView(context);
            aliVideoCanvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        }
        return aliVideoCanvas;
    }

    private void initRTCEngineAndStartPreview() {
        if (mAliRtcEngine == null) {
            AliRtcEngine.setH5CompatibleMode(1);
            mAliRtcEngine = AliRtcEngine.getInstance(BaseApplication.context());
            mAliRtcEngine.enableSpeakerphone(true);
            mAliRtcEngine.setPlayoutVolume(100);
            // Audio is taken from pushExternalAudioFrameRawData rather than the microphone, at the
            // 44100 Hz, 2-channel format declared here.
            mAliRtcEngine.setExternalAudioSource(true, 44100, 2);
            mAliRtcEngine.setExternalAudioVolume(100);
            mAliRtcEngine.startAudioCapture();
            mAliRtcEngine.startAudioPlayer();
        }
    }


    /**
     * Set once by initVideoPusher; every video frame from RtcLive is delivered through it.
     */
    private ALI_RTC_INTERFACE.VideoRawDataInterface videoRawDataInterface;

    //初始化视频推流器,获取到该流的接口
    private void initVideoPusher() {
        ALI_RTC_INTERFACE.AliRawDataStreamType streamType;
        // Checked once at construction, before joinChannel turns screen publishing off, so the
        // stream type reflects the engine's state at that moment.
        if (mAliRtcEngine.isLocalScreenPublishEnabled()) {
            streamType = ALI_RTC_INTERFACE.AliRawDataStreamType.AliRTCSdk_Streame_Type_Screen;
        } else {
            streamType = ALI_RTC_INTERFACE.AliRawDataStreamType.AliRTCSdk_Streame_Type_Capture;
        }
        videoRawDataInterface = mAliRtcEngine.registerVideoRawDataInterface(streamType);
    }

    //加入频道
    private void joinChannel(RTCAuthInfo info, String liveid, final String username) {
        if (mAliRtcEngine == null) {
            return;
        }
        final AliRtcAuthInfo auth_info = new AliRtcAuthInfo();
        auth_info.setAppid(info.data.appid);
        auth_info.setNonce(info.data.nonce);
        auth_info.setTimestamp(info.data.timestamp);
        auth_info.setUserId(info.data.userid);
        auth_info.setGslb(info.data.gslb);
        auth_info.setToken(info.data.token);
        auth_info.setConferenceId(liveid);
        //设置自动发布
        mAliRtcEngine.configLocalScreenPublish(false);
        mAliRtcEngine.setAutoPublish(true, true);
        //加入频道
        mAliRtcEngine.joinChannel(auth_info, username);
    }

    // 设置裁切参数
    public void configCapture(final CropParams params) {
        // Each call replaces rtcLive with a new capturer. The listener is attached here, before
        // startPushWithoutSurface starts capture, so the first-frame callback is able to trigger
        // the join.
        rtcLive = new RtcLive();
        rtcLive.prepare(params);
        rtcLive.setOnBufferAvailableListener(new OnRtcBufferAvailableListener() {
            @Override
            public void onAudioBufferAvailable(byte[] bytes, int i, int i1) {
                //音频帧回调了，传给底层
                if (mAliRtcEngine != null) {
                    // The full array is pushed, with bytes.length as its size.
                    mAliRtcEngine.pushExternalAudioFrameRawData(bytes, bytes.length, 0);
                }
            }

            @Override
            public void onScreenCaptureBufferAvailable(final byte[] bytes, final int width, final int height) {
                if (videoRawDataInterface == null) {
                    return;
                }
                //视频帧回调了，传给底层
                ALI_RTC_INTERFACE.AliRawDataFrame frame = new ALI_RTC_INTERFACE.AliRawDataFrame();
                frame.format = ALI_RTC_INTERFACE.MediaStatesVideoFormat.I420;
                frame.frame = bytes;
                frame.width = width;
                frame.height = height;
                // The lineSize values are I420 plane strides: Y takes the full width, and U and V
                // take half of it; the fourth slot is 0 because there are only three planes. For
                // width 720 the strides are 720, 360 and 360, and a 720x1280 frame is 720*1280*3/2
                // = 1382400 bytes.
                frame.lineSize[0] = width;
                frame.lineSize[1] = width / 2;
                frame.lineSize[2] = width / 2;
                frame.lineSize[3] = 0;
                frame.rotation = 0;
                frame.video_frame_length = bytes.length;
                if (videoRawDataInterface != null) {
                    // The timestamp is converted from nanoTime to microseconds.
                    videoRawDataInterface.deliverFrame(frame, System.nanoTime() / 1000);
                }
            }

            @Override
            public void onFirstFrameAvailable() {
                // If a null auth info was passed to startPushWithoutSurface, capture still runs
                // but the channel is never joined.
                if (rtcAuthInfo == null) {
                    return;
                }
                //第一帧到达后加入频道
                joinChannel(rtcAuthInfo, liveid, username);
            }
        });
    }

    public int getPushAspectratio() {
        return pushAspectratio;
    }

    public boolean isPuserNull() {
        return mAliRtcEngine == null;
    }

    /**
     * Only rtcLive's video is paused here; the engine and its channel state are left untouched.
     */
    public void pause() {
        if (rtcLive == null || isPuserNull()) {
            return;
        }
        Log.i(TAG, "pause PUSHER");
        rtcLive.pauseVideo();
    }

    public void resume() {
        if (rtcLive == null || isPuserNull()) {
            return;
        }
        Log.i(TAG, "resume PUSHER");
        rtcLive.resumeVideo();
    }

    public void setCropPos(CropParams params) {
        if (rtcLive == null || isPuserNull()) {
            return;
        }
        rtcLive.setCropPos(params);
    }

    public void configRemoteCameraTrack(String userId, boolean enable) {
        if (mAliRtcEngine != null) {
            mAliRtcEngine.configRemoteCameraTrack(userId, true, enable);
            // Subscribing again after changing the camera track configuration makes the new
            // setting apply to that user's stream.
            mAliRtcEngine.subscribe(userId);
        }
    }

    /**
     * Capture is stopped before the engine is destroyed. Neither field is cleared, so isPuserNull
     * still returns false after this call.
     */
    public void destroy() {
        if (rtcLive != null) {
            rtcLive.stop();
        }
        if (mAliRtcEngine != null) {
            mAliRtcEngine.destroy();
        }
    }

    /**
     * Both listeners are cleared before stopping preview and leaving, so they receive no callbacks
     * from the leave. rtcLive keeps capturing until destroy is called.
     */
    public void endPush() {
        if (mAliRtcEngine != null) {
            mAliRtcEngine.setRtcEngineNotify(null);
            mAliRtcEngine.setRtcEngineEventListener(null);
            mAliRtcEngine.stopPreview();
            mAliRtcEngine.leaveChannel();
        }
    }

    public AliRtcRemoteUserInfo getUserInfo(String userName) {
        if (mAliRtcEngine != null) {
            return mAliRtcEngine.getUserInfo(userName);
        }
        return null;
    }

    public void setEngineNotify(AliRtcEngineNotify engineNotify) {
        if (mAliRtcEngine != null) {
            mAliRtcEngine.setRtcEngineNotify(engineNotify);
        }
    }

    public void setEventListener(AliRtcEngineEventListener listener) {
        if (mAliRtcEngine != null) {
            mAliRtcEngine.setRtcEngineEventListener(listener);
        }
    }

    public void setRemoteViewConfig(AliRtcEngine.AliVideoCanvas canvas, String uid, AliRtcEngine.AliRtcVideoTrack updateToShowName) {
        if (mAliRtcEngine == null) {
            return;
        }
        // The canvas is always bound to uid's camera track.
        mAliRtcEngine.setRemoteViewConfig(canvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
    }

    //根据推流宽高比设置RTC分辨率，169 对应 720x1280，其余对应 720x960
    public void setResolution(int aspectratio) {
        //在这里正式修改最终的推流分辨率
        pushAspectratio = aspectratio;
        AliRtcEngine.AliRtcVideoTrack videoTrack = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera;
        // For example, 169 gives the 720x1280 profile and 43 gives 720x960, both at 15 fps. The
        // swap flag is set on the same camera track, and no null check is done because the
        // constructor already created the engine.
        AliRtcEngine.AliRtcVideoProfile videoProfile = pushAspectratio
                == 169 ?
                AliRtcEngine.AliRtcVideoProfile.AliRTCSDK_Video_Profile_720_1280P_15 :
                AliRtcEngine.AliRtcVideoProfile.AliRTCSDK_Video_Profile_720_960P_15;
        mAliRtcEngine.setVideoSwapWidthAndHeight(true, videoTrack);
        mAliRtcEngine.setVideoProfile(videoProfile, videoTrack);
    }

    public void startPushWithoutSurface(MediaProjection mediaProjection, RTCAuthInfo rtcAuthInfo, String liveid, String username) {
        this.rtcAuthInfo = rtcAuthInfo;
        this.liveid = liveid;
        this.username = username;

        // densityDpi from the app's display metrics is passed to rtcLive.start, so rtcLive must
        // already exist from configCapture.
        DisplayMetrics metrics = BaseApplication.context().getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        rtcLive.start(mediaProjection, density);
    }

}
