/*
 * Carries the summary of one class, including a nested list of homework previews, and can be
 * copied across Android components as a Parcel. writeToParcel writes the fields in a fixed
 * sequence, and the Parcel constructor reads them back in exactly that sequence. Every String
 * getter turns null into an empty string, while the int getters and getHomeworks return the stored
 * value as is. Nested homework items are written and rebuilt through HomeworkPreview's own parcel
 * code and CREATOR.
 */
package com.lordanor.wkb.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ClassPreview implements Parcelable {
    private int clsid;
    private String classid;
    private String classname;
    private String gradedesc;
    private String thumbsmall;
    private String createtime;
    private int memcount;// 班级成员数量
    private int homeworkcount;
    private int questioncount;// 班级动态数量
    private String createflag;// 班级动态状态
    private String mgrflag;// 班级管理者标志
    /**
     * May be null; it stays null after a parcel round trip, because writeTypedList and
     * createTypedArrayList both carry a null list.
     */
    private ArrayList<HomeworkPreview> homeworks;
    private String tribeid;
    private String subjectdesc;
    private int studentnum;// 学生数量
    private String username;
    private String cltype;//CL00 普通班级（样式1）, CL01 无老师班级（样式2）
    /**
     * Holds a count as a String rather than an int, so an unset value reads back through the
     * getter as "" rather than 0.
     */
    private String videonum;//附加资源视频数量
    private String resourcenum;// 课外辅导数量
    private String validflag;// 班级状态
    private String invitationqrcode; // 二维码地址
    private String invitationurl; // 网页URL地址

    /**
     * Like every String getter in this class, this maps null to "" so display code can use the
     * value directly.
     */
    public String getInvitationqrcode() {
        return invitationqrcode == null ? "" : invitationqrcode;
    }

    public void setInvitationqrcode(String invitationqrcode) {
        this.invitationqrcode = invitationqrcode;
    }

    public String getValidflag() {
        return validflag == null ? "" : validflag;
    }

    public void setValidflag(String validflag) {
        this.validflag = validflag;
    }

    public String getResourcenum() {
        return resourcenum == null ? "" : resourcenum;
    }

    public void setResourcenum(String resourcenum) {
        this.resourcenum = resourcenum;
    }


    public String getVideonum() {
        return videonum == null ? "" : videonum;
    }

    public void setVideonum(String videonum) {
        this.videonum = videonum;
    }

    public String getCltype() {
        return cltype == null ? "" : cltype;
    }

    public void setCltype(String cltype) {
        this.cltype = cltype;
    }

    public String getUsername() {
        return username == null ? "" : username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getStudentnum() {
        return studentnum;
    }

    public void setStudentnum(int studentnum) {
        this.studentnum = studentnum;
    }

    public String getSubjectdesc() {
        return subjectdesc == null ? "" : subjectdesc;
    }

    public void setSubjectdesc(String subjectdesc) {
        this.subjectdesc = subjectdesc;
    }

    public String getTribeid() {
        return tribeid == null ? "" : tribeid;
    }

    public void setTribeid(String tribeid) {
        this.tribeid = tribeid;
    }


    /**
     * Leaves the ints at 0 and the strings and homeworks null; the getters then give 0, "" or, for
     * homeworks, null.
     */
    public ClassPreview() {
    }

    public int getHomeworkcount() {
        return homeworkcount;
    }

    public void setHomeworkcount(int homeworkcount) {
        this.homeworkcount = homeworkcount;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this object; unlike the
     * String getters, it can return null.
     */
    public ArrayList<HomeworkPreview> getHomeworks() {
        return homeworks;
    }

    public void setHomeworks(ArrayList<HomeworkPreview> homeworks) {
        this.homeworks = homeworks;
    }

    public String getMgrflag() {
        return mgrflag == null ? "" : mgrflag;
    }

    public void setMgrflag(String mgrflag) {
        this.mgrflag = mgrflag;
    }

    public String getCreateflag() {
        return createflag == null ? "" : createflag;
    }

    public void setCreateflag(String createflag) {
        this.createflag = createflag;
    }


    public String getClassid() {
        return classid == null ? "" : classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getClassname() {
        return classname == null ? "" : classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public int getClsid() {
        return clsid;
    }

    public void setClsid(int clsid) {
        this.clsid = clsid;
    }

    public String getCreatetime() {
        return createtime == null ? "" : createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getGradedesc() {
        return gradedesc == null ? "" : gradedesc;
    }

    public void setGradedesc(String gradedesc) {
        this.gradedesc = gradedesc;
    }

    public int getMemcount() {
        return memcount;
    }

    public void setMemcount(int memcount) {
        this.memcount = memcount;
    }

    public int getQuestioncount() {
        return questioncount;
    }

    public void setQuestioncount(int questioncount) {
        this.questioncount = questioncount;
    }

    public String getThumbsmall() {
        return thumbsmall == null ? "" : thumbsmall;
    }

    public void setThumbsmall(String thumbsmall) {
        this.thumbsmall = thumbsmall;
    }

    public String getInvitationurl() {
        return invitationurl == null ? "" : invitationurl;
    }

    public void setInvitationurl(String invitationurl) {
        this.invitationurl = invitationurl;
    }

    /**
     * Prints the raw fields, so unset strings appear as "null" here even though their getters
     * return "".
     */
    @Override
    public String toString() {
        return "ClassPreview{" +
                "clsid=" + clsid +
                ", classid='" + classid + '\'' +
                ", classname='" + classname + '\'' +
                ", gradedesc='" + gradedesc + '\'' +
                ", thumbsmall='" + thumbsmall + '\'' +
                ", createtime='" + createtime + '\'' +
                ", memcount=" + memcount +
                ", homeworkcount=" + homeworkcount +
                ", questioncount=" + questioncount +
                ", createflag='" + createflag + '\'' +
                ", mgrflag='" + mgrflag + '\'' +
                ", homeworks=" + homeworks +
                ", tribeid='" + tribeid + '\'' +
                ", subjectdesc='" + subjectdesc + '\'' +
                ", studentnum=" + studentnum +
                ", username='" + username + '\'' +
                ", cltype='" + cltype + '\'' +
                ", videonum='" + videonum + '\'' +
                ", resourcenum='" + resourcenum + '\'' +
                ", validflag='" + validflag + '\'' +
                ", invitationqrcode='" + invitationqrcode + '\'' +
                '}';
    }


    /**
     * Reads the fields in the same sequence writeToParcel writes them. A field added, removed or
     * moved on one side but not the other shifts every later value into the wrong field or the
     * wrong type.
     */
    protected ClassPreview(Parcel in) {
        clsid = in.readInt();
        classid = in.readString();
        classname = in.readString();
        gradedesc = in.readString();
        thumbsmall = in.readString();
        createtime = in.readString();
        memcount = in.readInt();
        homeworkcount = in.readInt();
        questioncount = in.readInt();
        createflag = in.readString();
        mgrflag = in.readString();
        // Rebuilds each homework through HomeworkPreview.CREATOR; if a null list was written, this
        // returns null.
        homeworks = in.createTypedArrayList(HomeworkPreview.CREATOR);
        tribeid = in.readString();
        subjectdesc = in.readString();
        studentnum = in.readInt();
        username = in.readString();
        cltype = in.readString();
        videonum = in.readString();
        resourcenum = in.readString();
        validflag = in.readString();
        invitationqrcode = in.readString();
        invitationurl = in.readString();
    }

    /**
     * Android finds this static CREATOR field by name to rebuild instances from a Parcel; newArray
     * supplies typed arrays of the requested size.
     */
    public static final Creator<ClassPreview> CREATOR = new Creator<ClassPreview>() {
        @Override
        public ClassPreview createFromParcel(Parcel in) {
            return new ClassPreview(in);
        }

        @Override
        public ClassPreview[] newArray(int size) {
            return new ClassPreview[size];
        }
    };

    /**
     * Returns 0 because the class holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write sequence here is the contract that the Parcel constructor reads against, so both
     * must change together. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(clsid);
        parcel.writeString(classid);
        parcel.writeString(classname);
        parcel.writeString(gradedesc);
        parcel.writeString(thumbsmall);
        parcel.writeString(createtime);
        parcel.writeInt(memcount);
        parcel.writeInt(homeworkcount);
        parcel.writeInt(questioncount);
        parcel.writeString(createflag);
        parcel.writeString(mgrflag);
        // Writes the list length, or a null marker, followed by each HomeworkPreview through its
        // own writeToParcel.
        parcel.writeTypedList(homeworks);
        parcel.writeString(tribeid);
        parcel.writeString(subjectdesc);
        parcel.writeInt(studentnum);
        parcel.writeString(username);
        parcel.writeString(cltype);
        parcel.writeString(videonum);
        parcel.writeString(resourcenum);
        parcel.writeString(validflag);
        parcel.writeString(invitationqrcode);
        parcel.writeString(invitationurl);
    }
}
