package com.lordanor.wkb.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lordanor.wkb.resources.adapter.AudioRemoteAdapter;
import com.lordanor.wkb.resources.callback.ResourceReadyListener;
import com.lordanor.wkb.resources.download.DownloadManager;
import com.lordanor.wkb.resources.model.ResourceEntry;

/**
 * The remote audio list of the fragment pages in ~.fragment: AudioRemoteAdapter, with a tapped
 * folder (1), group (2) or class (3) sent to the handler as type, id, title and folderid.
 */
public class AudioRemoteListViewAdapter extends AudioRemoteAdapter {

    public AudioRemoteListViewAdapter(Handler handler) {
        setFolderListener(toHandler(handler));
        setDownloadListener(new DownloadManager());
    }

    public void removeAllItems() {
        clear();
    }

    /**
     * id is the class id for a class and the group id otherwise. A null handler drops the tap.
     */
    static ResourceReadyListener toHandler(final Handler handler) {
        return new ResourceReadyListener() {
            @Override
            public void onResourceReady(ResourceEntry entry) {
                if (handler == null) {
                    return;
                }
                Message msg = handler.obtainMessage();
                Bundle b = msg.getData();
                b.putInt("type", entry.getType());
                b.putInt("id", entry.getType() == 3 ? entry.getClassId() : entry.getTgId());
                b.putString("title", entry.getTitle());
                b.putInt("folderid", entry.getFolderId());
                handler.sendMessage(msg);
            }
        };
    }
}
