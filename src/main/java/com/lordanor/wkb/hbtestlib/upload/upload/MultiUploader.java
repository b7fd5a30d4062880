/*
 * Uploads several files one after another, using one signature URL for all of them and taking each
 * file's type from fileTypeList at the same index. Each file gets a new SingleUploader whose
 * callbacks are wrapped to report this list's position. One file's finish callback increments
 * uploadIndex and starts the next. fileTypeList must be at least as long as filePathList, or
 * indexing it throws.
 */
package com.lordanor.wkb.hbtestlib.upload.upload;

import com.lordanor.wkb.hbtestlib.upload.FileType;
import com.lordanor.wkb.hbtestlib.upload.SimpleUploadListener;
import com.lordanor.wkb.hbtestlib.upload.builder.SingleUploaderBuilder;

/**
 * 多文件，相同类型上传,但是一个文件上传完成上传下一个
 */
public class MultiUploader implements IUpload {
    private IUpload curUploader;
    private String[] filePathList;
    private FileType[] fileTypeList;
    private String signatureUrl;
    /**
     * cancelUpload does not reset this index. So resumeUpload(false) repeats the interrupted file
     * from its start, and resumeUpload(true) starts over from the first file.
     */
    private int uploadIndex = 0;
    private boolean isCancel = false;
    private OnUploadListener onUploadListener;

    /**
     * Starts the file at uploadIndex. The next file starts only from the previous file's
     * onUploadSingleFinish, so files run strictly one after another. After cancelUpload, isCancel
     * stays set until resumeUpload, and every call in between lands in the finish branch.
     */
    private void uploadOneByOne() {
        if(uploadIndex < filePathList.length && !isCancel) {
            curUploader = new SingleUploaderBuilder()
                .setFilePath(filePathList[uploadIndex])
                .setFileType(fileTypeList[uploadIndex])
                .setSignatureUrl(signatureUrl)
                .setOnUploadListener(new SimpleUploadListener() {
                    @Override
                    public void onUploadError() {
                        super.onUploadError();
                        // After an error no further file is started, and the sequence stays at the
                        // failed index until resumeUpload is called.
                        if(onUploadListener != null) onUploadListener.onUploadError();
                    }

                    @Override
                    public void onUploadProgress(int fileIndex, int fileCount, long totalBytes, long uploadedBytes, float progress, long speed) {
                        super.onUploadProgress(uploadIndex, filePathList.length, totalBytes, uploadedBytes, progress, speed);
                        // Index and count are rewritten because each child reports 0 of 1. For
                        // example, the second of three files is reported as 1 of 3.
                        if (onUploadListener != null) onUploadListener.onUploadProgress(uploadIndex, filePathList.length, totalBytes, uploadedBytes, progress, speed);
                    }

                    @Override
                    public void onUploadSingleFinish(int fileIndex, FileType fileType, String realUrl) {
                        super.onUploadSingleFinish(fileIndex, fileType, realUrl);
                        // The index is reported before the increment. The next file then starts on
                        // the same HTTP callback thread that delivered this finish.
                        if (onUploadListener != null) onUploadListener.onUploadSingleFinish(uploadIndex, fileType, realUrl);
                        uploadIndex++;
                        uploadOneByOne();
                    }

                    @Override
                    public void onUploadSingleStart(IUpload uploader, int fileIndex, int fileCount, FileType fileType) {
                        super.onUploadSingleStart(uploader, fileIndex, fileCount, fileType);
                        if (onUploadListener != null) onUploadListener.onUploadSingleStart(MultiUploader.this, uploadIndex, filePathList.length, fileType);

                    }
                }).build();
                curUploader.upload();
        }
        else if(onUploadListener != null){
            // The wrapper does not forward the child's own onUploadFinish, so the outer listener
            // hears onUploadFinish only from here.
            onUploadListener.onUploadFinish();
        }
    }

    @Override
    public void cancelUpload() {
        if(curUploader != null) {
            curUploader.cancelUpload();
        }
        isCancel = true;
    }

    @Override
    public void resumeUpload(boolean reset) {
        if(reset) uploadIndex = 0;
        isCancel = false;
        upload();
    }

    public void setFilePathList(String[] filePathList) {
        this.filePathList = filePathList;
    }

    public void setFileTypeList(FileType[] fileTypeList) {
        this.fileTypeList = fileTypeList;
    }

    public void setSignatureUrl(String signatureUrl) {
        this.signatureUrl = signatureUrl;
    }

    @Override
    public void upload() {
        // Returns with no callback when paths or types are missing. signatureUrl is checked only
        // inside each child's upload, which returns silently on an empty value and leaves the
        // chain after onUploadStart.
        if(filePathList == null || filePathList.length == 0) return;
        if(fileTypeList == null || fileTypeList.length == 0) return;

        if(onUploadListener != null) onUploadListener.onUploadStart();

        uploadOneByOne();
    }

    public void setOnUploadListener(OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
    }
}
