/*
 * Plain data holder for one class with an id, a class name and a current student count; all are
 * strings, so the count must be parsed before arithmetic, and unset values stay null.
 */
package com.lordanor.wkb.ui6.bean;

public class Clazz extends BaseItem {
    private String classname;
    private String clsid;
    private String nowstudentnum;

    public String getClassname() {
        return classname;
    }

    public String getClsid() {
        return clsid;
    }

    public String getNowstudentnum() {
        return nowstudentnum;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setClsid(String clsid) {
        this.clsid = clsid;
    }

    public void setNowstudentnum(String nowstudentnum) {
        this.nowstudentnum = nowstudentnum;
    }
}
