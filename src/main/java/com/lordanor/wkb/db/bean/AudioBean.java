/*
 * Holds one audio resource's catalogue fields, such as guid, title, grade, subject, edition,
 * publisher, file name, size and md5, along with per-item display and local-state flags. Most
 * accessors read or write their field directly. getSrcurl instead builds a download address from
 * the configured server base URL and the guid, so guid must be set before that address is useful.
 * Objects are filled through the constructors or the setters, in no required order.
 */
package com.lordanor.wkb.db.bean;

import app.config.ServerConfig;

public class AudioBean {
	private Long id;// 数据库中的序号
	private String guid;
	private String title;
	private String grade;
	private String subject;
	private String tbedition;
	private String booklet;
	private String publisher;
	private String publish_date;
	private String filename;
	/**
	 * filesize is a boxed Long, so it stays null until it is set.
	 */
	private Long filesize;
	private String srcurl;
	private String md5;
	private String author;
	/**
	 * type, folderid, tgid and clsid are plain ints, so an unset value reads as 0 and cannot be
	 * told apart from an explicit 0.
	 */
	private int type;
	private int folderid;
	// 是否可视checkbox
	private boolean visCheckBox;
	// 是否选中
	private boolean seleted;
	private int tgid;
	// 是否存在
	private boolean isExists;
	// 是否下载
	private boolean hasDownload;
	private int clsid;

	public String getAuthor() {
		return author;
	}

	public String getBooklet() {
		return booklet;
	}

	public int getClsid() {
		return clsid;
	}

	public String getFilename() {
		return filename;
	}

	public Long getFilesize() {
		return filesize;
	}

	public int getFolderid() {
		return folderid;
	}

	public String getGrade() {
		return grade;
	}

	public String getGuid() {
		return guid;
	}

	public Long getId() {
		return id;
	}

	public String getMd5() {
		return md5;
	}

	public String getPublish_date() {
		return publish_date;
	}

	public String getPublisher() {
		return publisher;
	}

	/**
	 * The address is rebuilt on each call from ServerConfig.getCurrentBaseUrl(), the text
	 * "/service/download?resid=" and guid. A guid of "abc" gives the base URL followed by
	 * "/service/download?resid=abc", and a null guid is joined as the text "null". A value passed
	 * to setSrcurl stays in its field but does not change this result.
	 */
	public String getSrcurl() {
		return ServerConfig.getCurrentBaseUrl() + "/"
				+ "service/download?resid=" + guid;
	}

	public String getSubject() {
		return subject;
	}

	public String getTbedition() {
		return tbedition;
	}

	public int getTgid() {
		return tgid;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	/**
	 * This getter has no is or get prefix, so JavaBeans-style introspection does not pair it with
	 * setHasDownload.
	 */
	public boolean hasDownload() {
		return hasDownload;
	}
	public boolean isExists() {
        return isExists;
    }

	public boolean isSeleted() {
		return seleted;
	}

	public boolean isVisCheckBox() {
		return visCheckBox;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setBooklet(String booklet) {
		this.booklet = booklet;
	}

    public void setClsid(int clsid) {
		this.clsid = clsid;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setFilesize(Long filesize) {
		this.filesize = filesize;
	}

	public void setFolderid(int folderid) {
		this.folderid = folderid;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setHasDownload(boolean hasDownload) {
        this.hasDownload = hasDownload;
    }

	public void setId(Long id) {
		this.id = id;
	}

	public void setIsExists(boolean isExists) {
        this.isExists = isExists;
    }

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setPublish_date(String publish_date) {
		this.publish_date = publish_date;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public void setSeleted(boolean seleted) {
		this.seleted = seleted;
	}

	public void setSrcurl(String srcurl) {
		this.srcurl = srcurl;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTbedition(String tbedition) {
		this.tbedition = tbedition;
	}

	public void setTgid(int tgid) {
		this.tgid = tgid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVisCheckBox(boolean visCheckBox) {
		this.visCheckBox = visCheckBox;
	}

	public AudioBean() {
	}

	public AudioBean(Long id) {
		this.id = id;
	}

	/**
	 * Fills the twelve catalogue fields in parameter order. author, srcurl, type, folderid, tgid
	 * and clsid, and the four boolean flags, keep their defaults of null, 0 or false.
	 */
	public AudioBean(Long id, String guid, String title, String grade,
			String subject, String tbedition, String booklet, String publisher,
			String publish_date, String filename, Long filesize, String md5) {
		super();
		this.id = id;
		this.guid = guid;
		this.title = title;
		this.grade = grade;
		this.subject = subject;
		this.tbedition = tbedition;
		this.booklet = booklet;
		this.publisher = publisher;
		this.publish_date = publish_date;
		this.filename = filename;
		this.filesize = filesize;
		this.md5 = md5;
	}

}
