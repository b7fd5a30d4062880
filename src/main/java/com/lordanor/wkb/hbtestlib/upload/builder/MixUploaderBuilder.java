/*
 * Collects per-file paths, types and signature URLs for a mixed batch, and build hands them to a
 * new MixUploader. Paths must be set before setAllFileType, which sizes the type array from the
 * current path count. Otherwise the three arrays are set independently, and the builder compares
 * neither their lengths nor checks them for null.
 */
package com.lordanor.wkb.hbtestlib.upload.builder;

import com.lordanor.wkb.hbtestlib.upload.FileType;
import com.lordanor.wkb.hbtestlib.upload.upload.IUpload;
import com.lordanor.wkb.hbtestlib.upload.upload.MixUploader;

import java.util.List;

public class MixUploaderBuilder {

    /**
     * Holds the uploader from the most recent build; each call to build replaces it with a new
     * instance.
     */
    MixUploader uploader;
    private String[] signatureUrl;
    private String[] filePathArray;
    private FileType[] fileTypeArray;
    private IUpload.OnUploadListener onUploadListener;

    public IUpload build() {
        uploader = new MixUploader();
        uploader.setOnUploadListener(onUploadListener);
        uploader.setSignatureUrl(signatureUrl);
        uploader.setFilePathList(filePathArray);
        uploader.setFileTypeList(fileTypeArray);
        return uploader;
    }

    /**
     * 批量上传时设置所有文件的类型，也可以用setFileTypeArr逐个设置
     */
    public MixUploaderBuilder setAllFileType(FileType fileType) {
        // The fill below reads filePathArray.length, so without paths there is no size to fill.
        if (filePathArray == null) {
            throw new RuntimeException("setAllFileType方法调用前必须先调用setFilePathArr或者setFilePathList");
        }
        // Example: three paths, then setAllFileType(JPG), gives {JPG, JPG, JPG}; paths set later
        // do not resize this array, and a later setFileTypeArr replaces it.
        fileTypeArray = new FileType[filePathArray.length];
        for (int i = 0; i < fileTypeArray.length; i++) {
            fileTypeArray[i] = fileType;
        }
        return this;
    }

    /**
     * 批量上传时设置文件路径
     * 跟setFilePathList 作用效果一样
     */
    public MixUploaderBuilder setFilePathArr(String[] filePathArray) {
        // The caller's array is stored as is, not copied.
        this.filePathArray = filePathArray;
        return this;
    }

    public MixUploaderBuilder setFilePathList(List<String> filePathList) {
        // Copies the list into a new array, so later changes to the list do not reach the builder.
        filePathArray = new String[filePathList.size()];
        for (int i = 0; i < filePathList.size(); i++) {
            filePathArray[i] = filePathList.get(i);
        }
        return this;
    }

    /**
     * 批量上传时设置每个文件的类型
     */
    public MixUploaderBuilder setFileTypeArr(FileType[] fileTypeArray) {
        this.fileTypeArray = fileTypeArray;
        return this;
    }

    public MixUploaderBuilder setOnUploadListener(IUpload.OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
        return this;
    }

    /**
     * 批量上传时设置每个文件的签名获取地址
     */
    public MixUploaderBuilder setSignatureUrlArr(String[] signatureUrl) {
        this.signatureUrl = signatureUrl;
        return this;
    }

}
