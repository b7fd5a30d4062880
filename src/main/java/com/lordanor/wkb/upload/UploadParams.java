/*
 * Public mutable upload settings read by OssUploader and UploadDialog; only stsUrl has a default.
 */
package com.lordanor.wkb.upload;

import app.config.ServerConfig;

/**
 * 上传时，需要的参数
 */

public class UploadParams {
    public String stsUrl = ServerConfig.getCurrentBaseUrl() + "/service/upload/sts"; // sts获取
    public String bucket;
    public String recordId;
    public String filePath;
    public String callbackUrl;
    public String callbackBody;
    public String prefix;
}
