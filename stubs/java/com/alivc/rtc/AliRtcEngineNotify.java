// Stand-in for Alibaba Cloud RTC's AliRtcEngineNotify (com.alivc.rtc, not on Maven Central):
// notices about remote users and media.
package com.alivc.rtc;

import org.webrtc.alirtcInterface.ALI_RTC_INTERFACE;
import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;

public abstract class AliRtcEngineNotify {
    public void onAudioPlayingStateChanged(AliRtcEngine.AliRtcAudioPlayingStatus status, int code) { }
    public void onAliRtcStats(ALI_RTC_INTERFACE.AliRtcStats stats) { }
    public void onFirstRemoteVideoFrameDrawn(String userId, AliRtcEngine.AliRtcVideoTrack track) { }
    public void onBye(int code) { }
    public void onSubscribeChangedNotify(String userId, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) { }
    public void onRemoteUserUnPublish(AliRtcEngine engine, String userId) { }
    public void onParticipantStatusNotify(AliStatusInfo[] infos, int count) { }
    public void onRemoteUserOnLineNotify(String userId) { }
    public void onRemoteTrackAvailableNotify(String userId, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) { }
    public void onRemoteUserOffLineNotify(String userId) { }
    public void onFirstFramereceived(String userId, String stream, String track, int timeMs) { }
    public void onFirstPacketSent(String userId, String stream, String track, int timeMs) { }
    public void onFirstPacketReceived(String userId, String stream, String track, int timeMs) { }
    public void onFirstLocalVideoFrameDrawn() { }
    public void onParticipantSubscribeNotify(AliSubscriberInfo[] infos, int count) { }
    public void onParticipantUnsubscribeNotify(AliParticipantInfo[] infos, int count) { }
    public void onUserAudioInterruptedBegin(String userId) { }
    public void onUserAudioInterruptedEnded(String userId) { }
    public void onUserVideoMuted(String userId, boolean muted) { }
    public void onUserAudioMuted(String userId, boolean muted) { }
    public void onUserWillResignActive(String userId) { }
    public void onUserWillBecomeActive(String userId) { }
}
