package com.lordanor.wkb.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.ui.Update;
import com.loopj.android.http.AsyncHttpResponseHandler;

import app.config.RequestSender;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述:
 * 版本更新
 */
public class UpdateUtils {

    /**
     * Held for the life of this object so the Update screen can be started from it.
     */
    private Activity acticity;

    public UpdateUtils(Activity activity) {
        super();
        this.acticity = activity;
    }

    public void checkUpdate() {
        // Sent as-is if the package lookup fails.
        int versionCode = 100;
        PackageManager pm = AppContext.context().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(AppContext.context().getPackageName(), PackageManager.GET_ACTIVITIES);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException nne) {
            nne.printStackTrace();
        }
        RequestSender.sendVersionCheck(versionCode, updateHandler);
    }

    private AsyncHttpResponseHandler updateHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (null != responseBody) {
                // Decoded with the platform default charset.
                String result = new String(responseBody);
                try {
                    JSONObject jasonObject = new JSONObject(result);
                    int code = jasonObject.getInt("code");
                    // Only code 1 opens the Update screen. A missing field throws JSONException,
                    // which is logged, and no screen opens.
                    if (1 == code) {
                        JSONObject data = jasonObject.getJSONObject("data");
                        String url = data.getString("url");
                        int size = data.getInt("size");
                        String desc = data.getString("desc");
                        String versionName = data.getString("version");

                        Intent i = new Intent(acticity, Update.class);
                        i.putExtra("url", url);
                        i.putExtra("size", size);
                        i.putExtra("desc", desc);
                        i.putExtra("versionName", versionName);
                        acticity.startActivity(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };
}
