/*
 * Holds a lesson plan: schedule strings, class and subject labels, several identifiers, an
 * ordering value, owner, guid, booklet and version, plus three boolean flags. The
 * seventeen-argument constructor covers every stored field. hasDownload, checked and editmodel are
 * not part of it, so they start false and change only through their setters.
 */
package com.lordanor.wkb.db.bean;

public class LessonPlan {

    private Long id;

    private String ttid;

    private String grade;

    private String subject;

    private String zcname;

    private String classname;

    /**
     * starttime and endtime are stored as plain strings exactly as given; the class does no
     * parsing or comparison of them.
     */
    private String starttime;

    private String endtime;

    private String lppid;

    private String title;

    /**
     * resourcenum is a boxed Integer and is null until set, unlike the primitive flags below.
     */
    private Integer resourcenum;

    /**
     * ordernum is a boxed Long and can be null until assigned.
     */
    private Long ordernum;

    private Integer ownerid;

    private String guid;

    private String tiger;

    /**
     * The VV upgrade steps add BOOKLET, VERSION and GUID columns to the LessonPlan table, each
     * with an empty-string default.
     */
    private String booklet;

    private String version;

    private boolean hasDownload;

    private boolean checked;

    private boolean editmodel;

    /**
     * Leaves all object fields null and the three flags false.
     */
    public LessonPlan() {
    }

    /**
     * Argument order follows the field order above, with booklet and version last, after guid and
     * tiger.
     */
    public LessonPlan(Long id, String ttid, String grade, String subject, String zcname, String classname, String starttime, String endtime, String lppid, String title, Integer resourcenum, Long ordernum, Integer ownerid, String guid, String tiger, String booklet, String version) {
        this.id = id;
        this.ttid = ttid;
        this.grade = grade;
        this.subject = subject;
        this.zcname = zcname;
        this.classname = classname;
        this.starttime = starttime;
        this.endtime = endtime;
        this.lppid = lppid;
        this.title = title;
        this.resourcenum = resourcenum;
        this.ordernum = ordernum;
        this.ownerid = ownerid;
        this.guid = guid;
        this.tiger = tiger;
        this.booklet = booklet;
        this.version = version;
    }

    public String getBooklet() {
        return booklet;
    }

    public String getClassname() {
        return classname;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getGrade() {
        return grade;
    }

    public String getGuid() {
        return guid;
    }

    public Long getId() {
        return id;
    }

    public String getLppid() {
        return lppid;
    }

    public Long getOrdernum() {
        return ordernum;
    }

    public Integer getOwnerid() {
        return ownerid;
    }

    public Integer getResourcenum() {
        return resourcenum;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getSubject() {
        return subject;
    }

    public String getTiger() {
        return tiger;
    }

    public String getTitle() {
        return title;
    }

    public String getTtid() {
        return ttid;
    }

    public String getVersion() {
        return version;
    }

    public String getZcname() {
        return zcname;
    }

    public boolean hasDownload() {
        return hasDownload;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEditmodel() {
        return editmodel;
    }

    public void setBooklet(String booklet) {
        this.booklet = booklet;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setEditmodel(boolean editmodel) {
        this.editmodel = editmodel;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setHasDownload(boolean hasDownload) {
        this.hasDownload = hasDownload;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLppid(String lppid) {
        this.lppid = lppid;
    }

    public void setOrdernum(Long ordernum) {
        this.ordernum = ordernum;
    }

    public void setOwnerid(Integer ownerid) {
        this.ownerid = ownerid;
    }

    public void setResourcenum(Integer resourcenum) {
        this.resourcenum = resourcenum;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTiger(String tiger) {
        this.tiger = tiger;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTtid(String ttid) {
        this.ttid = ttid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setZcname(String zcname) {
        this.zcname = zcname;
    }
}
