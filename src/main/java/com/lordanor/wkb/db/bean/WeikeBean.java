/*
 * Holds one micro-lesson video record. It covers identifiers, title, file name and size, duration,
 * creation text, thumbnail, upload flag text, resid, tlid, type and state codes, fee, vipday and
 * explain strings, and selection and existence flags. Every accessor simply reads or writes its
 * field. The sixteen-argument constructor fills all fields except the two booleans, which stay
 * false.
 */
package com.lordanor.wkb.db.bean;

public class WeikeBean {
	private Long id;
	private String guid;
	private String title;
	private String file_name;
	private String duration;
	private Long file_size;
	private String create_date;
	private String thumbnail;

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getVipday() {
		return vipday;
	}

	public void setVipday(String vipday) {
		this.vipday = vipday;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	/**
	 * The upload state is a String, and its getter isUploaded() returns that String rather than a
	 * boolean, so callers must compare its text. setIsUploaded is the matching setter.
	 */
	private String isUploaded;
	private boolean seleted;
	private boolean isExists;
	private String resid;
	private String tlid;
	/**
	 * type and state are free-form Strings, and nothing here checks their values.
	 */
	private String type;
	private String state;
	/**
	 * fee, vipday and explain are declared after their accessors near the top of the class, but
	 * their position has no effect on behaviour.
	 */
	private String fee;
	private String vipday;
	private String explain;

	public String getCreate_date() {
		return create_date;
	}

	public String getDuration() {
		return duration;
	}

	public String getFile_name() {
		return file_name;
	}

	public Long getFile_size() {
		return file_size;
	}

	public String getGuid() {
		return guid;
	}

	public Long getId() {
		return id;
	}

	public String getResid() {
		return resid;
	}

	public String getState() {
		return state;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getTitle() {
		return title;
	}

	public String getTlid() {
		return tlid;
	}

	public String getType() {
		return type;
	}

	public boolean isExists() {
		return isExists;
	}

	public boolean isSeleted() {
		return seleted;
	}

	public String isUploaded() {
		return isUploaded;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public void setFile_size(Long file_size) {
		this.file_size = file_size;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIsExists(boolean isExists) {
		this.isExists = isExists;
	}

	public void setIsUploaded(String isUploaded) {
		this.isUploaded = isUploaded;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	public void setSeleted(boolean seleted) {
		this.seleted = seleted;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTlid(String tlid) {
		this.tlid = tlid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public WeikeBean() {
	}

	public WeikeBean(Long id) {
		this.id = id;
	}

	/**
	 * Arguments map to the same-named fields, with fee, vipday and explain coming last after
	 * state. seleted and isExists are not parameters, so they start false.
	 */
	public WeikeBean(Long id, String guid, String title, String file_name,
			String duration, Long file_size, String create_date,
			String thumbnail,String isUploaded, String resid, String tlid,String type,String state,String fee,String vipday,String explain) {
		super();
		this.id = id;
		this.guid = guid;
		this.title = title;
		this.file_name = file_name;
		this.duration = duration;
		this.file_size = file_size;
		this.create_date = create_date;
		this.thumbnail = thumbnail;
		this.isUploaded = isUploaded;
		this.resid = resid;
		this.tlid = tlid;
		this.type = type;
		this.state = state;
		this.fee = fee;
		this.vipday = vipday;
		this.explain = explain;
	}

}
