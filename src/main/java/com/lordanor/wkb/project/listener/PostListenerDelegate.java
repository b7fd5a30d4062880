/*
 * Receiver for the write reports PostListener forwards: a code, a length and a percentage.
 */
package com.lordanor.wkb.project.listener;

public interface PostListenerDelegate {
    void onWriteData(String code, long length, int percent);
}
