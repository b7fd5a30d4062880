/*
 * Holder of per-upload settings; stsServerUrl defaults to the testlib upload signature endpoint,
 * and the caller fills the rest.
 */
package com.lordanor.wkb.hbtestlib.service;

import app.config.ServerConfig;

public class HBParams {
    public String buketName;
    public String basePath;
    public String stsServerUrl = ServerConfig.getTestlibUrl() + "/common/upload/signature";


    public String filepath;
    public String guid;

    public String callbackBody;
    public String callbackUrl;
}
