package com.lordanor.wkb.hbtestlib.upload.upload;

public class PngUploader extends SingleUploader {

    @Override
    public String getContentType() {
        return Constant.CONTENT_TYPE_IMG;
    }

    @Override
    public String getFileSuffix() {
        return Constant.PNG_SUFFIX;
    }
}
