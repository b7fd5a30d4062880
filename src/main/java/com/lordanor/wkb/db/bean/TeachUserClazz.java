/*
 * Plain data holder for one class the user belongs to: a numeric and a text class id, a name, a
 * small thumbnail string, an owner id and a create flag, plus a selection flag held only in
 * memory. Values move only through the constructors, getters and setters.
 */
package com.lordanor.wkb.db.bean;

public class TeachUserClazz {

    private Long id;
    private Integer clsid;
    /**
     * 班级编码
     */
    private String classid;
    /**
     * 班级名称
     */
    private String classname;
    private String thumbsmall;
    private Integer ownerid;
    private String createflag;
    /**
     * 临时字段，表示是否选中
     */
    private boolean isselected;

    public TeachUserClazz() {
    }

    public TeachUserClazz(Long id) {
        this.id = id;
    }

    /**
     * Seven arguments in declaration order. clsid is the Integer id and classid the String code,
     * so mixing them up fails to compile.
     */
    public TeachUserClazz(Long id, Integer clsid, String classid, String classname, String thumbsmall, Integer ownerid, String createflag) {
        this.id = id;
        this.clsid = clsid;
        this.classid = classid;
        this.classname = classname;
        this.thumbsmall = thumbsmall;
        this.ownerid = ownerid;
        this.createflag = createflag;
    }

    public String getClassid() {
        return classid;
    }

    public String getClassname() {
        return classname;
    }

    public Integer getClsid() {
        return clsid;
    }

    public String getCreateflag() {
        return createflag;
    }

    public Long getId() {
        return id;
    }

    public Integer getOwnerid() {
        return ownerid;
    }

    public String getThumbsmall() {
        return thumbsmall;
    }

    /**
     * The accessor names drop the field's "is" prefix, giving isSelected and setSelected.
     */
    public boolean isSelected() {
        return isselected;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setClsid(Integer clsid) {
        this.clsid = clsid;
    }

    public void setCreateflag(String createflag) {
        this.createflag = createflag;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOwnerid(Integer ownerid) {
        this.ownerid = ownerid;
    }

    public void setSelected(boolean isselected) {
        this.isselected = isselected;
    }

    public void setThumbsmall(String thumbsmall) {
        this.thumbsmall = thumbsmall;
    }
}
