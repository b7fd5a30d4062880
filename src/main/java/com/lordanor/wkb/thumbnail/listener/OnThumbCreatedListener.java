/*
 * Receives the outcome of thumbnail creation as a success flag plus a message string.
 */
package com.lordanor.wkb.thumbnail.listener;

public interface OnThumbCreatedListener {
    void onCreated(boolean isSuccess, String error);
}
