/*
 * Downloads a document for an online HTML presentation and renders its pages into PNG thumbnails
 * beside the HTML. create derives both paths from the index.html location and starts the download.
 * On completion, ThumbCreator renders the pages through PdfUtils on a new thread. Results and
 * download errors are passed to callback.
 */
package com.lordanor.wkb.thumbnail.utils;

import com.liulishuo.filedownloader.BaseDownloadTask;

import com.lordanor.wkb.resources.download.FileDownloader;

import java.io.File;
import java.io.IOException;

public class OnlineThumbUtils {
    /**
     * Set by create before the download starts, and read later by ThumbCreator on another thread.
     */
    private String pdfSavePath, thumbsSavePath;


    private void callback(boolean isSuccess, String error) {

    }

    public class ThumbCreator implements Runnable {

        @Override
        public void run() {
            PdfUtils pdfUtils = new PdfUtils();
            try {
                // Produces Slide1.png, Slide2.png and so on, the names ThumbUtils expects for HTML
                // paths.
                pdfUtils.createThumb(pdfSavePath, thumbsSavePath, "Slide", "png", 1);
                callback(true, "");
            } catch (IOException e) {
                callback(false, e.getMessage());
            }
        }
    }

    private FileDownloader.DownloadCallback statusListener = new FileDownloader.DownloadCallback() {
        @Override
        public void pending(BaseDownloadTask task) {
        }

        @Override
        public void progress(BaseDownloadTask task, float progress) {
        }

        @Override
        public void completed(BaseDownloadTask task) {
            // Rendering runs on its own thread instead of inside the download callback.
            new Thread(new ThumbCreator()).start();
        }

        @Override
        public void error(BaseDownloadTask task, String error) {
            callback(false, error);
        }
    };

    public void create(String htmlPath, String resourceId) {
        String basePath = htmlPath.replace("file:////", "").replace("index.html", "");
        pdfSavePath = basePath + "thumbs.fdp";
        thumbsSavePath = basePath + "data" + File.separator + "Thumbnails" + File.separator;
        FileDownloader downloader = new FileDownloader();
        downloader.setCallback(statusListener);
        downloader.createTask(resourceId, pdfSavePath).start();
    }
}
