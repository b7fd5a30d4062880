/*
 * Entry point for thumbnail lists. It decides from the path whether thumbnails exist and are fresh
 * enough; if not, it starts generation on a new thread. Paths containing .fdp or .pdf are rendered
 * locally through ThumbLocalUtils, and any other path is fetched from the server through
 * ThumbNetUtils. get builds the expected file path for each file in the folder by index, without
 * checking that each name exists. Listener calls from generation arrive on the worker thread.
 */
package com.lordanor.wkb.thumbnail.utils;

import android.util.Log;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.thumbnail.listener.OnThumbCreatedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import wkb.core2.export.Wkb;

public class ThumbUtils {


    /**
     * Thumbnails count as current when the folder holds at least one file and, unless modifyTime
     * is -1, the first listed file is no older than modifyTime. For example, modifyTime 0 accepts
     * any non-empty folder.
     */
    private boolean check(String path, long modifyTime) {
        File dirs = new File(getBasePath(path));
        if (dirs.exists() && dirs.isDirectory()) {
            File[] files = dirs.listFiles();
            if (files.length > 0) {
                if (modifyTime == -1) return true;
                return files[0].lastModified() >= modifyTime;
            }
        }
        return false;
    }

    private void netThumb(final String path, final OnThumbCreatedListener onThumbCreatedListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ThumbNetUtils().create(path, onThumbCreatedListener);
            }
        }).start();
    }

    private void localThumb(final String path, final OnThumbCreatedListener onThumbCreatedListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ThumbLocalUtils().create(path, onThumbCreatedListener);
            }
        }).start();
    }

    /**
     * E.g. "a.pdf" maps to "a/" and ".../index.html" to ".../data/Thumbnails/"; any other path is
     * a resource id, whose folder under resourcesDir is where ThumbNetUtils stores it.
     */
    private String getBasePath(String path) {
        if (path.contains(".fdp") || path.contains(".pdf")) {
            int endIndex = 0;
            if (path.contains(".fdp")) {
                endIndex = path.lastIndexOf(".fdp");
            } else if (path.contains(".pdf")) {
                endIndex = path.lastIndexOf(".pdf");
            }
            return path.substring(0, endIndex) + File.separator;
        } else if (path.contains(".html")) {
            return path.replace("index.html", "") + "data" + File.separator + "Thumbnails" + File.separator;
        }
        return AppConfig.resourcesDir + path + File.separator;
    }

    /**
     * Names follow the producers: N.gnp counting from 0 for documents and resource ids, SlideN.png
     * counting from 1 for HTML.
     */
    private String getThumbPath(String path, String basePath, int index) {
        if (path.contains(".fdp") || path.contains(".pdf")) {
            return basePath + File.separator + index + ".gnp";
        } else if (path.contains(".html")) {
            return basePath + File.separator + "Slide" + (index + 1) + ".png";
        }
        return basePath + File.separator + index + ".gnp";
    }

    public void create(String path, OnThumbCreatedListener onThumbCreatedListener) {
        create(path, onThumbCreatedListener, -1, false);
    }

    public void create(String path, OnThumbCreatedListener onThumbCreatedListener, long modifyTime) {
        create(path, onThumbCreatedListener, modifyTime, false);
    }

    public void create(String path, OnThumbCreatedListener onThumbCreatedListener, long modifyTime, boolean reset) {
        // reset forces regeneration even when check accepts the existing thumbnails. When they are
        // accepted, the listener is told success at once on the calling thread, with the created
        // string as its message.
        if (!check(path, modifyTime) || reset) {
            if (path.contains(".fdp") || path.contains(".pdf")) localThumb(path, onThumbCreatedListener);
            else netThumb(path, onThumbCreatedListener);
        } else if (onThumbCreatedListener != null)
            onThumbCreatedListener.onCreated(true, BaseApplication.context().getString(R.string.created));
    }

    public void create(String path, boolean reset) {
        create(path, null, -1, reset);
    }

    public void createOnlinePPTThumb(String htmlPath, String resId, int minCount) {
        // Nothing happens without an open document path. Passing 0 accepts any non-empty folder,
        // so regeneration starts only when fewer than minCount thumbnails are found.
        String path = Wkb.getPdfPath();
        if (path == null) return;
        List<String> thumbs = get(path, 0L);
        if (thumbs == null || thumbs.size() < minCount) {
            Log.d("######", "createOnlinePPTThumb");
            OnlineThumbUtils onlineThumbUtils = new OnlineThumbUtils();
            // Downloads and renders in the background, with no listener attached.
            onlineThumbUtils.create(htmlPath, resId);
        }
    }

    public List<String> get(String path) {
        return get(path, -1);
    }

    public List<String> get(String path, long modifyTime) {
        // Returns null when check fails or the folder is not a directory, so callers must handle
        // null as well as a list.
        if (!check(path, modifyTime)) return null;
        String basePath = getBasePath(path);
        File dirs = new File(basePath);
        if (dirs.isDirectory()) {
            List<String> thumbs = new ArrayList<>();
            File[] files = dirs.listFiles();
            if (files != null) {
                // For example, three files give basePath/0.gnp, 1.gnp and 2.gnp for a document
                // path, whatever the files are actually named.
                for (int i = 0, length = files.length; i < length; i++) {
                    thumbs.add(getThumbPath(path, basePath, i));
                }
            }
            return thumbs;
        }
        return null;
    }
}
