/*
 * Plain data holder for one tracking record, with a numeric key, two uuid strings, a class id, a
 * subject description, an operation time kept as text, an action id and free-form extra data, all
 * read and written through getters and setters.
 */
package com.lordanor.wkb.db.bean;

public class Track {
    /**
     * Set only through setToken; none of the constructors assign it, so it stays null until that
     * call.
     */
    private String token;
    private Long id;
    private String recorduuid;
    private String objuuid;
    private Integer clsid;
    private String subjectdesc;
    private String opetime;
    private String actionid;
    private String extradata;

    public Track() {
    }

    /**
     * Leaves every field except the key null, for example as a key-only object to look up or
     * delete by.
     */
    public Track(Long id) {
        this.id = id;
    }

    /**
     * Fills every persisted field in one call, but token is not a parameter and remains null.
     */
    public Track(Long id, String recorduuid, String objuuid, Integer clsid, String subjectdesc, String opetime, String actionid, String extradata) {
        this.id = id;
        this.recorduuid = recorduuid;
        this.objuuid = objuuid;
        this.clsid = clsid;
        this.subjectdesc = subjectdesc;
        this.opetime = opetime;
        this.actionid = actionid;
        this.extradata = extradata;
    }

    public String getActionid() {
        return actionid;
    }

    public Integer getClsid() {
        return clsid;
    }

    public String getExtradata() {
        return extradata;
    }

    public Long getId() {
        return id;
    }

    public String getObjuuid() {
        return objuuid;
    }

    public String getOpetime() {
        return opetime;
    }

    public String getRecorduuid() {
        return recorduuid;
    }

    public String getSubjectdesc() {
        return subjectdesc;
    }

    public String getToken() {
        return token;
    }

    public void setActionid(String actionid) {
        this.actionid = actionid;
    }

    public void setClsid(Integer clsid) {
        this.clsid = clsid;
    }

    public void setExtradata(String extradata) {
        this.extradata = extradata;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setObjuuid(String objuuid) {
        this.objuuid = objuuid;
    }

    public void setOpetime(String opetime) {
        this.opetime = opetime;
    }

    public void setRecorduuid(String recorduuid) {
        this.recorduuid = recorduuid;
    }

    public void setSubjectdesc(String subjectdesc) {
        this.subjectdesc = subjectdesc;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
