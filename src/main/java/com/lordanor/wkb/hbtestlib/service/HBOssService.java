/*
 * Runs one upload to OSS storage and relays its outcome to a single UploadListener on the main
 * thread. The constructor builds an OSS client from HBParams: stsServerUrl supplies temporary
 * credentials, and the bucket and callback fields shape each request. Either upload method hands a
 * request to the SDK. The SDK's progress and completion callbacks call sendMessage, and
 * statusHandler then unpacks the Bundle and calls the listener. setUploadListener should be called
 * before an upload starts, because messages handled while no listener is set are dropped.
 */
package com.lordanor.wkb.hbtestlib.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.DeviceUtils;

import java.io.File;
import java.util.HashMap;
import app.config.ServerConfig;

/**
 * 上传服务
 */
public class HBOssService {
    /**
     * Status codes stored under the "status" Bundle key; statusHandler dispatches on them and
     * ignores any other value.
     */
    private final int SUCCESS = 1;
    private final int FAILURE = 2;
    private final int PROGRESS = 3;

    private UploadListener uploadListener;

    /**
     * Bound to the main looper, so listener calls run on the UI thread even though the SDK reports
     * from its own threads. SUCCESS and FAILURE read the "msg" string, while PROGRESS reads the
     * two sizes.
     */
    private Handler statusHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int status = bundle.getInt("status");
            switch (status) {
                case SUCCESS:
                    String responseBody = bundle.getString("msg");
                    if (uploadListener != null) {
                        uploadListener.onSuccess(responseBody);
                    }
                    break;
                case FAILURE:
                    String errorMsg = bundle.getString("msg");
                    if (uploadListener != null) {
                        uploadListener.onError(errorMsg);
                    }

                    break;
                case PROGRESS:
                    long currentSize = bundle.getLong("currentSize");
                    long totalSize = bundle.getLong("totalSize");
                    if (uploadListener != null) {
                        uploadListener.onProgress(currentSize, totalSize);
                    }

                    break;
            }

            // Returning false also lets Handler.handleMessage run after the listener has been
            // called.
            return false;
        }
    });

    private OSS oss;
    private HBParams params;


    public HBOssService(HBParams params) {
        this.params = params;
        initOss();
    }

    /**
     * Each request waits at most 25 seconds to connect and 25 seconds on the socket. At most three
     * requests run at once, and a failed request is retried up to ten times.
     */
    private void initOss() {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(25 * 1000);
        conf.setSocketTimeout(25 * 1000);
        conf.setMaxConcurrentRequest(3);
        conf.setMaxErrorRetry(10);

        // The provider asks params.stsServerUrl for temporary credentials when the client needs
        // them, so the constructor needs params and that URL set.
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(params.stsServerUrl);

        // The endpoint comes from ServerConfig rather than params, so every instance talks to the
        // same endpoint.
        oss = new OSSClient(BaseApplication.context(), ServerConfig.getOssUrl(), credentialProvider, conf);
    }

    /**
     * Progress variant; Message.getData creates and attaches the Bundle, so no separate setData
     * call is needed.
     */
    private void sendMessage(int status, long currentSize, long totalSize) {
        Message message = statusHandler.obtainMessage();
        Bundle bundle = message.getData();
        bundle.putInt("status", status);
        bundle.putLong("currentSize", currentSize);
        bundle.putLong("totalSize", totalSize);
        statusHandler.sendMessage(message);
    }

    /**
     * Result variant: for SUCCESS the text is the callback server's reply, and for FAILURE it is
     * the exception's toString.
     */
    private void sendMessage(int status, String msg) {
        Message message = statusHandler.obtainMessage();
        Bundle bundle = message.getData();
        bundle.putInt("status", status);
        bundle.putString("msg", msg);
        statusHandler.sendMessage(message);
    }

    /**
     * Uploads the file at uploadFilePath in parts to objKey in params.buketName; unlike
     * asyncResumableUpload, it keeps no record file.
     */
    public void asyncMultipartUpload(final String objKey, final String uploadFilePath) {
        // 创建上传请求
        MultipartUploadRequest put = new MultipartUploadRequest<>(params.buketName, objKey, uploadFilePath);
        // Asks the SDK to check the uploaded data against a CRC64 checksum.
        put.setCRC64(OSSRequest.CRC64Config.YES);
        // 设置上传过程回调
        put.setProgressCallback(new com.alibaba.sdk.android.oss.callback.OSSProgressCallback<MultipartUploadRequest>() {
            @Override
            public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                sendMessage(PROGRESS, currentSize, totalSize);
            }
        });

        // After storing the object, the OSS server posts callbackBody to callbackUrl, and that
        // server's reply arrives in onSuccess as getServerCallbackReturnBody.
        put.setCallbackParam(new HashMap<String, String>() {
            {
                put("callbackUrl", params.callbackUrl);
                put("callbackBody", params.callbackBody);
            }
        });

        com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<MultipartUploadRequest, com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult> completedCallback =
                new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<MultipartUploadRequest, com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult>() {
                    @Override
                    public void onSuccess(MultipartUploadRequest request, com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult result) {
                        sendMessage(SUCCESS, result.getServerCallbackReturnBody());
                    }

                    @Override
                    public void onFailure(MultipartUploadRequest request,
                                          com.alibaba.sdk.android.oss.ClientException clientExcepion,
                                          ServiceException serviceException) {
                        // The client exception is reported first when both are set; if neither is
                        // set, no message is sent and the listener hears nothing.
                        if (clientExcepion != null) {
                            sendMessage(FAILURE, clientExcepion.toString());

                        } else if (serviceException != null) {
                            sendMessage(FAILURE, serviceException.toString());

                        }
                    }
                };

        oss.asyncMultipartUpload(put, completedCallback);
    }

    /**
     * Same flow as asyncMultipartUpload, but the SDK keeps a record of finished parts in a record
     * directory, so a later call for the same file and key can continue where an earlier one
     * stopped.
     */
    public void asyncResumableUpload(final String objKey, final String uploadFilePath) {
        // Each platform keeps its records in its own directory below AppConfig.wkbDir; for
        // example, platform two uses wkbDir + "/oss_record2/".
        String wkb_record = DeviceUtils.isPlatformTwo() ? "/oss_record2/" : "/oss_record/";
        String recordFilePath = AppConfig.wkbDir + wkb_record;
        File recordFile = new File(recordFilePath);
        // The SDK writes record files into this directory, so it is created first if missing.
        if (!recordFile.exists()) {
            recordFile.mkdirs();
        }

        ResumableUploadRequest resumableUpload = new ResumableUploadRequest(params.buketName, objKey, uploadFilePath, recordFilePath);

        // Cancelling keeps the parts already on the server and the record, so a later call can
        // resume instead of starting over.
        resumableUpload.setDeleteUploadOnCancelling(false);

        // 设置上传过程回调
        resumableUpload.setProgressCallback(new com.alibaba.sdk.android.oss.callback.OSSProgressCallback<ResumableUploadRequest>() {
            @Override
            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                sendMessage(PROGRESS, currentSize, totalSize);
            }
        });

        resumableUpload.setCallbackParam(new HashMap<String, String>() {
            {
                put("callbackUrl", params.callbackUrl);
                put("callbackBody", params.callbackBody);
            }
        });

        // Reports the same way as the multipart callback: client exception first, then service
        // exception.
        com.alibaba.sdk.android.oss.callback.OSSCompletedCallback completedCallback = new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
            @Override
            public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                sendMessage(SUCCESS, result.getServerCallbackReturnBody());
            }

            @Override
            public void onFailure(ResumableUploadRequest request, com.alibaba.sdk.android.oss.ClientException clientException, ServiceException serviceException) {
                if (clientException != null) {
                    sendMessage(FAILURE, clientException.toString());
                } else if (serviceException != null) {
                    sendMessage(FAILURE, serviceException.toString());
                }
            }
        };
        oss.asyncResumableUpload(resumableUpload, completedCallback);
    }

    /**
     * Replaces any earlier listener; passing null silences all reports.
     */
    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * Every method is called on the main thread through statusHandler.
     */
    public interface UploadListener {
        void onSuccess(String responseBody);

        void onError(String error);

        void onProgress(long currentSize, long totalSize);
    }
}
