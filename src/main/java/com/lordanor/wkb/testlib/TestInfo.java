/*
 * Holds the test id, fee, vip days and image path for one recording, together with shared state
 * codes and the duration limits used when a recording is saved.
 */
package com.lordanor.wkb.testlib;

import android.annotation.SuppressLint;

import com.lordanor.wkb.AppConfig;

public class TestInfo {
    private String tlid;
    private String money;
    private String vipday;
    @SuppressLint("SdCardPath")
	private String imgpath;
    
    /**
     * MIN is 60000 and MAX is 1800000; Recording gives a duration in this inclusive range STATE_1.
     */
    public static final long MIN = 1000 * 60;
    public static final long MAX = 1000 * 60 * 30;
    public static final String STATE_0 = "101";
    public static final String STATE_1 = "100";
    public static final String STATE_2 = "90";
    public static final String STATE_3 = "10";
    public static final String STATE_4 = "20";
    public static final String STATE_5 = "102";
    public static final String EXPLAIN_TAG = "#sCoRe#";
    public static final String REDO_TAG = "$sHoWrEdO$";
    @SuppressLint("SdCardPath")
	public static final String TEMP_IMGPATH = AppConfig.ssImagesDir + "t120205690315959428539.gnp";
    
	public static final String TEST_STATE_0 = "20";
	public static final String TEST_STATE_1 = "30";
	public static final String TEST_STATE_2 = "40";
	public static final String TEST_STATE_3 = "90";
    
    public TestInfo(String tlid, String money, String vipday, String imgpath){
		this.tlid = tlid;
		this.money = money;
		this.vipday = vipday;
		this.imgpath = imgpath;
	}

	/**
	 * A path already ending in ".gnp" is returned unchanged; any other value is treated as a bare
	 * name, so "abc" becomes ssImagesDir + "abc.gnp".
	 */
	public String getImgpath() {
		return imgpath.endsWith(".gnp") ? imgpath : AppConfig.ssImagesDir + imgpath + ".gnp";
	}

	public String getMoney() {
		return money;
	}

	public String getTlid() {
		return tlid;
	}

	public String getVipday() {
		return vipday;
	}
	
	/**
	 * Replaces the stored path with the given value, which getImgpath then turns into a full path.
	 */
	public void setImgpath(String guid) {
		this.imgpath = guid;
	}
}
