/*
 * Holds one class entry: two ids, a name, a thumbnail and a member count. classid and memcount can
 * be set but have no getter here.
 */
package com.lordanor.wkb.entity;

/**
 * A class of the teacher as listed for a classroom session.
 */
public class ClassInfo {
    /**
     * clsid and classid are separate fields with separate setters; only clsid can be read back.
     */
    private String clsid;
    private String classid;
    private String className;
    private String thumbsmall;
    /**
     * Stays 0 until setMemcount is called.
     */
    private int memcount;

    public String getClsid() {
        return clsid;
    }

    public void setClsid(String clsid) {
        this.clsid = clsid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getThumbsmall() {
        return thumbsmall;
    }

    public void setThumbsmall(String thumbsmall) {
        this.thumbsmall = thumbsmall;
    }

    public void setMemcount(int memcount) {
        this.memcount = memcount;
    }
}
