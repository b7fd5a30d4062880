/*
 * Shared base for one row's download controls. Subclass constructors must assign the button,
 * progress container, progress view and success view before any state method runs.
 */
package com.lordanor.wkb.resources.adapter;

import android.view.View;
import android.widget.Toast;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.timqi.sectorprogressview.SectorProgress;

import com.liulishuo.filedownloader.BaseDownloadTask;

public abstract class DownloadHolder {

    protected View downloadButton;
    protected View progressContainer;
    protected SectorProgress progressView;
    protected View successView;

    private String getString(int res) {
        return BaseApplication.resources().getString(res);
    }

    /**
     * Each of the three state methods shows exactly one of the button, the progress container and
     * the success view, and hides the other two.
     */
    public void resetState() {
        downloadButton.setVisibility(View.VISIBLE);
        successView.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
    }

    public void showProgress(BaseDownloadTask task) {
        downloadButton.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    public void onProgress(int progress) {
    }

    public void updateProgress(int id, long got, long total) {
        // got is cast to float before dividing, so 512 of 2048 bytes gives 25.0 rather than 0; a
        // total of 0 gives Infinity or NaN rather than an exception.
        this.progressView.setSectorProgress(id, (float) got / total * 100);
    }

    public void showSuccess(BaseDownloadTask task) {
        downloadButton.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
    }

    public void onFileSaved(String title, String local) {
    }

    public void onError(Throwable exception, int totalBytes) {
        // Shows a short toast from the no_download string whatever exception is passed.
        BaseApplication.showToast(getString(R.string.no_download), Toast.LENGTH_SHORT);
    }
}
