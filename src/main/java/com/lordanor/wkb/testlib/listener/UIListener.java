/*
 * Callback asking a screen to refresh its page information.
 */
package com.lordanor.wkb.testlib.listener;

public interface UIListener {
    void updatePageInfo();
}
