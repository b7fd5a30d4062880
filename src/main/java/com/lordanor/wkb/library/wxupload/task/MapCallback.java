/*
 * Receives a successful task's result as string pairs; PermissionTask passes null.
 */
package com.lordanor.wkb.library.wxupload.task;

import java.util.Map;

public interface MapCallback {
    public void onResult(Map<String, String> result);
}
