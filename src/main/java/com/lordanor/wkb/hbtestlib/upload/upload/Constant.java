/*
 * Content types and file suffixes returned by the SingleUploader subclasses. Each suffix is
 * appended to the generated upload name.
 */
package com.lordanor.wkb.hbtestlib.upload.upload;

public interface Constant {
    String CONTENT_TYPE_MULTI_TYPE = "multipart/form-data";
    String CONTENT_TYPE_IMG = "image/*";
    String CONTENT_TYPE_AUDIO = "audio/mpeg";

    String PNG_SUFFIX = ".png";
    String JPG_SUFFIX = ".jpg";
    String AAC_SUFFIX = ".aac";
    String MP4_SUFFIX = ".mp4";
}
