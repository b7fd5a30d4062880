/*
 * Plain data holder for one answer: question id, card id, creation time, the answer strings and a
 * right-or-wrong flag. It has only getters and setters and no logic or checks.
 */
package com.lordanor.wkb.lessonplan;

public class AnswerBean {
    private String questid,cardid,createtime;
    private String[] answers;
    private boolean isright;

    public String[] getAnswers() {
        return answers;
    }

    public String getCardid() {
        return cardid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getQuestid() {
        return questid;
    }

    /**
     * The name isIsright comes from the field isright plus the boolean getter prefix.
     */
    public boolean isIsright() {
        return isright;
    }

    public void setAnswers(String[] answers) {
        this.answers = answers;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setIsright(boolean isright) {
        this.isright = isright;
    }

    public void setQuestid(String questid) {
        this.questid = questid;
    }
}
