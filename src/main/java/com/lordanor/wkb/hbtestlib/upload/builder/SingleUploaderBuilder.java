/*
 * Builds one uploader for one file. generateUploader picks the SingleUploader subclass that
 * matches the file type, and build copies the path, File, Uri, type, listener and signature URL
 * into it. The file type is the only setting build requires. The file may be given as a File, a
 * path or a Uri, and none of these is checked here.
 */
package com.lordanor.wkb.hbtestlib.upload.builder;

import android.net.Uri;

import com.lordanor.wkb.hbtestlib.upload.FileType;
import com.lordanor.wkb.hbtestlib.upload.upload.AudioUploader;
import com.lordanor.wkb.hbtestlib.upload.upload.FileUploader;
import com.lordanor.wkb.hbtestlib.upload.upload.IUpload;
import com.lordanor.wkb.hbtestlib.upload.upload.JpgUploader;
import com.lordanor.wkb.hbtestlib.upload.upload.SingleUploader;
import com.lordanor.wkb.hbtestlib.upload.upload.VideoUploader;

import java.io.File;

public class SingleUploaderBuilder {

    private File file;
    private String filePath;
    private Uri uri;
    private FileType fileType;
    private String signatureUrl;
    private IUpload.OnUploadListener onUploadListener;

    /**
     * Maps JPG, AUDIO, VIDEO and FILE each to its own uploader class; a constant with no case
     * leaves the result null.
     */
    private SingleUploader generateUploader() {
        SingleUploader uploader = null;
        switch (fileType) {
            case JPG:
                uploader = new JpgUploader();
                break;
            case AUDIO:
                uploader = new AudioUploader();
                break;
            case VIDEO:
                uploader = new VideoUploader();
                break;
            case FILE:
                uploader = new FileUploader();
                break;

        }
        return uploader;
    }

    public IUpload build() {
        // Checked first because switching on a null enum would throw NullPointerException inside
        // generateUploader.
        if (fileType == null) {
            throw new RuntimeException("必须设置filetype");
        }
        SingleUploader uploader = generateUploader();
        // Reached only if a FileType constant has no case in the switch.
        if (uploader == null) {
            throw new RuntimeException("无法根据filetype生成uploader，请检查传入类型是否有对应的uploader");
        }
        // Every field is forwarded, nulls included; the builder does not choose between path, File
        // and Uri.
        uploader.setFilePath(filePath);
        uploader.setFile(file);
        uploader.setFileType(fileType);
        uploader.setOnUploadListener(onUploadListener);
        uploader.setUri(uri);
        uploader.setSignatureUrl(signatureUrl);
        return uploader;
    }

    /**
     * 单独上传时使用
     */
    public SingleUploaderBuilder setFile(File file) {
        this.file = file;
        return this;
    }

    public SingleUploaderBuilder setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public SingleUploaderBuilder setFileType(FileType fileType) {
        this.fileType = fileType;
        return this;
    }

    public SingleUploaderBuilder setOnUploadListener(IUpload.OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
        return this;
    }

    public SingleUploaderBuilder setSignatureUrl(String signatureUrl) {
        this.signatureUrl = signatureUrl;
        return this;
    }

    /**
     * 单独上传时使用
     */
    public SingleUploaderBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

}
