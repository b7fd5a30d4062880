/*
 * Asks the server whether a newer build exists and, if so, opens the Update screen with its
 * details. checkUpdate sends the installed versionCode through RequestSender. The response arrives
 * in updateHandler, which starts Update from the activity given to the constructor.
 */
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

    private Activity activity;

    public UpdateUtils(Activity activity) {
        super();
        this.activity = activity;
    }

    public void checkUpdate() {
        // Falls back to 100 when the package lookup fails, so a number is still sent.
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
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Only code 1 means an update is available. Any other code, an empty body, or
                    // a missing key ends without opening anything, since the JSONException is only
                    // printed.
                    if (1 == code) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String url = data.getString("url");
                        int size = data.getInt("size");
                        String desc = data.getString("desc");
                        String versionName = data.getString("version");

                        // Hands Update the download url, the size, the description and the version
                        // name as extras under those exact keys.
                        Intent intent = new Intent(activity, Update.class);
                        intent.putExtra("url", url);
                        intent.putExtra("size", size);
                        intent.putExtra("desc", desc);
                        intent.putExtra("versionName", versionName);
                        activity.startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };
}
