/*
 * Reports shares to the server in two steps. requestLogId fetches a log id, stores it on the
 * instance and exposes it through getLogId. reportShare maps a ShareSDK platform name to a type
 * code and sends it. Both go through RequestSender with a ResponseHandler. logId stays null until
 * a response containing data.logid has been handled.
 */
package com.lordanor.wkb.util;

import android.text.TextUtils;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import app.config.RequestSender;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户分享后的上报
 */
public class ShareReporter {

    private String logId;

    public String getLogId(){
        return logId;
    }

    public void requestLogId(String userName, String token) {
        // Without a token, no request is sent and logId keeps its previous value.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        RequestSender.sendLogRequest(userName, token, new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onResult(JSONObject resultJSONObj) {
                try {
                    JSONObject data = resultJSONObj.getJSONObject("data");
                    // Expects a body like {"data":{"logid":...}}. A missing field is only logged,
                    // and logId is left unchanged.
                    logId = data.getString("logid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResult(String result) {

            }

            @Override
            public void onError() {

            }
        }));
    }

    public void reportShare(String userName, String token, String name) {
        String type = "";
        // Each name is compared on its own. A name that matches none of the four platforms leaves
        // type empty, and the method returns before any request is sent.
        if (Wechat.NAME.equals(name)) {
            //微信好友
            type = "10";
        }
        if (WechatMoments.NAME.equals(name)) {
            //微信朋友圈
            type = "20";
        }
        if (QQ.NAME.equals(name)) {
            //QQ好友
            type = "30";
        }
        if (QZone.NAME.equals(name)) {
            //QQ空间
            type = "40";
        }
        if (TextUtils.isEmpty(type)) {
            return;
        }
        RequestSender.sendShareRequest(userName, token, type, new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onResult(JSONObject resultJSONObj) {

            }

            @Override
            public void onResult(String result) {

            }

            @Override
            public void onError() {

            }
        }));
    }

}
