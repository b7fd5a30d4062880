/*
 * Holds one question record: its code, type code, description text, correct answer, option count,
 * owner, delete state and attached images, plus a checked flag and an answer count that the full
 * constructor does not set. It extends BaseQuestion and overrides getQuestid, getType and
 * getCorrect to return its own fields. Instances pass between Android components as a Parcel.
 * writeToParcel flattens the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order.
 */
package com.lordanor.wkb.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TeachQuestion extends BaseQuestion implements Parcelable {

    /**
     * 单选
     */
    public static final String TYPE_SINGLE = "01";
    /**
     * 多选
     */
    public static final String TYPE_MUTIL = "02";
    /**
     * 判断(true or false)
     */
    public static final String TYPE_JUDGE = "03";
    /**
     * 填空
     */
    public static final String TYPE_FILL = "40";
    /**
     * 复合型试题，包括听力，阅读，完形等
     */
    public static final String TYPE_MUTIL_TYPE = "60";
    /**
     * 问答题
     */
    public static final String TYPE_ANSWER_QUEST = "50";
    public static final String TYPE_CLOZE_TEST = "70";// 完形填空

    private Long id;
    private String questid;
    private String type;
    private String questdesc;
    private String correct;
    private Integer optionnum;
    private Integer ownerid;
    private String deletestate;
    private List<TeachQuestionImage> images;
    /**
     * Starts false. Only setIscheck or unparcelling changes it, since no other constructor touches
     * it.
     */
    private boolean ischeck;

    /**
     * 用于记录班级布置作业时对于每道题的答题数量
     */
    private int answernum;

    public TeachQuestion() {
    }

    public TeachQuestion(Long id) {
        this.id = id;
    }

    /**
     * The full constructor leaves images null, ischeck false and answernum 0.
     */
    public TeachQuestion(Long id, String questid, String type, String questdesc, String correct, Integer optionnum,
                         Integer ownerid, String deletestate) {
        this.id = id;
        this.questid = questid;
        this.type = type;
        this.questdesc = questdesc;
        this.correct = correct;
        this.optionnum = optionnum;
        this.ownerid = ownerid;
        this.deletestate = deletestate;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding, removing or
     * reordering a field on one side without the other shifts every later read. Long and Integer
     * come through readValue, so a null written by writeValue comes back null rather than 0.
     */
    protected TeachQuestion(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        questid = in.readString();
        type = in.readString();
        questdesc = in.readString();
        correct = in.readString();
        optionnum = (Integer) in.readValue(Integer.class.getClassLoader());
        ownerid = (Integer) in.readValue(Integer.class.getClassLoader());
        deletestate = in.readString();
        // Rebuilds the image list through TeachQuestionImage.CREATOR. A list written as null comes
        // back null, and otherwise the result is a new list rather than the sender's.
        images = in.createTypedArrayList(TeachQuestionImage.CREATOR);
        // The boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // as true.
        ischeck = in.readByte() != 0;
        answernum = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(questid);
        dest.writeString(type);
        dest.writeString(questdesc);
        dest.writeString(correct);
        dest.writeValue(optionnum);
        dest.writeValue(ownerid);
        dest.writeString(deletestate);
        // writeTypedList calls each image's own writeToParcel, so TeachQuestionImage's field order
        // must also stay in step with its reader.
        dest.writeTypedList(images);
        dest.writeByte((byte) (ischeck ? 1 : 0));
        dest.writeInt(answernum);
    }

    /**
     * Android looks up this static field by name to rebuild instances. newArray only allocates an
     * array of nulls.
     */
    public static final Parcelable.Creator<TeachQuestion> CREATOR = new Parcelable.Creator<TeachQuestion>() {
        @Override
        public TeachQuestion createFromParcel(Parcel in) {
            return new TeachQuestion(in);
        }

        @Override
        public TeachQuestion[] newArray(int size) {
            return new TeachQuestion[size];
        }
    };

    public int getAnswernum() {
        return answernum;
    }

    @Override
    public String getCorrect() {
        return correct;
    }

    public String getDeletestate() {
        return deletestate;
    }

    public Long getId() {
        return id;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this question.
     */
    public List<TeachQuestionImage> getImages() {
        return images;
    }

    public Integer getOptionnum() {
        return optionnum;
    }

    public Integer getOwnerid() {
        return ownerid;
    }

    public String getQuestdesc() {
        return questdesc;
    }

    @Override
    public String getQuestid() {
        return questid;
    }

    @Override
    public String getType() {
        return type;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setAnswernum(int answernum) {
        this.answernum = answernum;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public void setDeletestate(String deletestate) {
        this.deletestate = deletestate;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImages(List<TeachQuestionImage> images) {
        this.images = images;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public void setOptionnum(Integer optionnum) {
        this.optionnum = optionnum;
    }

    public void setOwnerid(Integer ownerid) {
        this.ownerid = ownerid;
    }

    public void setQuestdesc(String questdesc) {
        this.questdesc = questdesc;
    }

    public void setQuestid(String questid) {
        this.questid = questid;
    }

    public void setType(String type) {
        this.type = type;
    }
}
