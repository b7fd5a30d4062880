package com.lordanor.wkb.entity;

/**
 * The answer one user gave to the current question ("0" is the teacher's correct answer).
 */
public class Answer {
    private String userId;
    private String answer;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
