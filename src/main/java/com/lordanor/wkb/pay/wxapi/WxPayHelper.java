/*
 * Wraps the WeChat open SDK to start a payment and route its result back to one caller. init
 * builds a single shared instance and registers the app id. pay checks that WeChat can pay, parses
 * the payment JSON, builds a PayReq and sends it, keeping the callback in a field. The outcome
 * arrives later through onPayResult with the response's error code. That method clears the
 * callback after handling it, so each pay call gets at most one report.
 */
package com.lordanor.wkb.pay.wxapi;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayHelper {

    /**
     * Set only by init and never replaced. getInstance returns null until init runs, and later
     * init calls with another app id are ignored.
     */
    private static WxPayHelper instance;

    private IWXAPI api;

    private String payJson;
    /**
     * Holds the caller of the latest pay. A second pay before a result arrives replaces it, so
     * only the newer caller is told.
     */
    private PayCallback callback;

    /**
     * The app id is registered right after the API object is created, so requests sent later go
     * out under that id.
     */
    public WxPayHelper(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(appId);
    }

    public static void init(Context context, String appId) {
        if (instance == null) {
            instance = new WxPayHelper(context, appId);
        }
    }

    private boolean isPaySupported() {
        // minimum WeChat API level that supports payment
        return api.isWXAppInstalled() &&
                api.getWXAppSupportAPI() >= 570425345;
    }

    public static WxPayHelper getInstance() {
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }

    /**
     * Maps the error code onto the callback: OK means success, a common error means reason 3, and
     * user cancel means cancel. Any other code notifies no one but still drops the callback.
     */
    public void onPayResult(int code) {
        if (callback == null) return;
        if (code == BaseResp.ErrCode.ERR_OK) {
            callback.onSuccess();
        } else if (code == BaseResp.ErrCode.ERR_COMM) {
            callback.onError(3);
        } else if (code == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.onCancel();
        }
        callback = null;//执行体之后才置空
    }

    /**
     * 进行支付
     * @param payJson   安卓支付参数
     * @param callback  支付回调
     */
    public void pay(String payJson, PayCallback callback) {
        this.payJson = payJson;
        this.callback = callback;
        // The callback is stored before this check, so it is already in place when the check fails
        // and reason 1 is reported before any parsing.
        if (!isPaySupported()) {
            //未安装微信/该版本暂不支付微信支付
            if (this.callback != null) this.callback.onError(1);
            return;
        }

        JSONObject json;
        try {
            json = new JSONObject(this.payJson);
        } catch (JSONException e) {
            e.printStackTrace();
            if (this.callback != null) this.callback.onError(2);
            return;
        }
        //安卓支付参数判空，并构建支付请求
        if (!TextUtils.isEmpty(json.optString("appid")) &&
                !TextUtils.isEmpty(json.optString("partnerid")) &&
                !TextUtils.isEmpty(json.optString("prepayid")) &&
                !TextUtils.isEmpty(json.optString("package")) &&
                !TextUtils.isEmpty(json.optString("noncestr")) &&
                !TextUtils.isEmpty(json.optString("timestamp")) &&
                !TextUtils.isEmpty(json.optString("sign"))) {
            PayReq request = new PayReq();
            request.appId = json.optString("appid");
            request.partnerId = json.optString("partnerid");
            request.prepayId = json.optString("prepayid");
            request.packageValue = json.optString("package");
            request.nonceStr = json.optString("noncestr");
            request.timeStamp = json.optString("timestamp");
            request.sign = json.optString("sign");
            // Only the request is sent here; the result comes back later through onPayResult,
            // which is why the callback stays stored.
            api.sendReq(request);
        } else {
            // Reached when any of the seven fields is missing or empty, for example JSON without
            // "sign". optString returns an empty string for absent keys, so the check catches them
            // and nothing is sent.
            if (this.callback != null) this.callback.onError(2);
        }
    }

    //支付结果回调
    public interface PayCallback {
        void onSuccess();

        /**
         * @param reason 错误原因。
         *               1-未安装微信或微信不支持微信支付，
         *               2-解析安卓支付参数失败（安卓支付参数不对）
         *               3-微信提示支付失败
         */
        void onError(int reason);

        void onCancel();
    }

}
