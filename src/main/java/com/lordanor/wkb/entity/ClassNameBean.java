/*
 * Holds one row of a class-name list: an int row kind, a display name, and a selection flag that
 * callers change with setSelect after the row is built.
 */
package com.lordanor.wkb.entity;

/**
 * 班级名称
 */
public class ClassNameBean {

    private int type;// 1是title,2 学校,3年级
    private String classname;//班级名称
    private boolean isSelect;//是否选中

    public ClassNameBean() {
    }


    /**
     * isSelect keeps its default of false with this constructor.
     */
    public ClassNameBean(int type, String classname) {
        this.classname = classname;
        this.type = type;
    }

    public ClassNameBean(int type, String classname, boolean isSelect) {
        this.classname = classname;
        this.type = type;
        this.isSelect = isSelect;
    }

    /**
     * Turns a null name into an empty string, so callers can use the result without a null check,
     * though the field itself may still be null.
     */
    public String getClassname() {
        return classname == null ? "" : classname;
    }

    public int getType() {
        return type;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setType(int type) {
        this.type = type;
    }
}
