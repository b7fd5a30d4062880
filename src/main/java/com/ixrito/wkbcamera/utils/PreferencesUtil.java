/*
 * Saves and reads the camera id, port, ip, aspect ratio and beauty level through BaseApplication's
 * set and get, one fixed key per setting. Each getter supplies the value used when nothing was
 * saved: id "1", port 0, ratio 4/3, beauty 0, and null for the ip.
 */
package com.ixrito.wkbcamera.utils;

import com.lordanor.wkb.base.BaseApplication;

public class PreferencesUtil {

    public static void setCameraId(String cameraId){
        BaseApplication.set("WKB_CAMERA_CAMERAID",cameraId);
    }
    public static String getCameraId(){
        return BaseApplication.get("WKB_CAMERA_CAMERAID","1");
    }

    public static void setPort(int port){
        BaseApplication.set("WKB_CAMERA_PORT",port);
    }
    public static int getPort(){
        return BaseApplication.get("WKB_CAMERA_PORT",0);
    }

    public static void setIp(String ip){
        BaseApplication.set("WKB_CAMERA_IP",ip);
    }
    public static String getIp(){
        return BaseApplication.get("WKB_CAMERA_IP",null);
    }


    /**
     * Holds the ratio as a float such as 16/9, not the "169" code that IpUtil parses.
     */
    public static void setRatio(float ratio){
        BaseApplication.set("WKB_CAMERA_RATIO",ratio);
    }
    public static float getRatio() {
        return BaseApplication.get("WKB_CAMERA_RATIO", 4f/3f);
    }


    public static void setBeauty(int beauty){
        BaseApplication.set("WKB_CAMERA_BEAUTY",beauty);
    }
    public static int getBeauty() {
        return BaseApplication.get("WKB_CAMERA_BEAUTY", 0);
    }

}
