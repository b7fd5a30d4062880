package com.lordanor.wkb.live.bean;

/**
 * One course of the live list as the server sends it. status is "01" (not started), "10" (live)
 * or "90" (ended); type "10" is an audio class, otherwise video. guide marks the local tutorial
 * row, which the server never sends.
 */
public class LiveItem {
    private String liveid;
    private String groupid;
    private String title;
    private String starttime;
    private String servertime;
    private String status;
    private int duration;
    private String type;
    private boolean guide;

    public String getLiveid() {
        return liveid;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getServertime() {
        return servertime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isGuide() {
        return guide;
    }

    public void setGuide(boolean guide) {
        this.guide = guide;
    }
}
