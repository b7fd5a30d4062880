/*
 * Uploads a file to object storage using a token from the server's staticSts endpoint, then yields
 * the stored file's url. execute fills UploadParams on a new thread and hands them to the
 * OssUploader wrapper. uploadCallback parses the callback reply and calls the result callback with
 * "url", or else the error callback.
 */
package com.lordanor.wkb.library.wxupload.task;

import com.lordanor.wkb.library.wxupload.ossupload.OssUploader;
import com.lordanor.wkb.upload.OssUploader.UploadListener2;
import com.lordanor.wkb.upload.UploadParams;
import app.config.ServerConfig;
import com.lordanor.wkb.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class StsUploadTask extends RequestTask {

    private String filePath;
    /**
     * Progress events are ignored; only the final outcome is reported.
     */
    private UploadListener2 uploadCallback = new UploadListener2() {
        @Override
        public void onError(String errMsg) {
            errorCallback.onMessage(errMsg);
        }

        @Override
        public void onProgress(long currentSize, long totalSize) {

        }

        @Override
        public void onSuccess(String callbackResult) {
            try {
                JSONObject response = new JSONObject(callbackResult);
                // The reply must be JSON with a code; anything that can't be parsed goes to the
                // error callback with the exception message.
                int code = response.getInt("code");
                // A non-zero code is reported through the error callback.
                if (code != 0) {
                    errorCallback.onMessage("upload failed, code " + code);
                    return;
                }
                // 返回上传成功的url
                String url = response.getJSONObject("data").getString("url");
                Map<String, String> result = new HashMap<>();
                result.put("url", url);
                resultCallback.onResult(result);
            } catch (Exception ex) {
                errorCallback.onMessage(ex.getMessage());
                ex.printStackTrace();
            }
        }
    };

    public StsUploadTask(String path) {
        filePath = path;
    }

    @Override
    public void execute() {
        // 执行Oss上传
        new Thread(() -> {
            OssUploader uploader = new OssUploader();
            UploadParams params = new UploadParams();

            // 配置upload修改
            String stsUrl = ServerConfig.getCurrentBaseUrl() + "/service/upload/staticSts";
            params.stsUrl = stsUrl;
            params.filePath = filePath;
            params.recordId = UUID.randomUUID().toString();

            // Uses the STS bucket and prefix instead of those PreUploadTask uses.
            params.bucket = DeviceUtils.getStsBucket();
            params.prefix = DeviceUtils.getStsPrefix();
            params.callbackUrl = DeviceUtils.getCallbackUrl();
            params.callbackBody = "bucket=${bucket}&object=${object}&filename=${object}&size=${size}&mimeType=${mimeType}&height=${imageInfo.height}&width=${imageInfo.width}";
            uploader.upload(params, uploadCallback);
        }).start();
    }
}
