/*
 * Ties a PdfBean row's three LinearLayout parts to the DownloadHolder states, with the progress
 * view found inside the progress container by resource_remote_item_realprogress; PdfRemoteAdapter
 * builds one on a download tap.
 */
package com.lordanor.wkb.resources.adapter;

import android.widget.LinearLayout;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.PdfBean;
import com.timqi.sectorprogressview.SectorProgress;

public class PdfHolder extends DownloadHolder {

    private PdfBean pdfBean;

    public PdfHolder(LinearLayout download, LinearLayout progress, LinearLayout success, PdfBean pdfBean) {
        this.downloadButton = download;
        this.progressContainer = progress;
        this.successView = success;
        this.pdfBean = pdfBean;
        this.progressView = (SectorProgress) this.progressContainer.findViewById(R.id.resource_remote_item_realprogress);
    }

    public PdfBean getPdfBean() {
        return pdfBean;
    }
}
