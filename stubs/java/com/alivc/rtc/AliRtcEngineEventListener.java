// Stand-in for Alibaba Cloud RTC's AliRtcEngineEventListener (com.alivc.rtc, not on Maven Central):
// session events.
package com.alivc.rtc;

import org.webrtc.alirtcInterface.ALI_RTC_INTERFACE;

public abstract class AliRtcEngineEventListener {
    public void onOccurWarning(int warn) { }
    public void onOccurError(int error) { }
    public void onJoinChannelResult(int result) { }
    public void onSubscribeResult(String userId, int result, AliRtcEngine.AliRtcVideoTrack videoTrack, AliRtcEngine.AliRtcAudioTrack audioTrack) { }
    public void onUnsubscribeResult(int result, String userId) { }
    public void onPublishResult(int result, String publishId) { }
    public void onUnpublishResult(int result) { }
    public void onLeaveChannelResult(int result) { }
    public void onPerformanceLow() { }
    public void onPermormanceRecovery() { }
    public void onConnectionLost() { }
    public void onTryToReconnect() { }
    public void onConnectionRecovery() { }
    public void onNetworkQualityChanged(String userId, AliRtcEngine.AliRtcNetworkQuality up, AliRtcEngine.AliRtcNetworkQuality down) { }
    public void onNetworkQualityProbeTest(AliRtcEngine.AliRtcNetworkQuality quality) { }
    public void onUpdateRoleNotify(ALI_RTC_INTERFACE.AliRTCSDK_Client_Role oldRole, ALI_RTC_INTERFACE.AliRTCSDK_Client_Role newRole) { }
}
