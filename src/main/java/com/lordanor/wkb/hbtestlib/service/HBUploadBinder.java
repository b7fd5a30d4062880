/*
 * Binder handed to clients; it maps video ids to ProgressBars and shows, updates or hides each
 * bar's parent as upload events arrive. Ids with no mapped bar, or a null map, are ignored.
 */
package com.lordanor.wkb.hbtestlib.service;

import android.os.Binder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.Map;

public class HBUploadBinder extends Binder {
    public Map<Long, ProgressBar> progresses;

    private ProgressBar getProgress(Long id) {
        return progresses != null ? progresses.get(id) : null;
    }

    public void onError(Long id) {
        ProgressBar progressBar = getProgress(id);
        if (progressBar != null) {
            // Each mapped ProgressBar must sit directly in a FrameLayout, or this cast fails.
            FrameLayout parent = (FrameLayout) progressBar.getParent();
            parent.setVisibility(View.GONE);
        }
    }

    public void onProgress(Long id, long currentSize, long totalSize) {
        ProgressBar progressBar = getProgress(id);
        if (progressBar != null) {
            FrameLayout parent = (FrameLayout) progressBar.getParent();
            parent.setVisibility(View.VISIBLE);
            // Percent of bytes sent; for example, 512 of 2048 gives 25.
            int progess = (int) ((float) currentSize / totalSize * 100);
            progressBar.setProgress(progess);
        }
    }

    public void onSuccess(Long id) {
        ProgressBar progressBar = getProgress(id);
        if (progressBar != null) {
            FrameLayout parent = (FrameLayout) progressBar.getParent();
            parent.setVisibility(View.GONE);
        }
    }

    /**
     * The map is stored by reference, so later changes the caller makes to it are seen here.
     */
    public void setProgresses(Map progresses) {
        this.progresses = progresses;
    }
}
