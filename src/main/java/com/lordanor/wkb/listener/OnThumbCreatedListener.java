/*
 * Callback that receives a boolean result together with a String thumbUrl.
 */
package com.lordanor.wkb.listener;

public interface OnThumbCreatedListener {
    public void onCreated(boolean result, String thumbUrl);
}
