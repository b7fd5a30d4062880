/*
 * Compresses src into dst with ZipUtils on its own thread, then reports success to the listener,
 * if one is set, on that same background thread.
 */
package com.lordanor.wkb.project.upload;

import app.math.ZipUtils;

public class ZipThread extends Thread {

    private String src;
    private String dst;
    private Listener listener;

    public ZipThread(String src, String dst, Listener listener) {
        this.src = src;
        this.dst = dst;
        this.listener = listener;
    }

    public interface Listener {
        void onComplete(boolean success);
    }

    @Override
    public void run() {
        boolean result;
        result = ZipUtils.zipFile(src, dst);
        if (listener != null) {
            listener.onComplete(result);
        }
    }
}
