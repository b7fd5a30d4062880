/*
 * Holds a test record tied to a liveid: its type, uuid, start and end time strings, the correct
 * answers, counts of students, submissions and correct answers, and one AnswerBean per answer
 * entry. Each AnswerBean may carry an AnswerImage with its url, size and file id. All three
 * classes are plain mutable holders: reference fields stay null and int fields stay 0 until set,
 * and getters return the stored lists themselves rather than copies.
 */
package com.lordanor.wkb.live.bean;

import java.util.List;

public class LivingTestSyncDetail {
    /**
     * Kept as a string like starttime; nothing here parses it or checks that it follows starttime.
     */
    private String endtime;
    /**
     * Stored as set; the counts correctnum, studentnum and submitnum are not derived from the
     * answer list or checked against each other.
     */
    private int correctnum;
    private List<AnswerBean> answer;
    private String type;
    private int studentnum;
    private String uuid;
    /**
     * Holds the correct answers as strings, the same element type as each AnswerBean.answer list.
     */
    private List<String> correctanswer;
    private int liveid;
    private String starttime;
    private int submitnum;

    public List<AnswerBean> getAnswer() {
        return answer;
    }

    public List<String> getCorrectanswer() {
        return correctanswer;
    }

    public int getCorrectnum() {
        return correctnum;
    }

    public String getEndtime() {
        return endtime;
    }

    public int getLiveid() {
        return liveid;
    }

    public String getStarttime() {
        return starttime;
    }

    public int getStudentnum() {
        return studentnum;
    }

    public int getSubmitnum() {
        return submitnum;
    }

    public String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAnswer(List<AnswerBean> answer) {
        this.answer = answer;
    }

    public void setCorrectanswer(List<String> correctanswer) {
        this.correctanswer = correctanswer;
    }

    public void setCorrectnum(int correctnum) {
        this.correctnum = correctnum;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setLiveid(int liveid) {
        this.liveid = liveid;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setStudentnum(int studentnum) {
        this.studentnum = studentnum;
    }

    public void setSubmitnum(int submitnum) {
        this.submitnum = submitnum;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Holds one user's submission: user id and name, creation time, status string, answer strings
     * and an image that stays null unless set.
     */
    public static class AnswerBean {
        private String createtime;
        private AnswerImage image;
        private String status;
        private int userid;
        private String username;
        private List<String> answer;

        public List<String> getAnswer() {
            return answer;
        }

        public String getCreatetime() {
            return createtime;
        }

        public AnswerImage getImage() {
            return image;
        }

        public String getStatus() {
            return status;
        }

        public int getUserid() {
            return userid;
        }

        public String getUsername() {
            return username;
        }

        public void setAnswer(List<String> answer) {
            this.answer = answer;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public void setImage(AnswerImage image) {
            this.image = image;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

    /**
     * Describes an image by url, width, height and file id; width and height are plain ints with
     * no unit or range check here.
     */
    public static class AnswerImage {
        private String url;
        private int width;
        private int height;
        private int fileid;

        public int getFileid() {
            return fileid;
        }

        public int getHeight() {
            return height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public void setFileid(int fileid) {
            this.fileid = fileid;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }
}
