/*
 * Downloads server-made thumbnails for a resource id as a zip, unpacks them into the resource's
 * folder and renames them to the numbered scheme used for local thumbnails. create clears the
 * folder and starts the download. The completed callback then calls unzip, which checks the entry
 * paths, extracts, deletes the zip, renames the files and reports to the listener. basePath and
 * the listener are set in create and read later from those callbacks. isRunning keeps one instance
 * from starting a second download while one is in progress.
 */
package com.lordanor.wkb.utils;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.listener.OnThumbCreatedListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.math.ZipUtils;
import app.config.ServerConfig;

/**
 * 功能描述:
 * 缩略图获取_网络
 * 1. 远程下载缩略图
 * 2. 保存到本地
 * 3. 通知外部调用者有需要则使用新的缩略图
 */
public class ThumbNetUtils {

    private String basePath;
    private boolean isRunning = false;
    private OnThumbCreatedListener mOnThumbCreatedListener;

    public void create(String resId, OnThumbCreatedListener listener) {
        mOnThumbCreatedListener = listener;
        // basePath ends with a separator so file names can be appended directly, and the zip is
        // saved inside this same folder.
        basePath = getBasePath(resId) + File.separator;
        File baseFile = new File(getBasePath(resId));
        delete(baseFile);

        String url = ServerConfig.getCurrentBaseUrl() + "/service/download/previewpptthumbsnail?resid=" + resId;
        String savePath = getBasePath(resId) + File.separator + "thumb.zip";
        download(url, savePath);
    }

    private void download(String url, final String savePath) {
        if (!isRunning) {
            isRunning = true;
            LoginUserBean user = AppContext.getLoginUserBean();
            String cookies = AppContext.get("WKZJ_COOKIES", "");
            // getToken is called on the login bean, so a logged-in user is needed, while the
            // cookies fall back to an empty string. Passing false to setPath treats savePath as a
            // file rather than a directory.
            FileDownloader.getImpl().create(url)
                    .addHeader("Cookie", cookies)
                    .addHeader("x-access-token", user.getToken())
                    .setPath(savePath, false)
                    .setCallbackProgressTimes(50)
                    .setMinIntervalUpdateSpeed(400)
                    .setListener(new FileDownloadSampleListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.pending(task, soFarBytes, totalBytes);
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.progress(task, soFarBytes, totalBytes);
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            super.error(task, e);
                            // The flag is cleared so a later create on this instance can download
                            // again.
                            isRunning = false;
                            callback(false, "下载失败");
                        }

                        @Override
                        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.paused(task, soFarBytes, totalBytes);
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            super.completed(task);
                            isRunning = false;
                            // A finished download does not notify the listener by itself; success
                            // is reported only at the end of unzip.
                            unzip(savePath);
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                            super.warn(task);
                            callback(false, "下载失败.");
                        }
                    }).start();
        }
    }

    private void unzip(String filePath) {
        // Every entry must resolve inside basePath. If one does not, or the zip cannot be read,
        // the zip is deleted, nothing is extracted and failure is reported.
        if (!entriesStayInside(filePath, basePath)) {
            new File(filePath).delete();
            callback(false, "下载失败");
            return;
        }
        ZipUtils.extractZip(filePath, basePath);
        File zipFile = new File(filePath);
        zipFile.delete();
        File file = new File(basePath);
        // Entries are expected to be named p1.png, p2.png and so on, and since the zip is gone,
        // the folder's file count sets how many are renamed. Example: three files map p1.png to
        // 0.gnp, p2.png to 1.gnp and p3.png to 2.gnp.
        File[] children = file.listFiles();
        int length = children.length;
        for (int i = 0; i < length; i++) {
            File rename = new File(basePath + "p" + (i+1) + ".png");
            rename.renameTo(new File(basePath + i + ".gnp"));
        }
        callback(true, "");
    }

    private boolean entriesStayInside(String zipPath, String dirPath) {
        ZipInputStream zis = null;
        try {
            // Canonical paths resolve ".." segments before the comparison. Example: entry "../x"
            // under /res/a becomes /res/x, which lacks the /res/a/ prefix and is rejected. Adding
            // the separator to the prefix also keeps /res/ab from matching /res/a. An empty zip
            // passes.
            String baseDir = new File(dirPath).getCanonicalPath();
            zis = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String target = new File(dirPath, entry.getName()).getCanonicalPath();
                if (!target.equals(baseDir) && !target.startsWith(baseDir + File.separator)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (null != zis) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void delete(File baseFile) {
        if (baseFile.exists()) {
            if (baseFile.isDirectory()) {
                String[] children = baseFile.list();
                if (null != children) {
                    for (int i = 0; i < children.length; i++) {
                        File childFile = new File(baseFile, children[i]);
                        delete(childFile);
                    }
                }
            }
        }
        baseFile.delete();
    }

    private void callback(boolean result, String error) {
        if (null != mOnThumbCreatedListener) mOnThumbCreatedListener.onCreated(result, error);
    }

    private String getBasePath(String path) {
        // A path containing .fdp maps to resourcesDir plus the text from its last separator,
        // separator included, up to .fdp. Any other path is treated as a resource id and maps to
        // resourcesDir + id + separator.
        return path.contains(".fdp") ? AppConfig.resourcesDir + path.substring(path.lastIndexOf(File.separator), path.lastIndexOf(".fdp")) : AppConfig.resourcesDir + path + File.separator;
    }


}
