/*
 * Holds a group within a class: a database id, a group number, a name, a score, a logo string and
 * the owning class id. All of them are boxed or strings and stay null until set.
 */
package com.lordanor.wkb.db.bean;

public class TeachClazzGroup {

    private Long id;

    private Integer groupid;

    private String groupname;

    /**
     * score is a boxed Integer, so unboxing it into an int without a null check throws when it was
     * never set.
     */
    private Integer score;

    private String logo;

    private Integer clsid;

    /**
     * Creates an empty record. The one-argument form sets only id, and the six-argument form sets
     * every field.
     */
    public TeachClazzGroup() {
    }

    public TeachClazzGroup(Long id) {
        this.id = id;
    }

    public TeachClazzGroup(Long id, Integer groupid, String groupname, Integer score, String logo, Integer clsid) {
        this.id = id;
        this.groupid = groupid;
        this.groupname = groupname;
        this.score = score;
        this.logo = logo;
        this.clsid = clsid;
    }

    public Integer getClsid() {
        return clsid;
    }

    public Integer getGroupid() {
        return groupid;
    }

    public String getGroupname() {
        return groupname;
    }

    public Long getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public Integer getScore() {
        return score;
    }

    public void setClsid(Integer clsid) {
        this.clsid = clsid;
    }

    public void setGroupid(Integer groupid) {
        this.groupid = groupid;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setScore(Integer score) {
        this.score = score;
    }
}
