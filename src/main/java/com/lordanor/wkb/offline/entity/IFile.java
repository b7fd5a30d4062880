/*
 * Tags list entries by kind, so callers can branch on getFileType against TYPE_FOLDER (0) or
 * TYPE_QUESTION (1).
 */
package com.lordanor.wkb.offline.entity;

public interface IFile {
    int TYPE_FOLDER = 0;
    int TYPE_QUESTION = 1;

    int getFileType();
}
