/*
 * Uploads several files of possibly different types one after another, each using the signature
 * URL at the same index of signatureUrl. Each file gets a SingleUploader from
 * SingleUploaderBuilder, and its callbacks are wrapped to carry this list's index and count. A
 * file's finish callback advances uploadIndex and starts the next file, so the chain drives
 * itself. The type and URL arrays must be at least as long as filePathList, or indexing them
 * throws.
 */
package com.lordanor.wkb.hbtestlib.upload.upload;

import com.lordanor.wkb.hbtestlib.upload.FileType;
import com.lordanor.wkb.hbtestlib.upload.SimpleUploadListener;
import com.lordanor.wkb.hbtestlib.upload.builder.SingleUploaderBuilder;

//不同类型混合时候使用，一个文件上传完成再上传第二个，
//每个都界面显示进度
public class MixUploader implements IUpload {

    private IUpload curUploader;
    private String[] filePathList;
    private FileType[] fileTypeList;
    private String[] signatureUrl;
    /**
     * cancelUpload does not reset this index. So resumeUpload(false) uploads the interrupted file
     * again from its start, and resumeUpload(true) begins again at 0.
     */
    private int uploadIndex = 0;
    private boolean isCancel = false;
    private OnUploadListener onUploadListener;

    /**
     * Starts the file at uploadIndex. The next file starts only from the previous file's
     * onUploadSingleFinish, so files never overlap. Once isCancel is set, every later call lands
     * in the finish branch until resumeUpload clears it.
     */
    private void uploadOneByOne() {
        if(uploadIndex < filePathList.length && !isCancel) {
            curUploader = new SingleUploaderBuilder()
                    .setFilePath(filePathList[uploadIndex])
                    .setFileType(fileTypeList[uploadIndex])
                    .setSignatureUrl(signatureUrl[uploadIndex])
                    .setOnUploadListener(new SimpleUploadListener() {
                        @Override
                        public void onUploadError() {
                            super.onUploadError();
                            // An error is forwarded but neither advances uploadIndex nor starts
                            // another file, so the sequence stops until resumeUpload is called.
                            if(onUploadListener != null) onUploadListener.onUploadError();
                        }

                        @Override
                        public void onUploadProgress(int fileIndex, int fileCount, long totalBytes, long uploadedBytes, float progress, long speed) {
                            // The child always reports index 0 of 1, so the list position replaces
                            // both values. For example, the third of five files is reported as 2
                            // of 5.
                            super.onUploadProgress(uploadIndex, filePathList.length, totalBytes, uploadedBytes, progress, speed);
                            if (onUploadListener != null) onUploadListener.onUploadProgress(uploadIndex, filePathList.length, totalBytes, uploadedBytes, progress, speed);
                        }

                        @Override
                        public void onUploadSingleFinish(int fileIndex, FileType fileType, String realUrl) {
                            super.onUploadSingleFinish(fileIndex, fileType, realUrl);
                            // The outer listener gets the index before it is incremented. The next
                            // file then starts inside this callback, on the thread that delivered
                            // the child's HTTP response.
                            if (onUploadListener != null) onUploadListener.onUploadSingleFinish(uploadIndex, fileType, realUrl);
                            uploadIndex++;
                            uploadOneByOne();
                        }

                        @Override
                        public void onUploadSingleStart(IUpload uploader, int fileIndex, int fileCount, FileType fileType) {
                            super.onUploadSingleStart(uploader, fileIndex, fileCount, fileType);
                            // MixUploader.this is passed instead of the child, so a listener that
                            // cancels through this reference stops the whole sequence, not one
                            // file.
                            if (onUploadListener != null) onUploadListener.onUploadSingleStart(MixUploader.this, uploadIndex, filePathList.length, fileType);

                        }
                    }).build();
            curUploader.upload();
        }
        else if(onUploadListener != null){
            // The wrapper does not override the child's onUploadFinish, so this branch is the only
            // place the outer listener receives onUploadFinish.
            onUploadListener.onUploadFinish();
        }
    }

    public void setFilePathList(String[] filePathList) {
        this.filePathList = filePathList;
    }

    public void setFileTypeList(FileType[] fileTypeList) {
        this.fileTypeList = fileTypeList;
    }

    public void setSignatureUrl(String[] signatureUrl) {
        this.signatureUrl = signatureUrl;
    }

    public void setOnUploadListener(OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
    }

    @Override
    public void upload() {
        if(filePathList == null || filePathList.length == 0) return;
        if(fileTypeList == null || fileTypeList.length == 0) return;

        if(onUploadListener != null) onUploadListener.onUploadStart();

        uploadOneByOne();
    }

    @Override
    public void resumeUpload(boolean reset) {
        if(reset) uploadIndex = 0;
        isCancel = false;
        upload();
    }

    @Override
    public void cancelUpload() {
        if(curUploader != null) {
            curUploader.cancelUpload();
        }
        isCancel = true;
    }
}
