/*
 * Immutable holder of a member's user id, display name and clsid. All three are set once by the
 * constructor and only read afterwards.
 */
package com.lordanor.wkb.entity;

/**
 * A class member taking part in a classroom session.
 */
public class Member {
    private String userId;
    private String userName;
    private String clsid;

    public Member(String userId, String userName, String clsid) {
        this.userId = userId;
        this.userName = userName;
        this.clsid = clsid;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getClsid() {
        return clsid;
    }
}
