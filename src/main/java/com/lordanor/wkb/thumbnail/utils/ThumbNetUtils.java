/*
 * Fetches thumbnails for a resource id from the server as a zip and extracts them into a folder
 * under AppConfig.resourcesDir, renaming the images to N.gnp. create clears the folder, builds the
 * download URL and starts the download. On completion, unzip extracts, renames and reports
 * success. A download error is reported as failure. basePath is kept in a field between create and
 * unzip.
 */
package com.lordanor.wkb.thumbnail.utils;

import com.liulishuo.filedownloader.BaseDownloadTask;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.resources.download.FileDownloader;
import com.lordanor.wkb.thumbnail.listener.OnThumbCreatedListener;

import app.math.ZipUtils;
import app.config.ServerConfig;

import java.io.File;

/**
 * 联网缩略图获取工具
 */
public class ThumbNetUtils {
  private OnThumbCreatedListener mOnThumbCreatedListener;
  private String basePath;

  private void callback(boolean isSuccess, String error) {
    if (mOnThumbCreatedListener != null) mOnThumbCreatedListener.onCreated(isSuccess, error);
  }

  private void delete(File f) {
    if (f.exists() && f.isDirectory()) {
      String[] children = f.list();
      if (null != children) {
        for (int i = 0; i < children.length; i++) {
          File child = new File(f, children[i]);
          delete(child);
        }
      }
    }
    f.delete();
  }

  private String getBasePath(String path) {
    if (path.contains(".fdp")) {
      // For example, "/x/a.fdp" gives resourcesDir + "/a", keeping the leading separator.
      return AppConfig.resourcesDir + path.substring(path.lastIndexOf(File.separator), path.lastIndexOf(".fdp"));
    }
    return AppConfig.resourcesDir + path + File.separator;
  }

  private void unzip(final String savePath) {
    ZipUtils.extractZip(savePath, basePath);
    File zip = new File(savePath);
    zip.delete();
    // Uses the count of extracted files and renames pN.png to (N-1).gnp for N from 1 up to that
    // count. For example, p1.png becomes 0.gnp.
    int length = new File(basePath).listFiles().length;
    for (int index = 0; index < length; index++) {
      new File(basePath + "p" + (index + 1) + ".png").renameTo(new File(basePath + index + ".gnp"));
    }
    callback(true, "");
  }

  public void create(String path, OnThumbCreatedListener onThumbCreatedListener) {
    mOnThumbCreatedListener = onThumbCreatedListener;
    basePath = getBasePath(path) + File.separator;
    // Earlier thumbnails for this resource are removed before downloading.
    delete(new File(getBasePath(path)));
    final String url = ServerConfig.getCurrentBaseUrl() + "/service/download/previewpptthumbsnail?resid=" + path;
    // The zip is saved inside the target folder and deleted once extracted.
    final String savePath = getBasePath(path) + File.separator + "thumb.zip";
    FileDownloader downloader = new FileDownloader();
    downloader.setCallback(new FileDownloader.DownloadCallback() {
      @Override
      public void pending(BaseDownloadTask task) {

      }

      @Override
      public void progress(BaseDownloadTask task, float progress) {

      }

      @Override
      public void completed(BaseDownloadTask task) {
        unzip(savePath);
      }

      @Override
      public void error(BaseDownloadTask task, String error) {
        callback(false, error);
      }
    });
    downloader.createTask(url, savePath).start();
  }
}
