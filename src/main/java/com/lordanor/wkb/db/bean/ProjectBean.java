/*
 * Describes one saved project: identifiers, title, file path, thumbnail, creation stamp, version,
 * three remark strings, type code and portrait value, plus selection and existence flags. Three
 * getters compute their result instead of reading a field. getDownloadUrl uses the configured base
 * URL and guid, getFileName cuts the path's last four characters, and isPdf checks the type code,
 * which starts as "01".
 */
package com.lordanor.wkb.db.bean;

import app.config.ServerConfig;

public class ProjectBean {
	private Long id;
	private String guid;
	private String title;
	private String filepath;
	private String thumbnail;
	private String create_date;
	private String version;
	private String remamrk1;
	private String remamrk2;
	private String remamrk3;
	private String downloadUrl;
	
	// "02" 表示pdf
	private String type = "01";
	private String portrait;
	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
	private boolean seleted;
	private boolean exists;
	

	public String getCreate_date() {
		return create_date;
	}

	/**
	 * Rebuilt on each call from ServerConfig's current base URL, "/service/download?resid=" and
	 * guid. The downloadUrl field is not read here.
	 */
	public String getDownloadUrl() {
		return ServerConfig.getCurrentBaseUrl()  + "/"
       + "service/download?resid=" + guid;
	}

	public boolean getExists() {
		return exists;
	}

	/**
	 * Drops the last four characters, so "notes.abc" gives "notes". A null filepath throws
	 * NullPointerException, and a path shorter than four characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getFileName() {
		return filepath.substring(0, filepath.length() - 4);
	}

	public String getFilepath() {
		return filepath;
	}

	public String getGuid() {
		return guid;
	}

	public Long getId() {
		return id;
	}

	public String getRemamrk1() {
		return remamrk1;
	}

	public String getRemamrk2() {
		return remamrk2;
	}

	public String getRemamrk3() {
		return remamrk3;
	}

	public boolean getSeleted() {
		return seleted;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * The constant comes first in the equals call, so a null type, which setType or the full
	 * constructor can store, yields false instead of throwing.
	 */
	public boolean isPdf() {
		return "02".equals(getType());
	}

	/**
	 * Removes every "-", ":" and space, so "a-b:c d" is stored as "abcd", and a null argument
	 * throws NullPointerException. The full constructor stores create_date unchanged and skips
	 * this step.
	 */
	public void setCreate_date(String create_date) {
		this.create_date = create_date.replace("-", "").replace(":", "")
				.replace(" ", "");
	}

	public void setExists(boolean exists) {
		this.exists = exists;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setRemamrk1(String remamrk1) {
		this.remamrk1 = remamrk1;
	}

	public void setRemamrk2(String remamrk2) {
		this.remamrk2 = remamrk2;
	}

	public void setRemamrk3(String remamrk3) {
		this.remamrk3 = remamrk3;
	}

	public void setSeleted(boolean seleted) {
		this.seleted = seleted;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ProjectBean() {

	}

	public ProjectBean(Long id) {
		super();
		this.id = id;
	}

	public ProjectBean(Long id, String guid, String title, String filepath,
			String thumbnail, String create_date, String version,
			String remamrk1, String remamrk2, String remamrk3, String type,String portrait) {
		super();
		this.id = id;
		this.guid = guid;
		this.title = title;
		this.filepath = filepath;
		this.thumbnail = thumbnail;
		this.create_date = create_date;
		this.version = version;
		this.remamrk1 = remamrk1;
		this.remamrk2 = remamrk2;
		this.remamrk3 = remamrk3;
		this.type = type;
		this.portrait = portrait;
	}
}
