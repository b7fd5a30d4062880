/*
 * Forwards each onWriteData report to the delegate given at construction, doing nothing when that
 * delegate is null.
 */
package com.lordanor.wkb.project.listener;

public class PostListener {
    private PostListenerDelegate delegate;
    public PostListener(PostListenerDelegate d) {
        delegate = d;
    }

    public void onWriteData(String code, long length, int percent) {
        if (delegate != null) {
            delegate.onWriteData(code, length, percent);
        }
    }
}
