/*
 * Uploads through SingleUploader's flow with the audio/mpeg content type and stores the file under
 * an .aac name.
 */
package com.lordanor.wkb.hbtestlib.upload.upload;

public class AudioUploader extends SingleUploader {

    @Override
    protected String getContentType() {
        return Constant.CONTENT_TYPE_AUDIO;
    }

    @Override
    protected String getFileSuffix() {
        return Constant.AAC_SUFFIX;
    }
}
