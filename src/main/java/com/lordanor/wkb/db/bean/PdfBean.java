/*
 * Holds one PDF or slide document's catalogue fields, plus page size, total pages, zip address and
 * per-item display and local-state flags. setSuffix stores the file extension in lower case. isPpt
 * relies on that, because it matches "ppt" or "pptx" with a case-sensitive comparison, so the
 * suffix should arrive through setSuffix. getSrcurl derives the download address from the
 * configured base URL and guid rather than from stored data. The other accessors read and write
 * their fields directly, in no required order.
 */
package com.lordanor.wkb.db.bean;

import app.math.StringUtils;
import app.config.ServerConfig;

public class PdfBean {
	private Long id;
	private String srcurl;
	private String guid;
	private int tgid;
	private String title;
	private String grade;

	private int type;
	private String subject;

	private String tbedition;
	private String booklet;
	private String publisher;
	private String publish_date;
	private String filename;
	private Long filesize;
	private String suffix;
	private String md5;
	/**
	 * Width and height are boxed Longs and stay null unless set through their setters or the
	 * sixteen-argument constructor.
	 */
	private Long width;
	private Long height;
	private String importPath;
	/**
	 * aspect is a plain int that reads as 0 when never set, and nothing here derives it from width
	 * and height.
	 */
	private int aspect;
	private String ppttype;
	private String updateTime;
	// pdf总页数
	private Long totalpage;
	// 文件zip地址
	private String zipUrl;

	public int getAspect() {
		return aspect;
	}

	/**
	 * folderid and author are declared among the accessors but behave like the other fields, and
	 * no constructor sets either of them.
	 */
	private int folderid;

	public String getAuthor() {
		return author;
	}

	private String author;

	// 是否可视checkbox
	private boolean visCheckBox;

	// 是否选中
	private boolean seleted;

	private boolean hasDownload;

	private int clsid;

	public int getClsid() {
		return clsid;
	}

	public void setClsid(int clsid) {
		this.clsid = clsid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isExists() {
		return isExists;
	}

	private boolean isExists;

	public boolean isVisCheckBox() {
		return visCheckBox;
	}

	public void setVisCheckBox(boolean visCheckBox) {
		this.visCheckBox = visCheckBox;
	}

	public boolean isSeleted() {
		return seleted;
	}

	public void setSeleted(boolean seleted) {
		this.seleted = seleted;
	}

	/**
	 * Recomputed on each call from ServerConfig's current base URL, then
	 * "/service/download?resid=", then guid. A guid of "abc" ends the result with "resid=abc". The
	 * field written by setSrcurl does not enter the result.
	 */
	public String getSrcurl() {
		return ServerConfig.getCurrentBaseUrl() + "/"
				+ "service/download?resid=" + guid;
	}

	public void setSrcurl(String srcurl) {
		this.srcurl = srcurl;
	}

	public String getImportPath() {
		return importPath;
	}

	public void setImportPath(String importPath) {
		this.importPath = importPath;
	}

	public String getPpttype() {
		return ppttype;
	}

	public void setPpttype(String ppttype) {
		this.ppttype = ppttype;
	}

	public Long getTotalpage() {
		return totalpage;
	}

	public void setTotalpage(Long totalpage) {
		this.totalpage = totalpage;
	}

	public void setAspect(int aspect) {
		this.aspect = aspect;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public PdfBean() {
	}

	public PdfBean(Long id) {
		this.id = id;
	}

	/**
	 * Sets sixteen fields in parameter order. suffix, importPath, aspect, updateTime, zipUrl,
	 * type, tgid, folderid, clsid, author, srcurl and the flags keep their defaults, so suffix
	 * stays null until setSuffix is called.
	 */
	public PdfBean(Long id, String guid, String title, String grade,
			String subject, String tbedition, String booklet, String publisher,
			String publish_date, String filename, Long filesize, String md5,
			String ppttype, Long width, Long height, Long totalpage) {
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
		this.ppttype = ppttype;
		this.width = width;
		this.height = height;
		this.totalpage = totalpage;
	}

	public int getFolderid() {
		return folderid;
	}

	public void setFolderid(int folderid) {
		this.folderid = folderid;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getBooklet() {
		return booklet;
	}

	public void setBooklet(String booklet) {
		this.booklet = booklet;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public Long getFilesize() {
		return filesize;
	}

	public void setFilesize(Long filesize) {
		this.filesize = filesize;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public Long getHeight() {
		return height;
	}

	public void setHeight(Long height) {
		this.height = height;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getPublish_date() {
		return publish_date;
	}

	public void setPublish_date(String publish_date) {
		this.publish_date = publish_date;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		// When StringUtils.isEmpty reports the input non-empty, it is lower-cased with the default
		// locale, so "PPTX" is stored as "pptx". Otherwise the input is stored as given.
		if (!StringUtils.isEmpty(suffix))
			this.suffix = suffix.toLowerCase();
		else
			this.suffix = suffix;
	}

	public String getTbedition() {
		return tbedition;
	}

	public void setTbedition(String tbedition) {
		this.tbedition = tbedition;
	}

	public int getTgid() {
		return tgid;
	}

	public void setTgid(int tgid) {
		this.tgid = tgid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getWidth() {
		return width;
	}

	public void setWidth(Long width) {
		this.width = width;
	}

	public String getZipUrl() {
		return zipUrl;
	}

	public void setZipUrl(String zipUrl) {
		this.zipUrl = zipUrl;
	}

	public void setIsExists(boolean isExists) {
		this.isExists = isExists;
	}

	public boolean isPpt() {
		// The stored suffix is compared exactly, so only lower-case "ppt" and "pptx" match. A
		// value passed to setSuffix as "PPT" was already stored as "ppt" and matches, while "pdf"
		// gives false.
		if (!StringUtils.isEmpty(suffix)
				&& (suffix.equals("ppt") || suffix.equals("pptx")))
			return true;
		else
			return false;
	}

	public void setHasDownload(boolean hasDownload) {
		this.hasDownload = hasDownload;
	}

	/**
	 * Like AudioBean's accessor, this has no is or get prefix, so bean-style naming does not pair
	 * it with setHasDownload.
	 */
	public boolean hasDownload() {
		return hasDownload;
	}
}
