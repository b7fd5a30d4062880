/*
 * Holds one class search result and implements Serializable, so it can be passed anywhere Java
 * serialization is accepted. Only getValid turns null into an empty string; the other getters
 * return the stored value, null included.
 */
package com.lordanor.wkb.entity;

import java.io.Serializable;

public class ClasssSearch implements Serializable {
    private String classid;
    private String classname;
    private String username;// 班级创建者名字
    private String userid;// 班级创建者id
    private String gradedesc;
    private String thumbsmall;// 班级图片
    private String valid; //班级的有效标志 00无效 01有效

    /**
     * Because null becomes "", a check such as getValid().equals("01") cannot throw when the flag
     * was never set. The other getters in this class give no such protection.
     */
    public String getValid() {
        return valid == null ? "" : valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    /**
     * Returns null when no creator id was set; callers must check before using it.
     */
    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGradedesc() {
        return gradedesc;
    }

    public void setGradedesc(String gradedesc) {
        this.gradedesc = gradedesc;
    }

    public String getThumbsmall() {
        return thumbsmall;
    }

    public void setThumbsmall(String thumbsmall) {
        this.thumbsmall = thumbsmall;
    }

    @Override
    public String toString() {
        return "ClasssSearch{" +
                "classid='" + classid + '\'' +
                ", classname='" + classname + '\'' +
                ", username='" + username + '\'' +
                ", userid='" + userid + '\'' +
                ", gradedesc='" + gradedesc + '\'' +
                ", thumbsmall='" + thumbsmall + '\'' +
                '}';
    }
}
