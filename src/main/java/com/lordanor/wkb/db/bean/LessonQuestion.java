/*
 * Holds one question attached to a lesson file: ids, a parent id, a type, a choice option count,
 * answer strings, an ordering value, a guid and an answer count. It fulfils BaseQuestion by
 * returning tlid as the question id, questiontype as the type and torfanswer as the correct
 * answer. choiceanswer can be read only through its own getter.
 */
package com.lordanor.wkb.db.bean;

public class LessonQuestion extends BaseQuestion {

    private Long id;

    private String fileid;

    private String tlid;

    private String parenttlid;

    private String questiontype;

    /**
     * choiceoptionnum is kept as a string, not a number, and stored exactly as given.
     */
    private String choiceoptionnum;

    private String choiceanswer;

    private String torfanswer;

    private Long ordernum;

    private String guid;

    /**
     * As a primitive int it starts at 0 and is never null. No constructor sets it; only
     * setAnswernum does.
     */
    private int answernum;

    public LessonQuestion() {
    }

    public LessonQuestion(Long id) {
        this.id = id;
    }

    /**
     * Covers every field except answernum, which stays 0 after this constructor.
     */
    public LessonQuestion(Long id, String fileid, String tlid, String parenttlid, String questiontype, String choiceoptionnum, String choiceanswer, String torfanswer, Long ordernum, String guid) {
        this.id = id;
        this.fileid = fileid;
        this.tlid = tlid;
        this.parenttlid = parenttlid;
        this.questiontype = questiontype;
        this.choiceoptionnum = choiceoptionnum;
        this.choiceanswer = choiceanswer;
        this.torfanswer = torfanswer;
        this.ordernum = ordernum;
        this.guid = guid;
    }

    public int getAnswernum() {
        return answernum;
    }

    public String getChoiceanswer() {
        return choiceanswer;
    }

    public String getChoiceoptionnum() {
        return choiceoptionnum;
    }

    @Override
    public String getCorrect() {
        // Returns torfanswer, not choiceanswer, so a question with only choiceanswer set yields
        // null here.
        return torfanswer;
    }

    public String getFileid() {
        return fileid;
    }

    public String getGuid() {
        return guid;
    }

    public Long getId() {
        return id;
    }

    public Long getOrdernum() {
        return ordernum;
    }

    public String getParenttlid() {
        return parenttlid;
    }

    @Override
    public String getQuestid() {
        // getQuestid and getTlid return the same field, so the BaseQuestion id is null whenever
        // tlid is unset.
        return tlid;
    }

    public String getQuestiontype() {
        return questiontype;
    }

    public String getTlid() {
        return tlid;
    }

    public String getTorfanswer() {
        return torfanswer;
    }

    @Override
    public String getType() {
        return questiontype;
    }

    public void setAnswernum(int answernum) {
        this.answernum = answernum;
    }

    public void setChoiceanswer(String choiceanswer) {
        this.choiceanswer = choiceanswer;
    }

    public void setChoiceoptionnum(String choiceoptionnum) {
        this.choiceoptionnum = choiceoptionnum;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOrdernum(Long ordernum) {
        this.ordernum = ordernum;
    }

    public void setParenttlid(String parenttlid) {
        this.parenttlid = parenttlid;
    }

    public void setQuestiontype(String questiontype) {
        this.questiontype = questiontype;
    }

    public void setTlid(String tlid) {
        this.tlid = tlid;
    }

    public void setTorfanswer(String torfanswer) {
        this.torfanswer = torfanswer;
    }
}
