/*
 * Callback with separate success and error notifications, taking no arguments.
 */
package com.lordanor.wkb.offline.utils;

public interface SyncCallback {
    void onSuccess();
    void onError();
}
