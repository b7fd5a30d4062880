package com.lordanor.wkb.adapter;

import android.app.Activity;
import android.os.Handler;

import com.lordanor.wkb.resources.adapter.PdfRemoteAdapter;
import com.lordanor.wkb.resources.download.PptDownloader;

/**
 * The remote PPT list of the fragment pages in ~.fragment: PdfRemoteAdapter downloading through a
 * PptDownloader, with folder, group and class taps sent to the handler as AudioRemoteListViewAdapter
 * sends them.
 */
public class ResourceRemoteListViewAdapter extends PdfRemoteAdapter {

    public ResourceRemoteListViewAdapter(Activity activity, Handler handler) {
        setPdfDownloadListener(new PptDownloader(activity));
        setFolderListener(AudioRemoteListViewAdapter.toHandler(handler));
    }

    public void removeAllItems() {
        clear();
    }
}
