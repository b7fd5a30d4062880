/*
 * Adds one callback taking an int to the ClassHashable contract.
 */
package com.lordanor.wkb.interf;

/**
 * 上传提示
 */

public interface UploadNoticeListener extends ClassHashable {
    void showUploadNotice(int actionGuid);
}
