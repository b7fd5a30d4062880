/*
 * Holds the result of one test attempt: counts of all, answered and correct questions, start and
 * end times, class and owner ids, a cloud sync marker, a generated unique id and the paper it
 * belongs to with its type and further identifiers. It carries TestPaper's counters and
 * identifiers, adds questid and paperid, and unlike TestPaper implements Parcelable. writeToParcel
 * and the Parcel constructor, reached through CREATOR, must list the sixteen fields in the same
 * order. toString covers only the first twelve.
 */
package com.lordanor.wkb.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TestRecord implements Parcelable {

    private Long id;
    private Integer questid;
    /**
     * 题目数量
     */
    private Integer allnum;
    /**
     * 已答题数量
     */
    private Integer answernum;
    /**
     * 正确数量
     */
    private Integer correctnum;
    private String starttime;
    private String endtime;
    private Integer clsid;
    private Integer ownerid;
    /**
     * 同步到云端标记
     */
    private String syncstate;
    /**
     * 生成的唯一标识
     */
    private String uuid;

    /**
     * 试卷ID
     */
    private Long paperid;
    private String papertype;
    private String ttid;
    private String lpid;
    private String lpfileid;

    public TestRecord() {
    }

    public TestRecord(Long id) {
        this.id = id;
    }

    /**
     * Sixteen arguments in declaration order. Neighbours often share a type (allnum, answernum and
     * correctnum are Integer; papertype, ttid, lpid and lpfileid are String), so a misplaced
     * argument compiles and stores the wrong value.
     */
    public TestRecord(Long id, Integer questid, Integer allnum, Integer answernum, Integer correctnum,
                      String starttime, String endtime, Integer clsid, Integer ownerid, String syncstate,
                      String uuid, Long paperid, String papertype, String ttid, String lpid, String lpfileid) {
        this.id = id;
        this.questid = questid;
        this.allnum = allnum;
        this.answernum = answernum;
        this.correctnum = correctnum;
        this.starttime = starttime;
        this.endtime = endtime;
        this.clsid = clsid;
        this.ownerid = ownerid;
        this.syncstate = syncstate;
        this.uuid = uuid;
        this.paperid = paperid;
        this.papertype = papertype;
        this.ttid = ttid;
        this.lpid = lpid;
        this.lpfileid = lpfileid;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Integer and Long go through
     * readValue so nulls survive, and readString likewise returns null for a null written by
     * writeString. If one side gains a field without the other, every later field is read from the
     * wrong slot.
     */
    protected TestRecord(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        // Each readValue result is cast. readValue returns whatever boxed type writeValue stored,
        // so changing a field from Integer to Long on only one side makes this cast throw
        // ClassCastException.
        questid = (Integer) in.readValue(Integer.class.getClassLoader());
        allnum = (Integer) in.readValue(Integer.class.getClassLoader());
        answernum = (Integer) in.readValue(Integer.class.getClassLoader());
        correctnum = (Integer) in.readValue(Integer.class.getClassLoader());
        starttime = in.readString();
        endtime = in.readString();
        clsid = (Integer) in.readValue(Integer.class.getClassLoader());
        ownerid = (Integer) in.readValue(Integer.class.getClassLoader());
        syncstate = in.readString();
        uuid = in.readString();
        paperid = (Long) in.readValue(Long.class.getClassLoader());
        papertype = in.readString();
        ttid = in.readString();
        lpid = in.readString();
        lpfileid = in.readString();
    }

    @Override public int describeContents() {
        // Returns zero because no field is a file descriptor.
        return 0;
    }

    public Integer getAllnum() {
        return allnum;
    }

    public Integer getAnswernum() {
        return answernum;
    }

    public Integer getClsid() {
        return clsid;
    }

    public Integer getCorrectnum() {
        return correctnum;
    }

    public String getEndtime() {
        return endtime;
    }

    public Long getId() {
        return id;
    }

    public String getLpfileid() {
        return lpfileid;
    }

    public String getLpid() {
        return lpid;
    }

    public Integer getOwnerid() {
        return ownerid;
    }

    public Long getPaperid() {
        return paperid;
    }

    public String getPapertype() {
        return papertype;
    }

    public Integer getQuestid() {
        return questid;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getSyncstate() {
        return syncstate;
    }

    public String getTtid() {
        return ttid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAllnum(Integer allnum) {
        this.allnum = allnum;
    }

    public void setAnswernum(Integer answernum) {
        this.answernum = answernum;
    }

    public void setClsid(Integer clsid) {
        this.clsid = clsid;
    }

    public void setCorrectnum(Integer correctnum) {
        this.correctnum = correctnum;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLpfileid(String lpfileid) {
        this.lpfileid = lpfileid;
    }

    public void setLpid(String lpid) {
        this.lpid = lpid;
    }

    public void setOwnerid(Integer ownerid) {
        this.ownerid = ownerid;
    }

    public void setPaperid(Long paperid) {
        this.paperid = paperid;
    }

    public void setPapertype(String papertype) {
        this.papertype = papertype;
    }

    public void setQuestid(Integer questid) {
        this.questid = questid;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setSyncstate(String syncstate) {
        this.syncstate = syncstate;
    }

    public void setTtid(String ttid) {
        this.ttid = ttid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Leaves out papertype, ttid, lpid and lpfileid, so log output shows only the first twelve
        // fields. String fields are wrapped in single quotes, so a null prints as 'null'.
        return "TestRecord{" +
                "id=" + id +
                ", questid=" + questid +
                ", allnum=" + allnum +
                ", answernum=" + answernum +
                ", correctnum=" + correctnum +
                ", starttime='" + starttime + '\'' +
                ", endtime='" + endtime + '\'' +
                ", clsid=" + clsid +
                ", ownerid=" + ownerid +
                ", syncstate='" + syncstate + '\'' +
                ", uuid='" + uuid + '\'' +
                ", paperid=" + paperid +
                '}';
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each boxed number with its type. That costs more bytes than writeInt or
        // writeLong, but it is what lets a null be written and read back.
        dest.writeValue(id);
        dest.writeValue(questid);
        dest.writeValue(allnum);
        dest.writeValue(answernum);
        dest.writeValue(correctnum);
        dest.writeString(starttime);
        dest.writeString(endtime);
        dest.writeValue(clsid);
        dest.writeValue(ownerid);
        dest.writeString(syncstate);
        dest.writeString(uuid);
        dest.writeValue(paperid);
        dest.writeString(papertype);
        dest.writeString(ttid);
        dest.writeString(lpid);
        dest.writeString(lpfileid);
    }

    /**
     * Android finds this static field by name when unparcelling. newArray only allocates an array
     * of nulls for typed-array reads.
     */
    public static final Parcelable.Creator<TestRecord> CREATOR = new Parcelable.Creator<TestRecord>() {
        @Override public TestRecord createFromParcel(Parcel in) {
            return new TestRecord(in);
        }

        @Override public TestRecord[] newArray(int size) {
            return new TestRecord[size];
        }
    };
}
