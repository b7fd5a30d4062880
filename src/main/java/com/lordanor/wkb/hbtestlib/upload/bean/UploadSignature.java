package com.lordanor.wkb.hbtestlib.upload.bean;

/**
 * Signed form for a direct upload to the storage host: the object goes to dir under host.
 */
public class UploadSignature {
    private String accessid;
    private String policy;
    private String signature;
    private String dir;
    private String host;
    private String callback;

    public String getAccessid() {
        return accessid;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public String getDir() {
        return dir;
    }

    public String getHost() {
        return host;
    }

    public String getCallback() {
        return callback;
    }
}
