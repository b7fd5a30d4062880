/*
 * Contract shared by the single-file and sequential uploaders: start, cancel or resume an upload.
 * The listener reports overall start, per-file start and finish, progress, overall finish and
 * errors.
 */
package com.lordanor.wkb.hbtestlib.upload.upload;

import com.lordanor.wkb.hbtestlib.upload.FileType;

public interface IUpload {
    void upload();

    void cancelUpload();

    void resumeUpload(boolean reset);

    public interface OnUploadListener {
        public void onUploadStart();

        public void onUploadSingleStart(IUpload uploader, int fileIndex, int fileCount, FileType fileType);

        public void onUploadSingleFinish(int fileIndex, FileType fileType, String realUrl);

        public void onUploadProgress(int fileIndex, int fileCount, long totalBytes, long uploadedBytes,
                                     float progress, long speed);

        public void onUploadFinish();

        public void onUploadError();
    }
}
