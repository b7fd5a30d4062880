/*
 * Holds invitation data: a QR code address, a page URL, counts, and a text. It can be copied
 * between Android components as a Parcel. writeToParcel and the Parcel constructor handle the six
 * fields in one shared sequence, and the String getters turn null into an empty string.
 */
package com.lordanor.wkb.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 邀请好友bean
 */
public class InviteFriendBean implements Parcelable {

    /**
     * qrcode : 二维码地址
     * url : 网页URL地址
     */

    private String qrcode;
    private String url;
    private int inviteNum; // 邀请人数
    private int inviteviptime;// 好友免费获得天数
    private int myviptime; // 查题豆奖励
    private String invitedetail; // 提现功能描述

    /**
     * The int getters here return the stored value, or 0 when it was never set.
     */
    public int getInviteNum() {
        return inviteNum;
    }

    /**
     * Turns null into "", so the text can be shown without a null check.
     */
    public String getInvitedetail() {
        return invitedetail == null ? "" : invitedetail;
    }

    public int getInviteviptime() {
        return inviteviptime;
    }

    public int getMyviptime() {
        return myviptime;
    }

    public void setInviteNum(int inviteNum) {
        this.inviteNum = inviteNum;
    }

    public void setInvitedetail(String invitedetail) {
        this.invitedetail = invitedetail;
    }

    public void setInviteviptime(int inviteviptime) {
        this.inviteviptime = inviteviptime;
    }

    public void setMyviptime(int myviptime) {
        this.myviptime = myviptime;
    }

    /**
     * Leaves the strings null and the counts at 0.
     */
    public InviteFriendBean() {
    }

    public String getQrcode() {
        return qrcode == null ? "" : qrcode;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "InviteFriendBean{" +
                "qrcode='" + qrcode + '\'' +
                ", url='" + url + '\'' +
                ", inviteNum=" + inviteNum +
                ", inviteviptime=" + inviteviptime +
                ", myviptime=" + myviptime +
                '}';
    }

    /**
     * Reads qrcode, url, the three ints and invitedetail, in the same sequence writeToParcel
     * writes them; any mismatch puts values into the wrong fields.
     */
    protected InviteFriendBean(Parcel in) {
        qrcode = in.readString();
        url = in.readString();
        inviteNum = in.readInt();
        inviteviptime = in.readInt();
        myviptime = in.readInt();
        invitedetail = in.readString();
    }

    /**
     * Android finds this static CREATOR field by name to rebuild instances; newArray returns a
     * typed array of the given size.
     */
    public static final Creator<InviteFriendBean> CREATOR = new Creator<InviteFriendBean>() {
        @Override
        public InviteFriendBean createFromParcel(Parcel in) {
            return new InviteFriendBean(in);
        }

        @Override
        public InviteFriendBean[] newArray(int size) {
            return new InviteFriendBean[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are held.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeString accepts null, so an unset qrcode comes back null after a round trip even though
     * getQrcode reports "". The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(qrcode);
        parcel.writeString(url);
        parcel.writeInt(inviteNum);
        parcel.writeInt(inviteviptime);
        parcel.writeInt(myviptime);
        parcel.writeString(invitedetail);
    }
}
