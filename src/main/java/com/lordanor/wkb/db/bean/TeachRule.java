/*
 * Plain data holder for a scoring rule: a rule id and name, a score, a type, an icon string, a
 * class id, an owner id and a rule-type string. Values enter through the constructors or setters
 * and leave through the getters, with no other behaviour. It does not implement Parcelable, so it
 * cannot be put into an Intent or Bundle as it is.
 */
package com.lordanor.wkb.db.bean;

public class TeachRule {

    private Long id;
    private Integer ruleid;
    private String rulename;
    /**
     * The score is boxed, so a rule without a score reads as null. Unboxing it into an int then
     * throws NullPointerException.
     */
    private Integer score;
    private String type;
    private String icon;
    private Integer clsid;
    private Integer ownerid;
    /**
     * 积分规则类型
     */
    private String ruletype;

    public TeachRule() {
    }

    public TeachRule(Long id) {
        this.id = id;
    }

    /**
     * Takes the fields in declaration order, with ruletype last, and checks none of them.
     */
    public TeachRule(Long id, Integer ruleid, String rulename, Integer score, String type, String icon, Integer clsid, Integer ownerid, String ruletype) {
        this.id = id;
        this.ruleid = ruleid;
        this.rulename = rulename;
        this.score = score;
        this.type = type;
        this.icon = icon;
        this.clsid = clsid;
        this.ownerid = ownerid;
        this.ruletype = ruletype;
    }

    public Integer getClsid() {
        return clsid;
    }

    public String getIcon() {
        return icon;
    }

    public Long getId() {
        return id;
    }

    public Integer getOwnerid() {
        return ownerid;
    }

    public Integer getRuleid() {
        return ruleid;
    }

    public String getRulename() {
        return rulename;
    }

    public String getRuletype() {
        return ruletype;
    }

    public Integer getScore() {
        return score;
    }

    public String getType() {
        return type;
    }

    public void setClsid(Integer clsid) {
        this.clsid = clsid;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOwnerid(Integer ownerid) {
        this.ownerid = ownerid;
    }

    public void setRuleid(Integer ruleid) {
        this.ruleid = ruleid;
    }

    public void setRulename(String rulename) {
        this.rulename = rulename;
    }

    public void setRuletype(String ruletype) {
        this.ruletype = ruletype;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setType(String type) {
        this.type = type;
    }
}
