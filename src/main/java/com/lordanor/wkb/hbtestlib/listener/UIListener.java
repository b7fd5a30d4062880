/*
 * Single callback with no arguments or result, for implementers to refresh page information.
 */
package com.lordanor.wkb.hbtestlib.listener;

public interface UIListener {

    void updatePageInfo();

}
