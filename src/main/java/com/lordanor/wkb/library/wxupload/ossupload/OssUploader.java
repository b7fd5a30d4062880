/*
 * Builds the object key, starts the app's lower-level OSS upload, and relays its error, progress
 * and success events to the caller's listener. A later upload replaces the single stored listener.
 */
package com.lordanor.wkb.library.wxupload.ossupload;

import com.lordanor.wkb.upload.OssUploader.UploadListener2;
import com.lordanor.wkb.upload.UploadParams;

public class OssUploader implements UploadListener2 {

    private UploadListener2 callback;

    public void upload(UploadParams params, UploadListener2 callback) {
        this.callback = callback;
        com.lordanor.wkb.upload.OssUploader uploader = new com.lordanor.wkb.upload.OssUploader(params);
        uploader.setListener(this);

        // 拼接全路径
        String fileName = params.prefix + params.recordId + params.filePath.substring(params.filePath.lastIndexOf("."));
        uploader.upload(fileName, params.filePath);
    }

    @Override
    public void onError(String message) {
        callback.onError(message);
    }

    @Override
    public void onProgress(long currentSize, long totalSize) {
        callback.onProgress(currentSize, totalSize);
    }

    @Override
    public void onSuccess(String callbackResult) {
        callback.onSuccess(callbackResult);
    }
}
