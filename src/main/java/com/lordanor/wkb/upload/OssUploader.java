package com.lordanor.wkb.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import c.a.a.a.a.d_2;
import c.a.a.a.a.f_2;
import c.a.a.a.a.l.p;
import c.a.a.a.a.l.q_2;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.DeviceUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Uploads one file to OSS with a server callback and reports the result to the listener on the
 * main thread.
 */
public class OssUploader {

    private Handler handler;
    private UploadListener2 listener;
    private UploadParams params;
    private c.a.a.a.a.c_2 ossClient;

    public interface UploadListener2 {
        void onSuccess(String path);

        void onError(String err);

        void onProgress(long currentSize, long total);
    }

    public OssUploader(UploadParams params) {
        this.params = params;
        // Bound to the main looper, so listener methods that update UploadDialog views run on the
        // UI thread whatever thread calls upload.
        this.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                Bundle bundle = message.getData();
                int status = bundle.getInt("status");
                // Status 1 (success) and 2 (error) carry msg, and 3 carries currentSize and
                // totalSize. Unknown codes are ignored.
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
        c.a.a.a.a.a_2 conf = new c.a.a.a.a.a_2();
        conf.a(25000);
        conf.d(25000);
        conf.b(3);
        conf.c(10);
        // params.stsUrl is read once here, so changing it after construction has no effect.
        c.a.a.a.a.i.f.b_2 credentialProvider = new c.a.a.a.a.i.f.b_2(params.stsUrl);
        ossClient = new d_2(BaseApplication.context(), "https://oss-cn-hangzhou.aliyuncs.com", credentialProvider);

    }

    private void sendProgress(int status, long currentSize, long totalSize) {
        Message message = handler.obtainMessage();
        // getData() creates the bundle if the message has none, so filling it in place before
        // sending is enough.
        Bundle data = message.getData();
        data.putInt("status", status);
        data.putLong("currentSize", currentSize);
        data.putLong("totalSize", totalSize);
        handler.sendMessage(message);
    }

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
        String subdir = DeviceUtils.useOssRecord2Dir() ? "/oss_record2/" : "/oss_record/";
        String recordDir = AppConfig.wkbDir + subdir;
        File ossDir = new File(recordDir);
        // Created first because the request is given this directory.
        if (!ossDir.exists()) {
            ossDir.mkdirs();
        }
        p request = new p(params.bucket, objectKey, filePath, recordDir);
        request.a(false);
        request.a(new c.a.a.a.a.h.b_2<p>() {
            @Override
            public void onProgress(p request, long currentSize, long totalSize) {
                sendProgress(3, currentSize, totalSize);
            }
        });
        // Double-brace initialisation makes an anonymous HashMap subclass that holds a reference
        // to this uploader.
        request.a(new HashMap<String, String>() {{
            put("callbackUrl", params.callbackUrl);//上传完成的回调
            put("callbackBody", params.callbackBody);//回调的参数
        }});
        ossClient.a(request, new c.a.a.a.a.h.a_2<p, q_2>() {
            @Override
            public void onFailure(p request, c.a.a.a.a.b_2 clientException, f_2 serviceException) {
                // If both exceptions are null, nothing is sent and the listener is never told. If
                // both are set, the service exception's text is used.
                if (clientException != null || serviceException != null) {
                    sendStatus(2, serviceException != null ? serviceException.toString() : clientException.toString());
                }
            }

            @Override
            public void onSuccess(p request, q_2 result) {
                // This callback result is the text that onSuccess receives as path.
                String callbackResult = result.j();
                sendStatus(1, callbackResult);
            }
        });
    }
}
