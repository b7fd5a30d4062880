/*
 * Holds one test's id, fee, VIP days and image path, plus shared string codes and duration limits.
 * HBRecording's recorder callback writes STATE_4 as a recording's type and STATE_0 or STATE_1 as
 * its state. It compares the recording's duration with MIN.
 */
package com.lordanor.wkb.hbtestlib;

import com.lordanor.wkb.AppConfig;

public class HBTestInfo {
    public static final String TEMP_IMGPATH = AppConfig.ssImagesDir + "t120205690315959428539.gnp";
    public static final String EXPLAIN_TAG = "#sCoRe#";
    public static final String REDO_TAG = "$sHoWrEdO$";
    private String tlid;
    private String money;
    private String vipday;
    private String imgpath;

    public static final String STATE_0 = "101";
    public static final String STATE_1 = "100";
    public static final String STATE_2 = "90";
    public static final String STATE_3 = "10";
    public static final String STATE_4 = "20";
    public static final String STATE_5 = "102";

    public static final String TEST_STATE_0 = "20";
    public static final String TEST_STATE_1 = "30";
    public static final String TEST_STATE_2 = "40";
    public static final String TEST_STATE_3 = "90";

    // 课件录制时长限制
    public static final long MIN = 1 * 60 * 1000;
    /**
     * MIN is 60000 ms (one minute) and MAX is 3600000 ms (one hour).
     */
    public static final long MAX = 60 * 60 * 1000;

    public static final int STATUS_1 = 0;
    public static final int STATUS_2 = 1;
    public static final int STATUS_3 = 1;
    public static final int STATUS_4 = 2;
    public static final int STATUS_5 = 3;
    public static final int STATUS_6 = 4;
    public static final int STATUS_7 = 0;
    public static final int STATUS_8 = 1;

    public HBTestInfo(String tlid, String money, String vipday, String imgpath) {
        super();
        this.tlid = tlid;
        this.money = money;
        this.vipday = vipday;
        this.imgpath = imgpath;
    }

    /**
     * Returns the stored path unchanged, with no directory or suffix added.
     */
    public String getImgUrl() {
        return imgpath;
    }

    public String getImgpath() {
        // A path already ending in ".gnp" is returned as is; otherwise it goes under
        // AppConfig.ssImagesDir with that suffix, so "abc" becomes ssImagesDir + "abc.gnp".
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

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }
}
