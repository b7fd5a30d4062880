/*
 * Holds one class's name, numeric id and member list as plain mutable fields; LiveMemberList
 * groups these, and each LiveMember entry carries that person's permit, score and online data.
 */
package com.lordanor.wkb.live.bean;

import java.util.List;

public class LiveClazz {
    private String classname;
    private int clsid;
    private List<LiveMember> memberlist;

    public String getClassname() {
        return classname;
    }

    public int getClsid() {
        return clsid;
    }

    public List<LiveMember> getMemberlist() {
        return memberlist;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setClsid(int clsid) {
        this.clsid = clsid;
    }

    public void setMemberlist(List<LiveMember> memberlist) {
        this.memberlist = memberlist;
    }
}
