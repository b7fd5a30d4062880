/*
 * Builds one list row per AudioBean, choosing the icon and the visible parts by the bean's type
 * code. Type 0 rows show a subtitle joined from the bean's metadata and a download control.
 * Tapping it hands a DownloadItemView, wrapping the row's download, progress and success views
 * with the bean, to the DownloadManager set through setDownloadListener. Other rows instead report
 * a ResourceEntry to the ResourceReadyListener when their more control is tapped. Both listeners
 * are read at tap time, so they may be set after rows are built, and a null listener makes the tap
 * do nothing.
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
import com.lordanor.wkb.db.bean.AudioBean;
import com.lordanor.wkb.resources.model.ResourceEntry;
import com.lordanor.wkb.resources.callback.ResourceReadyListener;
import com.lordanor.wkb.resources.download.DownloadItemView;
import com.lordanor.wkb.resources.download.DownloadManager;
import com.lordanor.wkb.util.DeviceUtils;
import com.timqi.sectorprogressview.SectorProgressView;

import app.math.StringUtils;

public class AudioRemoteAdapter extends ListDataAdapter<AudioBean> {

    /**
     * Receives a ResourceEntry when the more control of a non-audio row is tapped; it may stay
     * null.
     */
    private ResourceReadyListener folderListener;
    /**
     * Receives download requests from type 0 rows; while it is null, download taps are ignored.
     */
    private DownloadManager downloadListener;

    public void setFolderListener(ResourceReadyListener folderListener) {
        this.folderListener = folderListener;
    }

    public void setDownloadListener(DownloadManager downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AudioBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the list rather than a
        // particular bean.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater
                .from(viewGroup.getContext());
        // A new row is inflated on every call, so each row starts from the layout's own initial
        // state and nothing set below carries over between positions.
        RelativeLayout lay = (RelativeLayout) inflater.inflate(R.layout.view_audio_remote_item, null);
        LinearLayout subtitles = (LinearLayout) lay.findViewById(R.id.subtitles);
        ImageView logo = (ImageView) lay.findViewById(R.id.logo);
        final ImageView download = (ImageView) lay.findViewById(R.id.audio_remote_item_download);
        final SectorProgressView progress = (SectorProgressView) lay.findViewById(R.id.audio_remote_item_progress);
        final TextView successnotice = (TextView) lay.findViewById(R.id.audio_remote_item_successnotice);
        ImageView more = (ImageView) lay.findViewById(R.id.audio_remote_item_more);
        final AudioBean audio = getItem(position);
        // 0: audio, 1: folder, 2: group, 3: class
        switch (audio.getType()) {
            // Type codes other than 0 to 3 match no case and leave the logo and the visibility of
            // subtitles and more as inflated.
            case 0:
                subtitles.setVisibility(View.VISIBLE);
                logo.setImageResource(R.drawable.audio);
                break;
            case 1:
                subtitles.setVisibility(View.VISIBLE);
                more.setVisibility(View.VISIBLE);
                logo.setImageResource(R.drawable.floder);
                break;
            case 2:
                subtitles.setVisibility(View.GONE);
                more.setVisibility(View.VISIBLE);
                logo.setImageResource(R.drawable.group);
                break;
            case 3:
                subtitles.setVisibility(View.GONE);
                more.setVisibility(View.VISIBLE);
                logo.setImageResource(R.drawable.clazz);
                break;
        }
        TextView title = (TextView) lay.findViewById(R.id.audio_remote_item_title);
        title.setText(audio.getTitle());

        if (audio.getType() == 0) {
            TextView subtitle = (TextView) lay.findViewById(R.id.audio_remote_item_subtitle);
            // Appends each non-empty field in the order grade, booklet, subject, tbedition,
            // author, publish date, each followed by four spaces; for example grade "3" and
            // subject "Math" with the rest empty give "3    Math    ", and all empty gives an
            // empty subtitle.
            StringBuilder builder = new StringBuilder();
            if (!StringUtils.isEmpty(audio.getGrade())) {
                builder.append(audio.getGrade());
                builder.append("    ");
            }
            if (!StringUtils.isEmpty(audio.getBooklet())) {
                builder.append(audio.getBooklet());
                builder.append("    ");
            }
            if (!StringUtils.isEmpty(audio.getSubject())) {
                builder.append(audio.getSubject());
                builder.append("    ");
            }
            if (!StringUtils.isEmpty(audio.getTbedition())) {
                builder.append(audio.getTbedition());
                builder.append("    ");
            }
            if (!StringUtils.isEmpty(audio.getAuthor())) {
                builder.append(audio.getAuthor());
                builder.append("    ");
            }
            if (!StringUtils.isEmpty(audio.getPublish_date())) {
                builder.append(audio.getPublish_date());
                builder.append("    ");
            }
            subtitle.setText(builder.toString());

            // An already downloaded bean shows the success notice in place of the download button,
            // and the progress view starts hidden either way.
            if (audio.hasDownload()) {
                download.setVisibility(View.GONE);
                successnotice.setVisibility(View.VISIBLE);
            } else {
                download.setVisibility(View.VISIBLE);
                successnotice.setVisibility(View.GONE);
            }
            progress.setVisibility(View.GONE);

            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String srcUrl = null;
                    if (DeviceUtils.isDirectDownload()) {
                        // no source url is handed over in this mode
                        if (downloadListener == null) return;
                        // The DownloadItemView bundles this row's download, progress and success
                        // views with the bean, so the manager gets the views of the tapped row.
                        downloadListener.download(new DownloadItemView(download, progress, successnotice, audio), srcUrl);
                        return;
                    }
                    if (downloadListener == null) return;
                    // Outside direct download mode, the bean's srcurl is passed as the source.
                    srcUrl = audio.getSrcurl();
                    downloadListener.download(new DownloadItemView(download, progress, successnotice, audio), srcUrl);
                }
            });
        } else {
            // Any type other than 0 lands here, including codes outside 0 to 3.
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (folderListener != null) {
                        // The entry carries type, title, folderid, tgid and clsid together; all
                        // three ids are passed whatever the type.
                        ResourceEntry entry = new ResourceEntry(
                                audio.getType()
                                , audio.getTitle()
                                , audio.getFolderid()
                                , audio.getTgid()
                                , audio.getClsid());
                        folderListener.onResourceReady(entry);
                    }
                }
            });
        }

        return lay;
    }
}
