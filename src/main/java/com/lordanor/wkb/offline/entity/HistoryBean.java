/*
 * Holds one answer-history record: total, answered and correct question counts, a formatted
 * duration, paper and record ids, a start timestamp and a type code. It has no logic of its own.
 * The type is meant to hold one of the four two-digit string constants, so comparisons need equals
 * rather than ==.
 */
package com.lordanor.wkb.offline.entity;

/**
 * 作答记录实体
 */
public class HistoryBean {
    /**
     * The three counts are boxed Integers, so they are null until set, and unboxing them in
     * arithmetic then throws a NullPointerException; questcount is an int and defaults to 0
     * instead.
     */
    private Integer allnum;// 总题数
    private Integer answernum;// 作答题数
    private Integer correctnum;// 正确题数
    private String duration;// 作答总时间 时分秒格式
    private long paperid;// 试卷id
    private String papertype;// 试卷类型
    /**
     * Carries the same meaning as allnum by its comment, but nothing in this class keeps the two
     * values equal.
     */
    private int questcount;// 总题数
    private long recordid;// 记录id
    private long starttime;// 开始时间戳
    private String type;
    
    /**
     * Codes for the type field, from "01" (immediate test) to "04" (lesson-pack test).
     */
    public static final String TYPE_IMM_TEST = "01"; //立即测试
    public static final String TYPE_CHOOSE_TO_TEST_SINGLE = "02";//选题测试-单个题
    public static final String TYPE_CHOOSE_TO_TEST_PAPER = "03";//选题测试-试卷
    public static final String TYPE_LESSONPACK_TEST = "04";//教案测试


  public Integer getAllnum() {
    return allnum;
  }

    public Integer getAnswernum() {
        return answernum;
    }

    public Integer getCorrectnum() {
        return correctnum;
    }

    public String getDuration() {
        return duration;
    }

    public long getPaperid() {
        return paperid;
    }

    public String getPapertype() {
        return papertype;
    }

    public int getQuestcount() {
        return questcount;
    }

    public long getRecordid() {
        return recordid;
    }

    public long getStarttime() {
        return starttime;
    }

    public String getType() {
        return type;
    }

    public void setAllnum(Integer allnum) {
        this.allnum = allnum;
    }

    public void setAnswernum(Integer answernum) {
        this.answernum = answernum;
    }

    public void setCorrectnum(Integer correctnum) {
        this.correctnum = correctnum;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPaperid(long paperid) {
        this.paperid = paperid;
    }

    public void setPapertype(String papertype) {
        this.papertype = papertype;
    }

    public void setQuestcount(int questcount) {
        this.questcount = questcount;
    }

    public void setRecordid(long recordid) {
        this.recordid = recordid;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setType(String type) {
        this.type = type;
    }

}
