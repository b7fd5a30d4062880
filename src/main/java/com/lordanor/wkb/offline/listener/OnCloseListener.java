/*
 * Declares one callback, onClose, which hands a String result to the listener.
 */
package com.lordanor.wkb.offline.listener;

public interface OnCloseListener {
    void onClose(String result);
}
