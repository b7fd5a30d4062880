/*
 * Empty implementations of every upload callback, so a listener can extend this class and override
 * only the events it cares about.
 */
package com.lordanor.wkb.hbtestlib.upload;

import com.lordanor.wkb.hbtestlib.upload.upload.IUpload;

/**
 * Holds no fields, so one instance can be handed to any builder's setOnUploadListener and reused
 * across uploads.
 */
public class SimpleUploadListener implements IUpload.OnUploadListener {
    @Override
    public void onUploadStart() {

    }

    @Override
    public void onUploadFinish() {

    }

    @Override
    public void onUploadSingleStart(IUpload iUpload, int index, int totalCount, FileType fileType) {

    }

    @Override
    public void onUploadSingleFinish(int index, FileType fileType, String remoteUrl) {

    }

    @Override
    public void onUploadProgress(
            int index,
            int totalCount,
            long progress,
            long total,
            float percent,
            long speed) {

    }

    @Override
    public void onUploadError() {

    }

}
