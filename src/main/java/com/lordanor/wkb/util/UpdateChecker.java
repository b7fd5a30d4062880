/*
 * Checks for a newer app version. checkForUpdate reads the installed versionCode and sends it
 * through RequestSender. The response handler parses the reply and, when code is 1, requests
 * storage permissions, then opens the Update screen with the url, size, description and version
 * name. The Activity is held only weakly and read again at each step, so a screen that has gone
 * away is simply skipped.
 */
package com.lordanor.wkb.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.ui.Update;

import app.config.RequestSender;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新检查
 */
public class UpdateChecker {

    /**
     * Weak so a pending request does not keep the Activity alive; get() can return null by the
     * time a response arrives.
     */
    private WeakReference<Activity> activityRef;

    public UpdateChecker(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void checkForUpdate() {
        PackageManager manager = BaseApplication.context().getPackageManager();
        int version;
        try {
            PackageInfo info = manager.getPackageInfo(
                    BaseApplication.context().getPackageName(), PackageManager.GET_ACTIVITIES);
            version = info.versionCode;//获取软件版本号，对应AndroidManifest.xml下android:versionCode
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, 100 is sent as the version instead.
            version = 100;
            e.printStackTrace();
        }
        // responseHandler is a field initialised during construction, so it already exists when
        // this runs.
        RequestSender.sendVersionCheck(version, responseHandler);
    }

    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            if (bytes == null) {
                return;
            }
            // Decoded with the platform default charset.
            String responseStr = new String(bytes);
            try {
                JSONObject all = new JSONObject(responseStr);

                // Any other code opens nothing. A body that is not the expected JSON is only
                // logged.
                if (1 == all.getInt("code")) {
                    JSONObject data = all.getJSONObject("data");

                    final String url = data.getString("url");
                    int size = data.getInt("size");
                    String desc = data.getString("desc");
                    String versionName = data.getString("version");

                    Activity activity = activityRef.get();
                    // Checked before building the Intent, which needs a live Context.
                    if (activity == null) {
                        return;
                    }
                    final Intent intent = new Intent(activity, Update.class);
                    intent.putExtra("url", url);
                    intent.putExtra("size", size);
                    intent.putExtra("desc", desc);
                    intent.putExtra("versionName", versionName);

                    PermissionHelper.requestPermissions(activity, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onPermissionGranted(int requestCode) {
                            // Read again here because the permission result can arrive after the
                            // Activity is gone.
                            Activity current = activityRef.get();
                            if (current != null) {
                                current.startActivity(intent);
                            }
                        }
                    }, PermissionHelper.PERMISSIONS_STORAGE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Network failures are ignored; no retry is made and the user is not told.
        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

        }
    };


}
