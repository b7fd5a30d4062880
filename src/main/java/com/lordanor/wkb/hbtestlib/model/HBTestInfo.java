/*
 * Carries the data for one question recording: a question ID, money, vipday and an image path,
 * together with shared constants for durations, states and tags. getImgpath normalises the image
 * path to a file under AppConfig.ssImagesDir ending in ".gnp", while getImgUrl returns it as
 * stored.
 */
package com.lordanor.wkb.hbtestlib.model;

import com.lordanor.wkb.AppConfig;

/**
 * MIN and MAX are in milliseconds: 60 * 1000 is one minute and 1800 * 1000 is thirty minutes.
 */
public class HBTestInfo {
	/**最小时间**/
	public static final long MIN = 60 * 1000;
	/**最大时间**/
	public static final long MAX = 1800 * 1000;

	/***题目ID***/
	private String tlid;

	/***回答金额***/
	private String money;

	/***Vip天数***/
	private String vipday;

	/**
	 * Already ends in ".gnp", so getImgpath returns it as it is.
	 */
	public static final String TEMP_IMGPATH = AppConfig.ssImagesDir + "t120205690315959428539.gnp";

	/**
	 * Either a full path ending in ".gnp" or a bare name that getImgpath expands; it must not be
	 * null when getImgpath is called.
	 */
	private String imgpath;

	/**重做标识**/
	public static final String REDO_TAG = "$sHoWrEdO$";

	/**解析标识**/
	public static final String EXPLAIN_TAG = "#sCoRe#";

	/**检索状态**/
	public static final String STATE_0 = "101";
	public static final String STATE_1 = "100";
	public static final String STATE_2 = "90";
	public static final String STATE_3 = "10";
	public static final String STATE_4 = "20";
	public static final String STATE_5 = "102";

	/**测验详情状态**/
	public static final String TEST_STATE_0 = "20";
	public static final String TEST_STATE_1 = "30";
	public static final String TEST_STATE_2 = "40";
	public static final String TEST_STATE_3 = "90";

	public static final int STATUS_1 = 0;
	public static final int STATUS_2 = 1;
	public static final int STATUS_3 = 1;
	public static final int STATUS_4 = 2;
	public static final int STATUS_5 = 3;
	public static final int STATUS_6 = 4;

	public static final int STATUS_7 = 0;
	public static final int STATUS_8 = 1;

	/**
	 * Stores the four values as given, with no null or format checks.
	 */
	public HBTestInfo(String tlid, String money, String vipday, String imgpath) {
		this.tlid = tlid;
		this.money = money;
		this.vipday = vipday;
		this.imgpath = imgpath;
	}

	public String getImgUrl() {
		return this.imgpath;
	}

	/***
	 * 获得图片的路径，必然以.gnp结尾
	 * 
	 * */
	public String getImgpath() {
		// For example, "abc" becomes ssImagesDir + "abc.gnp", while a path already ending in
		// ".gnp" is returned unchanged, with no directory prefix added.
		if (imgpath.endsWith(".gnp")) {
			return this.imgpath;
		} else {
			return AppConfig.ssImagesDir + imgpath + ".gnp";
		}
	}


	/**
	 * @return 回答金额
	 */
	public String getMoney() {
		return money;
	}

	/**
	 * @return  题目ID
	 */
	public String getTlid() {
		return tlid;
	}

	/**
	 * @return Vip天数
	 */
	public String getVipday() {
		return vipday;
	}

	/**
	 * @param imgpath 要设置的 imgpath
	 */
	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}
}
