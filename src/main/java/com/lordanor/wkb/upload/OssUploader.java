/*
 * Uploads a local file to an Alibaba Cloud OSS bucket as a resumable upload. The OSS client is
 * built once in the constructor from params, with credentials fetched from params.stsUrl. SDK
 * progress, success and failure are turned into Messages on a main-looper Handler, keyed by status
 * (1 success, 2 error, 3 progress), so the listener always runs on the main thread. setListener
 * should be called before upload, because any message arriving while the listener is null is
 * dropped.
 */
package com.lordanor.wkb.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.DeviceUtils;

import java.io.File;
import java.util.HashMap;
import app.config.ServerConfig;

public class OssUploader {

    /**
     * Bound explicitly to the main Looper because the uploader may be created on a thread without
     * one, such as UploadDialog's executor thread.
     */
    private Handler handler;
    private UploadListener2 listener;
    private UploadParams params;
    private com.alibaba.sdk.android.oss.OSS ossClient;

    public interface UploadListener2 {
        void onSuccess(String path);

        void onError(String err);

        void onProgress(long currentSize, long total);
    }

    public OssUploader(UploadParams params) {
        this.params = params;
        this.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                Bundle bundle = message.getData();
                int status = bundle.getInt("status");
                // Status values other than 1, 2 and 3 are ignored.
                switch (status) {
                    case 1://success
                        String path = bundle.getString("msg");
                        if (listener != null) {
                            listener.onSuccess(path);
                        }
                        break;
                    case 2:
                        String error = bundle.getString("msg");
                        if (listener != null) {
                            listener.onError(error);
                        }
                        break;
                    case 3:
                        long currentSize = bundle.getLong("currentSize");
                        long total = bundle.getLong("totalSize");
                        if (listener != null) {
                            listener.onProgress(currentSize, total);
                        }
                        break;
                }
                return false;
            }
        });
        initClient();
    }


    private void initClient() {
        com.alibaba.sdk.android.oss.ClientConfiguration conf = new com.alibaba.sdk.android.oss.ClientConfiguration();
        // Both timeouts are 25000 ms; up to 3 requests run at once and each is retried up to 10
        // times on error.
        conf.setConnectionTimeout(25000);
        conf.setSocketTimeout(25000);
        conf.setMaxConcurrentRequest(3);
        conf.setMaxErrorRetry(10);
        // The SDK provider requests temporary STS credentials from this URL instead of holding
        // keys in the app.
        com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider credentialProvider = new com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider(params.stsUrl);
        // The endpoint comes from ServerConfig, and the bucket from params at upload time.
        ossClient = new OSSClient(BaseApplication.context(), ServerConfig.getOssUrl(), credentialProvider, conf);

    }

    /**
     * Used only with status 3; getData creates the message's bundle if it has none.
     */
    private void sendProgress(int status, long currentSize, long totalSize) {
        Message message = handler.obtainMessage();
        Bundle data = message.getData();
        data.putInt("status", status);
        data.putLong("currentSize", currentSize);
        data.putLong("totalSize", totalSize);
        handler.sendMessage(message);
    }

    /**
     * Used with status 1 carrying the server callback body, and status 2 carrying the error text.
     */
    private void sendStatus(int type, String data) {
        Message message = handler.obtainMessage();
        Bundle bundle = message.getData();
        bundle.putInt("status", type);
        bundle.putString("msg", data);
        handler.sendMessage(message);
    }

    public void setListener(UploadListener2 listener) {
        this.listener = listener;
    }

    public void upload(String objectKey, String filePath) {
        // The resumable upload keeps its progress records in this directory, which is how an
        // interrupted upload of the same file and key can resume; the subdirectory depends on
        // DeviceUtils.isPlatformTwo.
        String subdir = DeviceUtils.isPlatformTwo() ? "/oss_record2/" : "/oss_record/";
        String recordDir = AppConfig.wkbDir + subdir;
        File ossDir = new File(recordDir);
        if (!ossDir.exists()) {
            ossDir.mkdirs();
        }
        ResumableUploadRequest request = new ResumableUploadRequest(params.bucket, objectKey, filePath, recordDir);
        // Cancelling keeps the uploaded parts and record so that a later call can resume.
        request.setDeleteUploadOnCancelling(false);
        request.setProgressCallback(new com.alibaba.sdk.android.oss.callback.OSSProgressCallback<ResumableUploadRequest>() {
            @Override
            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                sendProgress(3, currentSize, totalSize);
            }
        });
        // OSS calls callbackUrl with callbackBody after the upload completes; the server's reply
        // becomes the callback return body passed to onSuccess.
        request.setCallbackParam(new HashMap<String, String>() {{
            put("callbackUrl", params.callbackUrl);//上传完成的回调
            put("callbackBody", params.callbackBody);//回调的参数
        }});
        ossClient.asyncResumableUpload(request, new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
            @Override
            public void onFailure(ResumableUploadRequest request, com.alibaba.sdk.android.oss.ClientException clientException, ServiceException serviceException) {
                // The service exception's text is preferred. If both exceptions are null, nothing
                // is sent and the listener hears neither success nor error.
                if (clientException != null || serviceException != null) {
                    sendStatus(2, serviceException != null ? serviceException.toString() : clientException.toString());
                }
            }

            @Override
            public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                // The server callback reply, not a local path, is what the listener receives as
                // path.
                String callbackResult = result.getServerCallbackReturnBody();
                sendStatus(1, callbackResult);
            }
        });
    }
}
