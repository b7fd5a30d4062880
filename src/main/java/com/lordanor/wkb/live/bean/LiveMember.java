/*
 * Holds one member's id, name, score, permit string and online flag, each read and written through
 * plain accessors.
 */
package com.lordanor.wkb.live.bean;

public class LiveMember {
    private String permit;
    private int score;
    private int userid;
    private String username;
    private boolean online;

    public String getPermit() {
        return permit;
    }

    public int getScore() {
        return score;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Reads the online flag; unlike the other getters it has no get or is prefix, while its setter
     * is setOnline.
     */
    public boolean online() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setPermit(String permit) {
        this.permit = permit;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
