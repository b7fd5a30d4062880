/*
 * Plain data holder with five lists of integer ids and one timespan string, each read and written
 * through its own getter and setter pair.
 */
package com.lordanor.wkb.track.bean;

import java.util.List;

public class ExtraData {

    /**
     * Each setter stores the list reference it is given and each getter returns that same
     * reference, so a caller that changes a returned list changes this object too; unset fields
     * stay null.
     */
    private List<Integer> groupid;
    private List<Integer> questionid;
    private List<Integer> scoregroupid;
    private List<Integer> scoreuserid;
    private String timespan;
    private List<Integer> userid;

    public List<Integer> getGroupid() {
        return groupid;
    }

    public void setGroupid(List<Integer> groupid) {
        this.groupid = groupid;
    }

    public List<Integer> getQuestionid() {
        return questionid;
    }

    public void setQuestionid(List<Integer> questionid) {
        this.questionid = questionid;
    }

    public List<Integer> getScoregroupid() {
        return scoregroupid;
    }

    public void setScoregroupid(List<Integer> scoregroupid) {
        this.scoregroupid = scoregroupid;
    }

    public List<Integer> getScoreuserid() {
        return scoreuserid;
    }

    public void setScoreuserid(List<Integer> scoreuserid) {
        this.scoreuserid = scoreuserid;
    }

    public String getTimespan() {
        return timespan;
    }

    public void setTimespan(String timespan) {
        this.timespan = timespan;
    }

    public List<Integer> getUserid() {
        return userid;
    }

    public void setUserid(List<Integer> userid) {
        this.userid = userid;
    }
}
