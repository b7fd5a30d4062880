/*
 * Holds one class member: ids, name, avatar, score, class and group ids, a card id, three extra
 * strings and a checked flag. equals and hashCode both come from toString, which joins only id,
 * userid and memid. Two members with the same three values therefore compare equal and share a
 * hash, whatever their other fields hold.
 */
package com.lordanor.wkb.db.bean;

public class TeachClazzMember {

    private Long id;

    private Integer memid;

    private Integer userid;

    private String username;

    private String useravatar;

    private Integer score;

    private Integer clsid;

    private Integer groupid;

    private String cardid;

    private String alif;

    private String vvnum;

    private String pinyin;

    /**
     * Primitive flag that is false by default and left out of every constructor, like alif, vvnum
     * and pinyin.
     */
    private boolean checked;

    public TeachClazzMember() {
    }

    public TeachClazzMember(Long id) {
        this.id = id;
    }

    /**
     * Sets nine fields; alif, vvnum, pinyin and checked keep their defaults.
     */
    public TeachClazzMember(Long id, Integer memid, Integer userid, String username, String useravatar, Integer score, Integer clsid, Integer groupid, String cardid) {
        this.id = id;
        this.memid = memid;
        this.userid = userid;
        this.username = username;
        this.useravatar = useravatar;
        this.score = score;
        this.clsid = clsid;
        this.groupid = groupid;
        this.cardid = cardid;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false without calling toString on
        // the argument.
        if (!(obj instanceof TeachClazzMember)) {
            return false;
        } else {
            TeachClazzMember c = (TeachClazzMember) obj;
            // Compares the id-userid-memid strings, so a null part matches only a null part, since
            // both render as the text "null".
            return c.toString().equals(toString());
        }
    }

    public String getAlif() {
        return alif;
    }

    public String getCardid() {
        return cardid;
    }

    public Integer getClsid() {
        return clsid;
    }

    public Integer getGroupid() {
        return groupid;
    }

    public Long getId() {
        return id;
    }

    public Integer getMemid() {
        return memid;
    }

    public String getPinyin() {
        return pinyin;
    }

    public Integer getScore() {
        return score;
    }

    public String getUseravatar() {
        return useravatar;
    }

    public Integer getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getVvnum() {
        return vvnum;
    }

    @Override
    public int hashCode() {
        // Hashes the same string that equals compares, so equal members share a hash code.
        // Changing id, userid or memid after a member is put into a hash-based set changes its
        // hash.
        return toString().hashCode();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setAlif(String alif) {
        this.alif = alif;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setClsid(Integer clsid) {
        this.clsid = clsid;
    }

    public void setGroupid(Integer groupid) {
        this.groupid = groupid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMemid(Integer memid) {
        this.memid = memid;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setUseravatar(String useravatar) {
        this.useravatar = useravatar;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVvnum(String vvnum) {
        this.vvnum = vvnum;
    }

    @Override
    public String toString() {
        // For example, id 3, userid 10 and memid null give "3-10-null".
        return id + "-" + userid + "-" + memid;
    }
}
