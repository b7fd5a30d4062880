// Stand-in for Alibaba Cloud RTC's AliRtcEngine (com.alivc.rtc, not on Maven Central). The RTC
// service cannot be reached from this build, so the engine keeps its settings, joins nothing (the
// event listener is told the join failed), has no remote users, and drops pushed media.
package com.alivc.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import org.webrtc.sdk.SophonSurfaceView;

import org.webrtc.alirtcInterface.ALI_RTC_INTERFACE;

public class AliRtcEngine {
    /** Result code reported to onJoinChannelResult: no RTC service is available. */
    public static final int ERR_NO_SERVICE = -1;

    public enum AliRtcRenderMode { AliRtcRenderModeAuto }

    public enum AliRtcVideoTrack {
        AliRtcVideoTrackNo, AliRtcVideoTrackCamera, AliRtcVideoTrackScreen, AliRtcVideoTrackBoth;

        public int getValue() {
            return ordinal();
        }
    }

    public enum AliRtcAudioTrack {
        AliRtcAudioTrackNo;

        public int getValue() {
            return ordinal();
        }
    }

    public enum AliRtcVideoProfile { AliRTCSDK_Video_Profile_720_960P_15, AliRTCSDK_Video_Profile_720_1280P_15 }

    public enum AliRtcNetworkQuality { }

    public enum AliRtcAudioPlayingStatus { }

    public static class AliVideoCanvas {
        public SophonSurfaceView view;
        public AliRtcRenderMode renderMode;
    }

    private static AliRtcEngine instance;
    private static int h5CompatibleMode;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AliRtcEngineEventListener eventListener;
    private AliRtcEngineNotify engineNotify;
    private boolean screenPublish;

    private AliRtcEngine() {
    }

    public static synchronized AliRtcEngine getInstance(Context context) {
        if (instance == null) instance = new AliRtcEngine();
        return instance;
    }

    public static void setH5CompatibleMode(int mode) {
        h5CompatibleMode = mode;
    }

    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) {
        eventListener = listener;
    }

    public void setRtcEngineNotify(AliRtcEngineNotify notify) {
        engineNotify = notify;
    }

    public void joinChannel(AliRtcAuthInfo authInfo, String userName) {
        main.post(() -> {
            if (eventListener != null) eventListener.onJoinChannelResult(ERR_NO_SERVICE);
        });
    }

    public void leaveChannel() {
        main.post(() -> {
            if (eventListener != null) eventListener.onLeaveChannelResult(0);
        });
    }

    public void configLocalScreenPublish(boolean enable) {
        screenPublish = enable;
    }

    public boolean isLocalScreenPublishEnabled() {
        return screenPublish;
    }

    /** Frames delivered to the returned interface go nowhere, as there is no channel. */
    public ALI_RTC_INTERFACE.VideoRawDataInterface registerVideoRawDataInterface(ALI_RTC_INTERFACE.AliRawDataStreamType type) {
        return (frame, timestampUs) -> { };
    }

    public int pushExternalAudioFrameRawData(byte[] data, int length, long timestamp) {
        return ERR_NO_SERVICE;
    }

    /** There are no remote users. */
    public AliRtcRemoteUserInfo getUserInfo(String userId) {
        return null;
    }

    // Settings of local capture, playout and publishing; there is no session for them to act on.
    public void enableSpeakerphone(boolean enable) { }
    public void setPlayoutVolume(int volume) { }
    public void setExternalAudioSource(boolean enable, int sampleRate, int channels) { }
    public void setExternalAudioVolume(int volume) { }
    public void startAudioCapture() { }
    public void startAudioPlayer() { }
    public void setAutoPublish(boolean autoPublish, boolean autoSubscribe) { }
    public void configRemoteCameraTrack(String userId, boolean master, boolean enable) { }
    public void subscribe(String userId) { }
    public void setRemoteViewConfig(AliVideoCanvas canvas, String userId, AliRtcVideoTrack track) { }
    public void setVideoSwapWidthAndHeight(boolean swap, AliRtcVideoTrack track) { }
    public void setVideoProfile(AliRtcVideoProfile profile, AliRtcVideoTrack track) { }
    public void stopPreview() { }

    public void destroy() {
        eventListener = null;
        engineNotify = null;
        synchronized (AliRtcEngine.class) {
            instance = null;
        }
    }
}
