package com.lordanor.wkb.project.listener;

import org.json.JSONObject;

/**
 * Forwards upload completion and failure to the delegate. A null delegate is ignored.
 */
public class UploadListener {

    private UploadListenerDelegate delegate;

    public UploadListener(UploadListenerDelegate delegate) {
        this.delegate = delegate;
    }

    public void onComplete(String taskId, JSONObject result) {
        if (delegate != null) {
            delegate.onComplete(taskId, result);
        }
    }

    public void onError(String taskId) {
        if (delegate != null) {
            delegate.onError(taskId);
        }
    }

}
