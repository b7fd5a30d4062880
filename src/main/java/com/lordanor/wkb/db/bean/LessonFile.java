/*
 * Holds one file attached to a lesson: identifiers, name, type, local path, pixel size, page
 * count, ordering value and guid, read and written through getters and setters. The full
 * constructor sets every field except downloadurl, which starts null and changes only through
 * setDownloadurl.
 */
package com.lordanor.wkb.db.bean;

public class LessonFile {

    private Long id;

    private String lessonid;

    private String fileid;

    private String filename;

    private String filetype;

    private String filepath;

    /**
     * width and height are boxed Integers that stay null until set, so a caller unboxing them must
     * check for null first.
     */
    private Integer width;

    private Integer height;

    private String downloadurl;

    /**
     * totalpage is boxed as well and is null until assigned.
     */
    private Integer totalpage;

    private Long ordernum;

    private String guid;

    /**
     * Creates an empty record with all fields null; the one-argument form sets only id.
     */
    public LessonFile() {
    }

    public LessonFile(Long id) {
        this.id = id;
    }

    /**
     * Arguments are assigned in the listed order, with totalpage before ordernum and guid;
     * downloadurl is not among them.
     */
    public LessonFile(Long id, String lessonid, String fileid, String filename, String filetype, String filepath, Integer width, Integer height, Integer totalpage, Long ordernum, String guid) {
        this.id = id;
        this.lessonid = lessonid;
        this.fileid = fileid;
        this.filename = filename;
        this.filetype = filetype;
        this.filepath = filepath;
        this.width = width;
        this.height = height;
        this.totalpage = totalpage;
        this.ordernum = ordernum;
        this.guid = guid;
    }

    /**
     * Returns null unless setDownloadurl was called, because no constructor assigns this field.
     */
    public String getDownloadurl() {
        return downloadurl;
    }

    public String getFileid() {
        return fileid;
    }

    public String getFilename() {
        return filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFiletype() {
        return filetype;
    }

    public String getGuid() {
        return guid;
    }

    public Integer getHeight() {
        return height;
    }

    public Long getId() {
        return id;
    }

    public String getLessonid() {
        return lessonid;
    }

    public Long getOrdernum() {
        return ordernum;
    }

    public Integer getTotalpage() {
        return totalpage;
    }

    public Integer getWidth() {
        return width;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLessonid(String lessonid) {
        this.lessonid = lessonid;
    }

    public void setOrdernum(Long ordernum) {
        this.ordernum = ordernum;
    }

    public void setTotalpage(Integer totalpage) {
        this.totalpage = totalpage;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }
}
