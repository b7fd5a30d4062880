/*
 * Receives an upload's server data on success, or its task id on failure.
 */
package com.lordanor.wkb.project.listener;

import org.json.JSONObject;

public interface UploadListenerDelegate {
    void onComplete(String taskId, JSONObject result);

    void onError(String taskId);
}
