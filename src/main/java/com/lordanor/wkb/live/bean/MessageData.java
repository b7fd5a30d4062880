/*
 * Carries the payload fields of a live message and supplies two Gson exclusion strategies that
 * decide which of them Gson handles. Each strategy matches field names by substring, so one entry
 * can drop several fields, and it applies to every field the configured Gson visits, not only to
 * this class. getRtcExclusionStrategy keeps the user and timing fields while dropping test and
 * image data; getStartTestExclusionStrategy instead keeps question data and drops user data. Both
 * strategies drop code and message.
 */
package com.lordanor.wkb.live.bean;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.util.List;

public class MessageData {
    /**
     * Starts at 0, so an object built without setCode carries code 0; both strategies skip this
     * field.
     */
    private int code = 0;
    private String message;
    private String userid;
    private String username;
    private String optime;
    private List<String> answer;
    private String questiontype;
    private String judgeanswer;
    private String imgurl;
    private List<String> correct;
    private int optionnum;
    private String createtime;
    private int width;
    private int height;
    private int fileid;

    /**
     * Returns a new strategy on each call. Traced over this class: questiontype, answer,
     * judgeanswer, imgurl, correct, createtime, width, height, fileid, code and message are
     * skipped, while userid, username and optime pass.
     */
    public static ExclusionStrategy getRtcExclusionStrategy() {
        return new ExclusionStrategy() {

            // No class is skipped; exclusion is decided field by field only.
            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }

            @Override
            public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                String name = fieldAttributes.getName();
                // contains is a substring test, so the "answer" entry alone also removes
                // judgeanswer, and a correctanswer field in LivingTestSyncDetail would be dropped
                // by both "answer" and "correct" if written with this Gson.
                if (name.contains("questiontype")
                        || name.contains("answer")
                        || name.contains("judgeanswer")
                        || name.contains("imgurl")
                        || name.contains("correct")
                        || name.contains("optioncount")
                        || name.contains("createtime")
                        || name.contains("width")
                        || name.contains("height")
                        || name.contains("fileid")
                        || name.contains("code")
                        || name.contains("message")
                        ) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Returns a new strategy on each call. Traced over this class: only questiontype, correct and
     * optionnum pass; userid, username, optime, imgurl, answer, judgeanswer, createtime, width,
     * height, fileid, code and message are skipped.
     */
    public static ExclusionStrategy getStartTestExclusionStrategy() {
        return new ExclusionStrategy() {

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }

            @Override
            public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                String name = fieldAttributes.getName();
                // Because matching is by substring, a field elsewhere named correctanswer is
                // skipped here via "answer", while correct in this class is kept because no entry
                // is contained in it.
                if (name.contains("userid")
                        || name.contains("username")
                        || name.contains("optime")
                        || name.contains("imgurl")
                        || name.contains("answer")
                        || name.contains("judgeanswer")
                        || name.contains("createtime")
                        || name.contains("width")
                        || name.contains("height")
                        || name.contains("fileid")
                        || name.contains("code")
                        || name.contains("message")
                        ) {
                    return true;
                }
                return false;
            }
        };
    }

    public List<String> getAnswer() {
        return answer;
    }

    public int getCode() {
        return code;
    }

    public List<String> getCorrect() {
        return correct;
    }

    public String getCreatetime() {
        return createtime;
    }

    public int getFileid() {
        return fileid;
    }

    public int getHeight() {
        return height;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getJudgeanswer() {
        return judgeanswer;
    }

    public String getMessage() {
        return message;
    }

    public String getOptime() {
        return optime;
    }

    public int getOptionnum() {
        return optionnum;
    }

    public String getQuestiontype() {
        return questiontype;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public int getWidth() {
        return width;
    }

    public void setAnswer(List<String> answer) {
        this.answer = answer;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCorrect(List<String> correct) {
        this.correct = correct;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setFileid(int fileid) {
        this.fileid = fileid;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setJudgeanswer(String judgeanswer) {
        this.judgeanswer = judgeanswer;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOptime(String optime) {
        this.optime = optime;
    }

    public void setOptionnum(int optionnum) {
        this.optionnum = optionnum;
    }

    public void setQuestiontype(String questiontype) {
        this.questiontype = questiontype;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
