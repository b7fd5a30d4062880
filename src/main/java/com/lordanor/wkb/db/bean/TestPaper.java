/*
 * Holds one assignment paper: its start and end times, the question ids as one string and a title.
 * It also holds total, answered and correct counts, class and owner ids, a cloud sync marker, a
 * generated unique id, a paper type code and further identifiers. It only stores values: nothing
 * here parses the question list, checks the times or keeps the counters consistent. papertype is
 * meant to carry one of the TYPE_ codes, which are compared as text.
 */
package com.lordanor.wkb.db.bean;

public class TestPaper {

    /**
     * 即时布置
     */
    public static final String TYPE_IMM_TEST = "01";
    /**
     * 选题布置
     */
    public static final String TYPE_CHOOSE_TO_TEST = "02";
    /**
     * 课程包
     */
    public static final String TYPE_LESSONPACK = "04";

    private Long id;
    private String starttime;
    private String endtime;
    /**
     * 试题ID列表
     */
    private String questions;
    /**
     * 作业标题
     */
    private String title;
    /**
     * 全部试题数量
     */
    private Integer allnum;
    /**
     * 已答题数量
     */
    private Integer answernum;
    /**
     * 正确数量
     */
    private Integer correctnum;
    private Integer clsid;
    private Integer ownerid;
    /**
     * 同步到云端标记
     */
    private String syncstate;
    /**
     * 生成的唯一标识
     */
    private String uuid;

    /**
     * 作业类型
     */
    private String papertype;
    private String ttid;
    private String lpid;
    private String lpfileid;

    /**
     * Unlike most of the other beans here, there is no id-only constructor, so callers use this
     * one or the full one.
     */
    public TestPaper() {
    }

    /**
     * Arguments follow declaration order. answernum and correctnum are adjacent Integers, so
     * swapping them compiles silently.
     */
    public TestPaper(Long id, String starttime, String endtime, String questions, String title, Integer allnum,
                     Integer answernum, Integer correctnum, Integer clsid, Integer ownerid, String syncstate, String uuid,
                     String papertype, String ttid, String lpid, String lpfileid) {
        this.id = id;
        this.starttime = starttime;
        this.endtime = endtime;
        this.questions = questions;
        this.title = title;
        this.allnum = allnum;
        this.answernum = answernum;
        this.correctnum = correctnum;
        this.clsid = clsid;
        this.ownerid = ownerid;
        this.syncstate = syncstate;
        this.uuid = uuid;
        this.papertype = papertype;
        this.ttid = ttid;
        this.lpid = lpid;
        this.lpfileid = lpfileid;
    }

    public Integer getAllnum() {
        return allnum;
    }

    public Integer getAnswernum() {
        return answernum;
    }

    public Integer getClsid() {
        return clsid;
    }

    public Integer getCorrectnum() {
        return correctnum;
    }

    public String getEndtime() {
        return endtime;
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

    public Integer getOwnerid() {
        return ownerid;
    }

    public String getPapertype() {
        return papertype;
    }

    public String getQuestions() {
        return questions;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getSyncstate() {
        return syncstate;
    }

    public String getTitle() {
        return title;
    }

    public String getTtid() {
        return ttid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAllnum(Integer allnum) {
        this.allnum = allnum;
    }

    public void setAnswernum(Integer answernum) {
        this.answernum = answernum;
    }

    public void setClsid(Integer clsid) {
        this.clsid = clsid;
    }

    public void setCorrectnum(Integer correctnum) {
        this.correctnum = correctnum;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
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

    public void setOwnerid(Integer ownerid) {
        this.ownerid = ownerid;
    }

    public void setPapertype(String papertype) {
        this.papertype = papertype;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setSyncstate(String syncstate) {
        this.syncstate = syncstate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTtid(String ttid) {
        this.ttid = ttid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
