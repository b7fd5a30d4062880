package com.lordanor.wkb.hbtestlib.service;

public class HBParams {
    public String buketName;
    public String basePath;
    /**
     * Default endpoint. HBOssService reads it only once, in its constructor.
     */
    public String stsServerUrl = "https://uploadapi.example/common/upload/signature";


    public String filepath;
    public String guid;

    public String callbackBody;
    public String callbackUrl;
}
