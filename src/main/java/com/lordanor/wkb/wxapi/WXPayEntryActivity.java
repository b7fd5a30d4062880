/*
 * Receives the intent WeChat sends back after a payment, lets WxPayHelper's WeChat API parse it
 * and call onResp on this activity, and then finishes at once. Only payment responses are passed
 * on, as their error code, to WxPayHelper.onPayResult.
 */
package com.lordanor.wkb.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lordanor.wkb.pay.wxapi.WxPayHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts this screen with the outcome of a payment; it hands the result code to
 * WxPayHelper and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxPayHelper helper = WxPayHelper.getInstance();
        // When no helper exists, the intent is dropped and the screen still closes.
        if (helper != null) {
            helper.getApi().handleIntent(getIntent(), this);
        }
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WxPayHelper.getInstance().onPayResult(resp.errCode);
        }
    }
}
