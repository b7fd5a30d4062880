/*
 * Tracks one remote participant's connection state with four flags (online, apply, connecting,
 * connected), plus name, ids, score, timing and video fields and the SDK's AliRtcRemoteUserInfo.
 * Each changeTo method writes the flags together and leaves at most one of apply, connecting and
 * connected true; the single setters bypass that rule. justOnline reads the result back as present
 * but idle.
 */
package com.lordanor.wkb.live.bean;

import com.alivc.rtc.AliRtcRemoteUserInfo;

public class RtcMember {
    private boolean online;
    private boolean connecting;
    private boolean apply;
    private boolean connected;

    private String username;
    private String userid;

    private int score;
    private String optime;
    private long connecttime;
    private boolean videortc;
    private boolean guideshow;
    /**
     * Holds an ILiveMsg type code; changeToOnline and changeToOffline reset it to TYPE_NO_RTC (8),
     * while the other changeTo methods leave it as it is.
     */
    private int msgtype;
    private boolean cameratracked;
    private String uid;

    private AliRtcRemoteUserInfo remoteUserInfo;

    /**
     * Leaves msgtype unchanged, unlike changeToOnline, so the previous message type survives the
     * move to apply.
     */
    public void changeToApply() {
        setConnecting(false);
        setApply(true);
        setConnected(false);
        setOnline(true);
    }

    public void changeToConnected() {
        setConnecting(false);
        setApply(false);
        setConnected(true);
        setOnline(true);
    }

    public void changeToConnecting() {
        setConnecting(true);
        setApply(false);
        setConnected(false);
        setOnline(true);
    }

    /**
     * Clears all four flags and resets msgtype, so justOnline returns false afterwards.
     */
    public void changeToOffline() {
        setConnecting(false);
        setApply(false);
        setConnected(false);
        setOnline(false);
        setMsgtype(ILiveMsg.TYPE_NO_RTC);
    }

    public void changeToOnline() {
        setConnecting(false);
        setApply(false);
        setConnected(false);
        setOnline(true);
        setMsgtype(ILiveMsg.TYPE_NO_RTC);
    }

    /**
     * Clears apply, connecting and connected but keeps online and msgtype, so a member who was
     * online stays justOnline and an offline one stays offline.
     */
    public void changeToOriginal() {
        setConnecting(false);
        setApply(false);
        setConnected(false);
    }

    public long getConnecttime() {
        return connecttime;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public String getOptime() {
        return optime;
    }

    public AliRtcRemoteUserInfo getRemoteUserInfo() {
        return remoteUserInfo;
    }

    public int getScore() {
        return score;
    }

    public String getUid() {
        return uid;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public boolean isApply() {
        return apply;
    }

    public boolean isCameratracked() {
        return cameratracked;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isGuideshow() {
        return guideshow;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isVideortc() {
        return videortc;
    }

    /**
     * True only when online with no apply, connecting or connected state; e.g. after
     * changeToOnline it is true, after changeToConnecting it is false.
     */
    public boolean justOnline() {
        return isOnline()
                && !isConnecting()
                && !isConnected()
                && !isApply();
    }

    public void setApply(boolean apply) {
        this.apply = apply;
    }

    public void setCamerTracked(boolean cameratracked) {
        this.cameratracked = cameratracked;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public void setConnecttime(long connecttime) {
        this.connecttime = connecttime;
    }

    public void setGuideshow(boolean guideshow) {
        this.guideshow = guideshow;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setOptime(String optime) {
        this.optime = optime;
    }

    /**
     * Stores the SDK object reference as given; it is not copied.
     */
    public void setRemoteUserInfo(AliRtcRemoteUserInfo remoteUserInfo) {
        this.remoteUserInfo = remoteUserInfo;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideortc(boolean videortc) {
        this.videortc = videortc;
    }
}
