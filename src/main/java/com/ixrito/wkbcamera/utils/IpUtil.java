/*
 * Turns a URL's query string into typed camera settings with per-key defaults. init must run
 * before any getter, as it creates the map they read; a URL without "wkzj" or "wkb", or without a
 * usable query, leaves the map empty so getters return their defaults.
 */
package com.ixrito.wkbcamera.utils;

import java.util.HashMap;
import java.util.Map;

public class IpUtil {

    private Map<String,String> params;

    /**
     * Needs exactly one "?": "x?ip=a&port=80&flag" yields {ip=a, port=80}; pairs without a value
     * are dropped and a repeated key keeps its last value.
     */
    private Map<String,String> getParams(String url){
        String params[] = url.split("\\?");
        if(params.length==2){
            String queryStrings [] = params[1].split("&");
            if(queryStrings.length>0) {
                Map<String, String> queryMap = new HashMap<>();
                for (String query : queryStrings) {
                    String[] qrs = query.split("=");
                    if (qrs.length > 1) queryMap.put(qrs[0], qrs[1]);
                }
                return queryMap;
            }
        }
        return null;
    }

    public void init(String url){
        params = new HashMap<>();
        if(url.contains("wkzj")||url.contains("wkb")){
            Map<String,String> parsed = getParams(url);
            if(parsed!=null){
                params = parsed;
            }
        }
    }

    public int getBeauty(){
        String berauty = params.get("beauty");
        if(berauty==null){
            berauty = "0";
        }
        // A value that is not an integer throws NumberFormatException.
        return Integer.parseInt(berauty);
    }

    public String getCameraId(){
        String cameraId = params.get("cameraid");
        if(cameraId==null){
            cameraId = "1";
        }
        return cameraId;
    }

    public int getPort(){
        String port = params.get("port");
        if(port==null) port = "0";
        return Integer.parseInt(port);
    }

    public String getIp(){
       return params.get("ip");
    }

    /**
     * Only "169" gives 16:9; any other integer, including the default "43", gives 4:3.
     */
    public float getRatio(){
        String ratio = params.get("ratio");
        if(ratio==null){
            ratio = "43";
        }
        int ratio_int = Integer.parseInt(ratio);
        if(ratio_int==169){
            return 16f/9f;
        }else{
            return 4f/3f;
        }
    }
}
