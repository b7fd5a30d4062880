/*
 * Shows upload progress on ProgressBars that the caller maps by record id, and the service calls
 * these methods with its current id. Ids without a registered bar, or a null map, are ignored.
 */
package com.lordanor.wkb.testlib.service;

import android.os.Binder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.Map;

public class UploadBinder extends Binder {

    public Map<Long, ProgressBar> progresses;

    private ProgressBar getProgress(Long id) {
        if (progresses != null) {
            ProgressBar pb = progresses.get(id);
            return pb;
        }
        return null;
    }

    /**
     * The bar's parent must be a FrameLayout; the whole frame is hidden once an upload ends,
     * whether it failed or succeeded.
     */
    public void onError(Long id) {
        ProgressBar progress = getProgress(id);
        if (progress != null) {
            ((FrameLayout) progress.getParent()).setVisibility(View.GONE);
        }
    }

    public void onProgress(Long id, long progressValue, long total) {
        ProgressBar progress = getProgress(id);
        if (progress != null) {
            ((FrameLayout) progress.getParent()).setVisibility(View.VISIBLE);
            // Percent comes from float division, e.g. 512 of 2048 bytes gives 0.25 * 100 = 25.
            progress.setProgress((int) ((float) progressValue / total * 100));
        }
    }

    public void onSuccess(Long id) {
        ProgressBar progress = getProgress(id);
        if (progress != null) {
            ((FrameLayout) progress.getParent()).setVisibility(View.GONE);
        }
    }

    public void setProgresses(Map progresses) {
        this.progresses = progresses;
    }
}
