/*
 * Receives the error text a task reports when it fails.
 */
package com.lordanor.wkb.library.wxupload.task;

public interface MessageCallback {
    public void onMessage(String msg);
}
