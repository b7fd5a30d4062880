/*
 * Uploads with the multipart/form-data content type and stores the file under an .mp4 name.
 */
package com.lordanor.wkb.hbtestlib.upload.upload;

public class VideoUploader extends SingleUploader {

    @Override
    protected String getContentType() {
        return Constant.CONTENT_TYPE_MULTI_TYPE;
    }

    @Override
    protected String getFileSuffix() {
        return Constant.MP4_SUFFIX;
    }
}
