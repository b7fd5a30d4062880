// Stand-in for Alibaba Cloud RTC's AliRtcAuthInfo (com.alivc.rtc, not on Maven Central): the
// channel credentials.
package com.alivc.rtc;

public class AliRtcAuthInfo {
    private String appid, nonce, userId, token, conferenceId;
    private long timestamp;
    private String[] gslb;

    public void setAppid(String appid) { this.appid = appid; }
    public void setNonce(String nonce) { this.nonce = nonce; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setGslb(String[] gslb) { this.gslb = gslb; }
    public void setToken(String token) { this.token = token; }
    public void setConferenceId(String conferenceId) { this.conferenceId = conferenceId; }
}
