/*
 * Gathers file paths, per-file types, one signature URL shared by all files and a listener, then
 * build passes them to a new MultiUploader. Types can be given per file, or filled for every path
 * with setAllFileType, which needs the paths set first. Array lengths are never compared here.
 */
package com.lordanor.wkb.hbtestlib.upload.builder;

import com.lordanor.wkb.hbtestlib.upload.FileType;
import com.lordanor.wkb.hbtestlib.upload.upload.IUpload;
import com.lordanor.wkb.hbtestlib.upload.upload.MultiUploader;

import java.util.List;

public class MultiUploaderBuilder {

    /**
     * Replaced by a new MultiUploader on every build.
     */
    MultiUploader uploader;
    private String signatureUrl;
    private String[] filePathArray;
    private FileType[] fileTypeArray;
    private FileType allFileType;
    private IUpload.OnUploadListener onUploadListener;

    public IUpload build() {
        uploader = new MultiUploader();
        uploader.setOnUploadListener(onUploadListener);
        uploader.setSignatureUrl(signatureUrl);
        uploader.setFilePathList(filePathArray);
        uploader.setFileTypeList(fileTypeArray);
        return uploader;
    }

    public MultiUploaderBuilder setAllFileType(FileType fileType) {
        // The type array is sized from the path array, so the paths must come first.
        if (filePathArray == null) {
            throw new RuntimeException("setAllFileType方法调用前必须先调用setFilePathArr或者setFilePathList");
        }
        // Example: two paths, then setAllFileType(VIDEO), yields {VIDEO, VIDEO}.
        fileTypeArray = new FileType[filePathArray.length];
        for (int i = 0; i < fileTypeArray.length; i++) {
            fileTypeArray[i] = fileType;
        }
        return this;
    }

    public MultiUploaderBuilder setFilePathArr(String[] filePathArray) {
        this.filePathArray = filePathArray;
        return this;
    }

    public MultiUploaderBuilder setFilePathList(List<String> filePathList) {
        // Copied into a fresh array; a null list throws NullPointerException at size().
        filePathArray = new String[filePathList.size()];
        for (int i = 0; i < filePathList.size(); i++) {
            filePathArray[i] = filePathList.get(i);
        }
        return this;
    }


    public MultiUploaderBuilder setFileTypeArr(FileType[] fileTypeArray) {
        this.fileTypeArray = fileTypeArray;
        return this;
    }

    public MultiUploaderBuilder setOnUploadListener(IUpload.OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
        return this;
    }

    public MultiUploaderBuilder setSignatureUrl(String signatureUrl) {
        this.signatureUrl = signatureUrl;
        return this;
    }

}
