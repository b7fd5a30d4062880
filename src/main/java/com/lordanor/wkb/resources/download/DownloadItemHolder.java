/*
 * Holds the idle, in-progress and done layouts of one download row together with its PdfBean, and
 * switches which layout is visible as the download moves on. The progress view is looked up once
 * in the constructor and is later filled by setProgress.
 */
package com.lordanor.wkb.resources.download;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.PdfBean;
import com.timqi.sectorprogressview.SectorProgress;

public class DownloadItemHolder {
    protected LinearLayout idleLayout;
    protected LinearLayout progressLayout;
    protected LinearLayout doneLayout;
    protected SectorProgress progressView;
    public PdfBean pdfBean;

    public DownloadItemHolder(LinearLayout idleLayout, LinearLayout progressLayout, LinearLayout doneLayout, PdfBean pdfBean) {
        this.idleLayout = idleLayout;
        this.progressLayout = progressLayout;
        this.doneLayout = doneLayout;
        // progressLayout must contain a view with this id that can be cast to SectorProgress.
        this.progressView = (SectorProgress) this.progressLayout.findViewById(R.id.resource_remote_item_realprogress);
        this.pdfBean = pdfBean;
    }

    /**
     * Exactly one of the three layouts is left visible here, and showProgress follows the same
     * pattern.
     */
    public void showDone() {
        idleLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    public void setProgress(float progress) {
        progressView.setSectorProgress(0, progress);
    }

    public void showError(String message) {
        // The toast always shows the fixed no_download text, so the message argument never reaches
        // the user.
        BaseApplication.showToast(BaseApplication.context().getString(R.string.no_download), Toast.LENGTH_SHORT);
    }

    public void showProgress() {
        idleLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }
}
