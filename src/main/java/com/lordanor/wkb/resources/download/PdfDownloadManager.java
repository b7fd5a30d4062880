/*
 * Downloads PDF files to resourcesDir + guid + ".fdp" and shows each download's state on its
 * DownloadItemHolder. startDownload registers every task in taskHolders before starting it,
 * because one shared callback uses that map to find the row for each event. On completion, a small
 * file that parses as a JSON error reply is deleted. A real file has its size and MD5 written into
 * the bean, which is then stored through PdfBeanDaoHelper.
 */
package com.lordanor.wkb.resources.download;

import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.db.dao.PdfBeanDaoHelper;
import com.lordanor.wkb.util.FileUtils3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PDF下载管理器
 */
public class PdfDownloadManager {
    /**
     * This one listener serves every task and expects taskHolders to hold an entry for it already;
     * startDownload puts the entry in before calling start().
     */
    private FileDownloader.DownloadCallback progressListener = new FileDownloader.DownloadCallback() {
        @Override
        public void completed(BaseDownloadTask task) {
            // A rejected file is deleted, so it is shown as an error instead of done.
            onDownloadCompleted(task);
            if (new File(task.getPath()).exists()) taskHolders.get(task).showDone();
            else taskHolders.get(task).showError(BaseApplication.context().getString(R.string.file_not_exist));
        }

        @Override
        public void error(BaseDownloadTask task, String message) {
            taskHolders.get(task).showError(message);
        }

        @Override
        public void pending(BaseDownloadTask task) {
            taskHolders.get(task).showProgress();
        }

        @Override
        public void progress(BaseDownloadTask task, float progress) {
            taskHolders.get(task).setProgress(progress);
        }
    };
    /**
     * Filled by startDownload and read by every callback to find the row that a task updates.
     */
    private Map<BaseDownloadTask, DownloadItemHolder> taskHolders = new HashMap<BaseDownloadTask, DownloadItemHolder>();
    private FileDownloader downloader;

    public PdfDownloadManager() {
        downloader = new FileDownloader();
        downloader.setCallback(progressListener);
    }

    /**
     * This runs before the completed callback chooses between done and error, because the validity
     * check may delete the file. Only a file that passes is recorded, with ppttype "1", the
     * library's total byte count and the file's MD5.
     */
    private void onDownloadCompleted(BaseDownloadTask task) {
        if (!isValidDownloadFile(task.getPath())) return;

        String md5 = FileUtils3.getFileMd5(new File(task.getPath()));
        DownloadItemHolder holder = taskHolders.get(task);
        PdfBean bean = holder.pdfBean;
        bean.setPpttype("1");
        bean.setFilesize(task.getLargeFileTotalBytes());
        bean.setMd5(md5);
        PdfBeanDaoHelper.getInstance().addData(bean);
    }

    // 无效下载文件检测
    private boolean isValidDownloadFile(String path) {
        FileInputStream fis = null;
        try {
            File file = new File(path);
            fis = new FileInputStream(file);
            // available() on the freshly opened stream serves as the file size. Below 200 bytes, a
            // reply such as {"code":9,"msg":"..."} shows its msg as a toast, and for any parsed
            // code the file is deleted and false is returned. A small file that is not JSON throws
            // JSONException, which falls through to the final return true, so that file is kept.
            int size = fis.available();
            // 文件过小时可能是服务器返回的错误信息
            if (size < 200) {
                byte[] buf = new byte[size];
                fis.read(buf);
                String data = new String(buf);
                JSONObject obj = new JSONObject(data);
                int code = obj.getInt("code");
                if (code == 9) BaseApplication.showToast(obj.getString("msg"), Toast.LENGTH_SHORT);
                file.delete();
                return false;
            } else return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            BaseApplication.showToast(BaseApplication.context().getString(R.string.file_not_exist), Toast.LENGTH_SHORT);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Both branches write to resourcesDir + guid + ".fdp", so the same guid always maps to the
     * same file. With a null URL nothing starts until UrlFetcher reports one, and a failed fetch
     * goes straight to holder.showError.
     */
    public void startDownload(final DownloadItemHolder holder, final String fetchedUrl) {
        // 未传入地址时先根据guid获取下载地址
        if (fetchedUrl == null) {
            UrlFetcher fetcher = new UrlFetcher();
            fetcher.setUrlCallback(new UrlFetcher.UrlCallback() {
                @Override
                public void onUrlReady(String url) {
                    String path = AppConfig.resourcesDir + holder.pdfBean.getGuid() + ".fdp";
                    BaseDownloadTask task = downloader.createTask(url, path);
                    taskHolders.put(task, holder);
                    task.start();
                }
            });
            fetcher.setFailureCallback(new UrlFetcher.FailureCallback() {
                @Override
                public void onFailure(String message) {
                    holder.showError(message);
                }
            });
            fetcher.fetchUrl(holder.pdfBean.getGuid());
        } else {
            String path = AppConfig.resourcesDir + holder.pdfBean.getGuid() + ".fdp";
            BaseDownloadTask task = downloader.createTask(fetchedUrl, path);
            taskHolders.put(task, holder);
            task.start();
        }
    }
}
