/*
 * Carries the display and timing data of one live lesson: title, grade and subject labels, times,
 * countdown, status and codes. The only constructor takes no arguments, so every value arrives
 * through the setters. No field is derived from another, and each getter returns what was last
 * set.
 */
package com.lordanor.wkb.db.bean;

public class LiveBean {
	// 课程名称
	private String liveTitle;
	private String gradeDesc;
	private String subjectDesc;
	// 时长
	private String duration;
	// 开始时间
	private String startTime;
	// 开始时间long
	private long startTimeLong;
	// 结束时间
	private String endTime;
	// 服务器时间
	private String serverTime;
	/**
	 * Countdown is kept apart from startTime and startTimeLong, and setting one of these three
	 * does not update the others. Callers must therefore set each value they need.
	 */
	private long countdown;
	/**
	 * lcid is a primitive int, so it reads as 0 rather than null when it was never set.
	 */
	private int lcid;
	/**
	 * Status is held as free text, and no set of allowed values is checked here.
	 */
	private String status;
	private String liveCode;
	private String chapterTitle;
	private String groupId;

	public LiveBean() {
	}

	public String getChapterTitle() {
		return chapterTitle;
	}

	public long getCountdown() {
		return countdown;
	}

	public String getDuration() {
		return duration;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getGradeDesc() {
		return gradeDesc;
	}

	public String getGroupId() {
		return groupId;
	}

	public int getLcid() {
		return lcid;
	}

	public String getLiveCode() {
		return liveCode;
	}

	public String getLiveTitle() {
		return liveTitle;
	}

	public String getServerTime() {
		return serverTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public long getStartTimeLong() {
		return startTimeLong;
	}

	public String getStatus() {
		return status;
	}

	public String getSubjectDesc() {
		return subjectDesc;
	}

	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	public void setCountdown(long countdown) {
		this.countdown = countdown;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setGradeDesc(String gradeDesc) {
		this.gradeDesc = gradeDesc;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setLcid(int lcid) {
		this.lcid = lcid;
	}

	public void setLiveCode(String liveCode) {
		this.liveCode = liveCode;
	}

	public void setLiveTitle(String liveTitle) {
		this.liveTitle = liveTitle;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setStartTimeLong(long startTimeLong) {
		this.startTimeLong = startTimeLong;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSubjectDesc(String subjectDesc) {
		this.subjectDesc = subjectDesc;
	}

}
