/*
 * Holds one notice for the message list: id, title, a time string, link and display fields and an
 * unread flag, all as strings with plain getters and setters.
 */
package com.lordanor.wkb.ad.bean;

public class Ad {
    private String adid;  //消息id
    private String title; //公告内容
    /**
     * Passed to TimeUtils as a date string to build the list's time text.
     */
    private String times; //时间
    private String jumpurl;
    private String showtype;
    private String jumptype;
    /**
     * Unread flag for logged-in users: the message list shows the dot only for "1" and sets "0"
     * when the row is clicked.
     */
    private String isreddot;

    public String getAdid() {
        return adid;
    }

    public String getIsreddot() {
        return isreddot;
    }

    public String getJumptype() {
        return jumptype;
    }

    public String getJumpurl() {
        return jumpurl;
    }

    public String getShowtype() {
        return showtype;
    }

    public String getTimes() {
        return times;
    }

    public String getTitle() {
        return title;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setIsreddot(String isreddot) {
        this.isreddot = isreddot;
    }

    public void setJumptype(String jumptype) {
        this.jumptype = jumptype;
    }

    public void setJumpurl(String jumpurl) {
        this.jumpurl = jumpurl;
    }

    public void setShowtype(String showtype) {
        this.showtype = showtype;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
