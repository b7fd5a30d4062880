/*
 * Plain mutable record of one video's details, read and written only through getters and setters
 * that contain no logic.
 */
package com.lordanor.wkb.hbtestlib.model;

public class VideoDetailsBean {

    /**
     * amount and original_amount are strings, so callers must parse them before doing any
     * arithmetic.
     */
    private String amount;
    /**
     * Numeric fields start at 0 and string fields at null, so an unset can_record, qualified,
     * submit or status reads as 0 rather than as missing.
     */
    private int can_record;
    private int cid;
    private String comment;
    private String create_time;
    private int grade;
    private int id;
    private int local_video_id;
    private String original_amount;
    private String pic;
    private int qualified;
    /**
     * revert_time and video_time are long while the other numbers are int, so only these two can
     * hold values beyond the int range.
     */
    private long revert_time;
    private int status;
    private int submit;
    private String title;
    private String url;
    private int user_id;
    private long video_time;

    /**
     * Getters return the stored value or reference directly; nothing is computed or defaulted.
     */
    public String getAmount() {
        return amount;
    }

    public int getCan_record() {
        return can_record;
    }

    public int getCid() {
        return cid;
    }

    public String getComment() {
        return comment;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getGrade() {
        return grade;
    }

    public int getId() {
        return id;
    }

    public int getLocal_video_id() {
        return local_video_id;
    }

    public String getOriginal_amount() {
        return original_amount;
    }

    public String getPic() {
        return pic;
    }

    public int getQualified() {
        return qualified;
    }

    public long getRevert_time() {
        return revert_time;
    }

    public int getStatus() {
        return status;
    }

    public int getSubmit() {
        return submit;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getUser_id() {
        return user_id;
    }

    public long getVideo_time() {
        return video_time;
    }

    /**
     * Setters store values as given, with no range or null checks, so negative ids or null strings
     * are accepted.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCan_record(int can_record) {
        this.can_record = can_record;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocal_video_id(int local_video_id) {
        this.local_video_id = local_video_id;
    }

    public void setOriginal_amount(String original_amount) {
        this.original_amount = original_amount;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setQualified(int qualified) {
        this.qualified = qualified;
    }

    public void setRevert_time(long revert_time) {
        this.revert_time = revert_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubmit(int submit) {
        this.submit = submit;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setVideo_time(long video_time) {
        this.video_time = video_time;
    }
}
