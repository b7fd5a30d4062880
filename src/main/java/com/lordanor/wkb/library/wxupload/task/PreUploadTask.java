/*
 * Uploads a file through the app's upload dialog and turns the storage callback reply into file
 * details. execute fills UploadParams with a random record id and the bucket, prefix and callback
 * settings, then starts the dialog. On success, handleResponse parses the reply and passes
 * filename, size and mimeType to the result callback.
 */
package com.lordanor.wkb.library.wxupload.task;

import android.app.Activity;

import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.upload.UploadDialog;
import com.lordanor.wkb.upload.UploadParams;
import com.lordanor.wkb.util.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class PreUploadTask extends RequestTask {

    /**
     * Held weakly so the task doesn't keep the activity alive; if the activity is gone, the dialog
     * receives null.
     */
    private WeakReference<Activity> activityRef;
    private String filePath;

    public PreUploadTask(Activity activity, String filePath) {
        super();
        this.activityRef = new WeakReference<Activity>(activity);
        this.filePath = filePath;
    }

    /**
     * A non-zero code sends the server's msg to the error callback; a parse failure sends the
     * exception message instead.
     */
    private void handleResponse(String parentString) {
        try {
            JSONObject response = new JSONObject(parentString);
            int code = response.getInt("code");
            if (code != 0) {
                // 出现错误
                String msg = response.getString("msg");
                errorCallback.onMessage(msg);
                return;
            }
            // 返回地址等参数
            JSONObject data = response.getJSONObject("data");
            String filename = data.getString("filename");
            String filesize = data.getString("size");
            String mime = data.getString("mimeType");

            Map<String, String> preInfo = new HashMap<>();
            preInfo.put("filename", filename);
            preInfo.put("size", filesize);
            preInfo.put("mimeType", mime);
            resultCallback.onResult(preInfo);
        } catch (Exception ex) {
            errorCallback.onMessage(ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public void execute() {
        // 执行Oss上传
        UploadDialog dialog = new UploadDialog(activityRef.get(), new UploadDialog.UploadCallback() {
            @Override
            public void onError(String errMsg) {
                // Dialog failures are shown as a toast and never reach errorCallback.
                BaseApplication.showToast(errMsg);
            }

            @Override
            public void onSuccess(String result) {
                // 上传成功
                handleResponse(result);
            }
        });
        UploadParams params = new UploadParams();
        params.filePath = filePath;
        // A fresh UUID on each call, so repeated uploads get distinct record ids.
        params.recordId = UUID.randomUUID().toString();
        params.bucket = DeviceUtils.getBucketName();
        params.prefix = DeviceUtils.getPrefix();
        params.callbackUrl = DeviceUtils.getCallbackUrl();
        // The storage service fills in the ${...} placeholders when it posts to callbackUrl.
        params.callbackBody = "bucket=${bucket}&object=${object}&filename=${object}&size=${size}&mimeType=${mimeType}&height=${imageInfo.height}&width=${imageInfo.width}";
        dialog.startUpload(params);
    }
}
