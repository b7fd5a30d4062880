/*
 * Question record with a numeric id, a type, a correct-answer string, an option count and an owner
 * id. It fulfils BaseQuestion by returning its own fields, with the id rendered as text.
 */
package com.lordanor.wkb.db.bean;

public class ImmTestQuestion extends BaseQuestion {

    private Long id;

    private String type;

    private String correct;

    private Integer optionnum;

    private Integer ownerid;

    /**
     * Leaves every field null; the one-argument form sets only id.
     */
    public ImmTestQuestion() {
    }

    public ImmTestQuestion(Long id) {
        this.id = id;
    }

    public ImmTestQuestion(Long id, String type, String correct, Integer optionnum, Integer ownerid) {
        this.id = id;
        this.type = type;
        this.correct = correct;
        this.optionnum = optionnum;
        this.ownerid = ownerid;
    }

    @Override
    public String getCorrect() {
        return correct;
    }

    public Long getId() {
        return id;
    }

    public Integer getOptionnum() {
        return optionnum;
    }

    public Integer getOwnerid() {
        return ownerid;
    }

    @Override
    public String getQuestid() {
        // String concatenation turns the Long into text, so id 42 gives "42" and a null id gives
        // the string "null".
        return id + "";
    }

    @Override
    public String getType() {
        return type;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOptionnum(Integer optionnum) {
        this.optionnum = optionnum;
    }

    public void setOwnerid(Integer ownerid) {
        this.ownerid = ownerid;
    }

    public void setType(String type) {
        this.type = type;
    }
}
