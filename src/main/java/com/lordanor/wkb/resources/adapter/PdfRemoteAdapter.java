/*
 * Builds one row per PdfBean by inflating a layout and then filling its icon, text and click
 * actions in turn. Type 0 entries are documents: their row shows a subtitle and a download
 * control, and it opens through the item click listener once its success notice is visible. Other
 * types get a more control that reports a ResourceEntry to the folder listener. A download tap
 * goes one of three ways, depending on direct download mode and offline status, each handing on a
 * PdfHolder or DownloadItemHolder built from the row's views.
 */
package com.lordanor.wkb.resources.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.ListDataAdapter;
import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.resources.model.ResourceEntry;
import com.lordanor.wkb.resources.callback.AdapterAttachable;
import com.lordanor.wkb.resources.callback.ResourceReadyListener;
import com.lordanor.wkb.resources.download.DownloadItemHolder;
import com.lordanor.wkb.resources.download.PdfDownloadManager;
import com.lordanor.wkb.resources.download.PdfOfflineHelper;
import com.lordanor.wkb.util.DeviceUtils;

import app.math.StringUtils;

public class PdfRemoteAdapter extends ListDataAdapter<PdfBean> {

    /**
     * Opens a document row once its success notice is visible; it may stay null.
     */
    private PPTLocalItem.PdfItemClickListener itemClickListener;
    /**
     * Receives a PdfHolder for each download tap outside direct download mode; while it is null,
     * such taps do nothing.
     */
    private AdapterAttachable pdfDownloadListener;
    /**
     * Receives a ResourceEntry from the more control of non-document rows.
     */
    private ResourceReadyListener folderListener;

    private void bindActions(final RelativeLayout container, final PdfBean pdf) {
        final LinearLayout download = (LinearLayout) container.findViewById(R.id.resource_remote_item_download);
        final LinearLayout progress = (LinearLayout) container.findViewById(R.id.resource_remote_item_progress);
        final LinearLayout success = (LinearLayout) container.findViewById(R.id.resource_remote_item_successnotice);
        LinearLayout more = (LinearLayout) container.findViewById(R.id.resource_remote_item_more);

        // The view control is hidden on every row this adapter binds.
        LinearLayout view = (LinearLayout) container.findViewById(R.id.resource_remote_item_view);
        view.setVisibility(View.GONE);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Visibility is read at click time, so a row becomes openable only after something
                // shows its success view, such as DownloadHolder.showSuccess.
                if (success.getVisibility() == View.VISIBLE) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(pdf, 1);
                    }
                }
            }
        });

        // For non-document rows, codes 1 to 3 show more and any other non-zero code hides it, but
        // the click listener is attached in both cases.
        if (pdf.getType() != 0) {
            // 1: folder, 2: group, 3: class
            switch (pdf.getType()) {
                case 3:
                case 2:
                case 1:
                    more.setVisibility(View.VISIBLE);
                    break;
                default:
                    more.setVisibility(View.GONE);
            }
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (folderListener != null) {
                        ResourceEntry entry = new ResourceEntry(
                                pdf.getType()
                                , pdf.getTitle()
                                , pdf.getFolderid()
                                , pdf.getTgid()
                                , pdf.getClsid());
                        folderListener.onResourceReady(entry);
                    }
                }
            });
        }

        // Document rows start with either the download button or the success notice, never both,
        // and with the progress container hidden.
        if (pdf.getType() == 0) {
            if (pdf.hasDownload()) {
                download.setVisibility(View.GONE);
                success.setVisibility(View.VISIBLE);
            } else {
                download.setVisibility(View.VISIBLE);
                success.setVisibility(View.GONE);
            }
            progress.setVisibility(View.GONE);
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In direct download mode an offline ppt is only marked as downloaded, while
                    // any other document starts its own PdfDownloadManager with a null second
                    // argument; outside that mode the holder goes to the attached listener.
                    if (DeviceUtils.isDirectDownload()) {
                        if (PdfOfflineHelper.isOfflinePpt(pdf)) {
                            PdfOfflineHelper.markAsDownloaded(new PdfHolder(download, progress, success, pdf));
                        } else {
                            PdfDownloadManager mgr = new PdfDownloadManager();
                            mgr.startDownload(new DownloadItemHolder(download, progress, success, pdf), null);
                        }
                    } else {
                        if (pdfDownloadListener != null) {
                            pdfDownloadListener.attach(new PdfHolder(download, progress, success, pdf));
                        }
                    }
                }
            });
        }
    }

    private void bindIcon(RelativeLayout container, PdfBean pdf) {
        ImageView logo = (ImageView) container.findViewById(R.id.logo);
        // -1 marks no match, so types outside 0 to 3 keep the layout's own logo.
        int res = -1;
        switch (pdf.getType()) {
            case 0:
                // Document rows pick the ppt or pdf icon by isPpt.
                if (pdf.isPpt()) res = R.drawable.ppt;
                else res = R.drawable.pdf;
                break;
            case 1:
                res = R.drawable.floder;
                break;
            case 2:
                res = R.drawable.group;
                break;
            case 3:
                res = R.drawable.clazz;
                break;
        }
        if (res == -1) return;
        logo.setImageResource(res);
    }

    private void bindText(RelativeLayout container, PdfBean pdf) {
        TextView title = (TextView) container.findViewById(R.id.resource_remote_item_title);
        title.setText(pdf.getTitle());

        LinearLayout subtitles = (LinearLayout) container.findViewById(R.id.subtitles);
        TextView subtitle = (TextView) container.findViewById(R.id.resource_remote_item_subtitle);
        // Starts as GONE, so only type 0 rows show the subtitle block.
        int visibility = View.GONE;
        if (pdf.getType() == 0) {
            visibility = View.VISIBLE;
            // Same joining as the audio rows: each non-empty field is followed by four spaces, so
            // grade "3" and booklet "A" give "3    A    ".
            StringBuilder builder = new StringBuilder();
            if (!StringUtils.isEmpty(pdf.getGrade())) {
                builder.append(pdf.getGrade());
                builder.append("    ");
            }
            if (!StringUtils.isEmpty(pdf.getBooklet())) {
                builder.append(pdf.getBooklet());
                builder.append("    ");
            }
            if (!StringUtils.isEmpty(pdf.getSubject())) {
                builder.append(pdf.getSubject());
                builder.append("    ");
            }
            if (!StringUtils.isEmpty(pdf.getTbedition())) {
                builder.append(pdf.getTbedition());
                builder.append("    ");
            }
            if (!StringUtils.isEmpty(pdf.getAuthor())) {
                builder.append(pdf.getAuthor());
                builder.append("    ");
            }
            if (!StringUtils.isEmpty(pdf.getPublish_date())) {
                builder.append(pdf.getPublish_date());
                builder.append("    ");
            }
            subtitle.setText(builder.toString());
        }
        subtitles.setVisibility(visibility);
    }

    public void setItemClickListener(PPTLocalItem.PdfItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setPdfDownloadListener(AdapterAttachable pdfDownloadListener) {
        this.pdfDownloadListener = pdfDownloadListener;
    }

    public void setFolderListener(ResourceReadyListener folderListener) {
        this.folderListener = folderListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PdfBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow list slots, not beans.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater
                .from(viewGroup.getContext());
        // Each call inflates a fresh row, and the three bind steps set it up from scratch.
        RelativeLayout container = (RelativeLayout) inflater.inflate(R.layout.view_resource_remote_item, null);
        PdfBean pdf = getItem(position);
        //填充图标
        bindIcon(container, pdf);
        // 填充文本
        bindText(container, pdf);
        // 处理绑定动作
        bindActions(container, pdf);
        return container;
    }
}
