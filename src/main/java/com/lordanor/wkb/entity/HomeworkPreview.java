/*
 * Carries one homework entry and can be copied between Android components as a Parcel, either on
 * its own or inside ClassPreview's list. writeToParcel writes the fields in a fixed sequence, and
 * the Parcel constructor reads them in the same sequence. Unlike ClassPreview, the String getters
 * here return the stored value, so they can return null. Seven setters return this for chaining.
 */
package com.lordanor.wkb.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeworkPreview implements Parcelable {
    private int taskid;
    private String status; //CM01 班级布置的作业 , CM02  S2s布置给好友的作业 ,
    //CM03  家长布置给孩子的作业 , QUS  S2S问答(接口链接地址)
    // MYS 自己布置的作业  PAY 需要付费查看的作业(家长用)  HYF 等待好友查看 CKF 等待家长查看  CK 教师批阅中 YK 已批阅
    private String committime;
    private String overdueflag;// B生对应  布置s2s时见 01 已批阅 00 未批阅 4.5 课后作业 新增可filterItem（公布答案）04已公布答案 05课后作业

    private String subjectdesc;//科目名称(CM01和班级作业)
    private String teachername;//作者名称(非CM01作业)  用户名
    private String classname;// 班级成员名称(CM01和班级作业)
    private int clsid;//班级Id(CM01和班级作业)
    private int hwid;
    private String title;
    private String starttime;
    private String endtime;
    private String publishflag; // 01,being reviewed; 03,reviewed

    private int commitnum;
    private int appointnum;
    private int viewtype; // 0, common (click enter papercorrectview); 1, viewpdf, 3, viewimages, 4, viewrtf.

    private int itemnum;
    private int correctrate;

    private String auditstatus; // AU01 待审核, AU02审核失败 AU03 审核成功
    private String correctdisplay; // 01 全部下载完毕 “批改中” 02 全部都观看批阅页面+查看解析，“查看解析” 03 全部都下载pdf了，“下载PDF”  04 部分查看批阅了

    /**
     * Can return null; callers comparing it against a code should call equals on the literal, as
     * in "01".equals(...).
     */
    public String getCorrectdisplay() {
        return correctdisplay;
    }

    public void setCorrectdisplay(String correctdisplay) {
        this.correctdisplay = correctdisplay;
    }

    private String auditdisplay; // 0 待审核“搜题结果审核中....”;3 审核失败不显示 ，1 是审核成功 显示“完成搜题” ，4 审核失败，显示“失败”。

    public String getAuditstatus() {
        return auditstatus;
    }

    public void setAuditstatus(String auditstatus) {
        this.auditstatus = auditstatus;
    }

    public String getAuditdisplay() {
        return auditdisplay;
    }

    public void setAuditdisplay(String auditdisplay) {
        this.auditdisplay = auditdisplay;
    }

    public int getCorrectrate() {
        return correctrate;
    }

    public void setCorrectrate(int correctrate) {
        this.correctrate = correctrate;
    }

    public int getItemnum() {
        return itemnum;
    }

    public int getViewtype() {
        return viewtype;
    }

    public void setViewtype(int viewtype) {
        this.viewtype = viewtype;
    }

    public void setItemnum(int itemnum) {
        this.itemnum = itemnum;
    }

    public int getTaskid() {
        return taskid;
    }

    public void setTaskid(int taskid) {
        this.taskid = taskid;
    }

    /**
     * Leaves every int at 0 and every String null; none of the getters replace null.
     */
    public HomeworkPreview() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCommittime() {
        return committime;
    }

    public void setCommittime(String committime) {
        this.committime = committime;
    }

    public String getOverdueflag() {
        return overdueflag;
    }

    public void setOverdueflag(String overdueflag) {
        this.overdueflag = overdueflag;
    }

    public String getSubjectdesc() {
        return subjectdesc;
    }

    public void setSubjectdesc(String subjectdesc) {
        this.subjectdesc = subjectdesc;
    }

    public String getTeachername() {
        return teachername;
    }

    public void setTeachername(String teachername) {
        this.teachername = teachername;
    }

    public String getClassname() {
        return classname;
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

    public int getHwid() {
        return hwid;
    }

    /**
     * Returns this so that calls can chain, as in new HomeworkPreview().setHwid(5).setTitle("t").
     * Only the setters for hwid, title, starttime, endtime, publishflag, commitnum and appointnum
     * do this; the rest return void, so a chain must end before one of them is called.
     */
    public HomeworkPreview setHwid(int hwid) {
        this.hwid = hwid;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public HomeworkPreview setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getStarttime() {
        return starttime;
    }

    public HomeworkPreview setStarttime(String starttime) {
        this.starttime = starttime;
        return this;
    }

    public String getEndtime() {
        return endtime;
    }

    public HomeworkPreview setEndtime(String endtime) {
        this.endtime = endtime;
        return this;
    }

    public String getPublishflag() {
        return publishflag;
    }

    public HomeworkPreview setPublishflag(String publishflag) {
        this.publishflag = publishflag;
        return this;
    }

    public int getCommitnum() {
        return commitnum;
    }

    public HomeworkPreview setCommitnum(int commitnum) {
        this.commitnum = commitnum;
        return this;
    }

    public int getAppointnum() {
        return appointnum;
    }

    public HomeworkPreview setAppointnum(int appointnum) {
        this.appointnum = appointnum;
        return this;
    }


    /**
     * Reads in the same sequence that writeToParcel writes. A mismatch shifts every later field,
     * for example an int read where a String was written.
     */
    protected HomeworkPreview(Parcel in) {
        taskid = in.readInt();
        status = in.readString();
        committime = in.readString();
        overdueflag = in.readString();
        subjectdesc = in.readString();
        teachername = in.readString();
        classname = in.readString();
        clsid = in.readInt();
        hwid = in.readInt();
        title = in.readString();
        starttime = in.readString();
        endtime = in.readString();
        publishflag = in.readString();
        commitnum = in.readInt();
        appointnum = in.readInt();
        viewtype = in.readInt();
        itemnum = in.readInt();
        correctrate = in.readInt();
        auditstatus = in.readString();
        correctdisplay = in.readString();
        auditdisplay = in.readString();
    }

    /**
     * Rebuilds single instances, and ClassPreview also passes it to createTypedArrayList to
     * rebuild its homework list.
     */
    public static final Creator<HomeworkPreview> CREATOR = new Creator<HomeworkPreview>() {
        @Override
        public HomeworkPreview createFromParcel(Parcel in) {
            return new HomeworkPreview(in);
        }

        @Override
        public HomeworkPreview[] newArray(int size) {
            return new HomeworkPreview[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are held.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every field is written, with auditdisplay last. A new field must be added here and in the
     * Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(taskid);
        parcel.writeString(status);
        parcel.writeString(committime);
        parcel.writeString(overdueflag);
        parcel.writeString(subjectdesc);
        parcel.writeString(teachername);
        parcel.writeString(classname);
        parcel.writeInt(clsid);
        parcel.writeInt(hwid);
        parcel.writeString(title);
        parcel.writeString(starttime);
        parcel.writeString(endtime);
        parcel.writeString(publishflag);
        parcel.writeInt(commitnum);
        parcel.writeInt(appointnum);
        parcel.writeInt(viewtype);
        parcel.writeInt(itemnum);
        parcel.writeInt(correctrate);
        parcel.writeString(auditstatus);
        parcel.writeString(correctdisplay);
        parcel.writeString(auditdisplay);
    }
}
