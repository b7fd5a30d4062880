/*
 * Plain data holder for one answer a user gave. It records the question, the user id and name, the
 * answer text, a record id, creation time and status, plus the paper identifiers paperid,
 * papertype, ttid, lpid and lpfileid. The thirteen-argument constructor or the setters fill it and
 * the getters read it back, with no logic in between. It does not implement Parcelable.
 */
package com.lordanor.wkb.db.bean;

public class TestAnswer {

    private Long id;
    /**
     * Held as an Integer here, whereas TeachQuestion keeps its questid as a String, so matching an
     * answer to a question needs a conversion.
     */
    private Integer questid;
    private Integer userid;
    private String username;
    /**
     * 答案
     */
    private String answer;
    private Long recordid;
    /**
     * Kept as text. This class neither checks nor parses any date format.
     */
    private String createtime;
    private String status;

    private Long paperid;
    private String papertype;
    private String ttid;
    private String lpid;
    private String lpfileid;

    public TestAnswer() {
    }

    public TestAnswer(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field declaration order. Several neighbours share a type (ttid, lpid and
     * lpfileid are all String), so a swapped argument still compiles and silently stores the wrong
     * value.
     */
    public TestAnswer(Long id, Integer questid, Integer userid, String username, String answer, Long recordid, String createtime, String status, Long paperid, String papertype, String ttid, String lpid, String lpfileid) {
        this.id = id;
        this.questid = questid;
        this.userid = userid;
        this.username = username;
        this.answer = answer;
        this.recordid = recordid;
        this.createtime = createtime;
        this.status = status;
        this.paperid = paperid;
        this.papertype = papertype;
        this.ttid = ttid;
        this.lpid = lpid;
        this.lpfileid = lpfileid;
    }

    public String getAnswer() {
        return answer;
    }

    public String getCreatetime() {
        return createtime;
    }

    public Long getId() {
        return id;
    }

    public String getLpfileid() {
        return lpfileid;
    }

    public String getLpid() {
        return lpid;
    }

    public Long getPaperid() {
        return paperid;
    }

    public String getPapertype() {
        return papertype;
    }

    public Integer getQuestid() {
        return questid;
    }

    public Long getRecordid() {
        return recordid;
    }

    public String getStatus() {
        return status;
    }

    public String getTtid() {
        return ttid;
    }

    public Integer getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLpfileid(String lpfileid) {
        this.lpfileid = lpfileid;
    }

    public void setLpid(String lpid) {
        this.lpid = lpid;
    }

    public void setPaperid(Long paperid) {
        this.paperid = paperid;
    }

    public void setPapertype(String papertype) {
        this.papertype = papertype;
    }

    public void setQuestid(Integer questid) {
        this.questid = questid;
    }

    public void setRecordid(Long recordid) {
        this.recordid = recordid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTtid(String ttid) {
        this.ttid = ttid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
