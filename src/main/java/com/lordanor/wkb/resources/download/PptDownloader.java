/*
 * Starts PPT downloads for rows that are PdfHolders, entered through attach. attach chooses
 * between a plain file (ppttype "1") and a zip package (ppttype "2"). For .pptx files the choice
 * is offered in a dialog, and the zip there first needs a URL from requestPptZipUrl.
 * buildDownloadTask creates a task from the library's FileDownloader and stores the holder as its
 * tag, and its listener forwards each event to that holder. On completion a zip is unpacked by
 * extractPptArchive and a plain file is checked by handleDownloadedFile. Only after that is the
 * row shown as done and a record saved, unless the database already holds a record with the same
 * MD5.
 */
package com.lordanor.wkb.resources.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.db.dao.PdfBeanDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.resources.PPTList;
import com.lordanor.wkb.resources.adapter.DownloadHolder;
import com.lordanor.wkb.resources.adapter.PdfHolder;
import com.lordanor.wkb.resources.callback.AdapterAttachable;
import com.lordanor.wkb.thumbnail.utils.ThumbUtils;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.util.FileUtils3;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.util.VipDialogs;

import app.config.RequestSender;
import app.dialog.CustomAlertDialog;
import app.math.Md5Utils;
import app.math.StringUtils;
import app.math.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PPT下载器
 */
public class PptDownloader implements AdapterAttachable {
    private Context context;
    /**
     * Set from start() in the no-animation dialog button and in requestPptZipUrl; not read in this
     * class.
     */
    private int downloadTaskId;

    public PptDownloader(Context context) {
        this.context = context;
    }

    private String getString(int res) {
        return BaseApplication.resources().getString(res);
    }

    /**
     * Stores the bean only if no stored record has the same MD5 as the file at task.getPath(). On a
     * content duplicate nothing is saved, and the bean gets no size or md5.
     */
    private void savePdfRecord(BaseDownloadTask task, PdfBean bean) {
        savePdfRecord(task, bean, FileUtils3.getFileMd5(new File(task.getPath())));
    }

    /**
     * findByMd5 scans every stored record, so each save costs one pass over the table.
     */
    private void savePdfRecord(BaseDownloadTask task, PdfBean bean, String md5) {
        PdfBean md5Data = findByMd5(md5);
        if (md5Data == null) {
            bean.setFilesize(task.getLargeFileTotalBytes());
            bean.setMd5(md5);
            PdfBeanDaoHelper.getInstance().addData(bean);
        }
    }

    // 解压PPT文件
    private boolean extractPptArchive(PdfBean bean, String path) {
        try {
            // For guid "abc", the downloaded file is renamed to resourcesDir + "abc_ppt.zip",
            // unpacked into resourcesDir + "abc_ppt/", and the zip is then deleted.
            String fileZipPath = AppConfig.resourcesDir + bean.getGuid() + "_ppt.zip";
            File realPpt = new File(path);
            realPpt.renameTo(new File(fileZipPath));

            // zip 解压
            String fileUnzipPath = fileZipPath.substring(0, fileZipPath.lastIndexOf(".")) + File.separator;
            File dirUnzip = new File(fileUnzipPath);
            if (!dirUnzip.exists()) dirUnzip.mkdirs();
            ZipUtils.extractZip(fileZipPath, fileUnzipPath);
            new File(fileZipPath).delete();

            // 将html文件重命名为index.html
            File dirFile = new File(fileUnzipPath);
            // Each .html file at the top of the unpacked folder is renamed to index.html in that
            // same folder.
            for (File ff : dirFile.listFiles()) {
                if (ff.getName().endsWith(".html")) {
                    String newFilePath = fileUnzipPath + "index.html";
                    ff.renameTo(new File(newFilePath));
                }
            }

            // 重命名mp4为4pm
            String dataPath = fileUnzipPath + "data" + File.separator;
            File dataDir = new File(dataPath);
            File[] dataFiles = dataDir.listFiles();
            // listFiles returns null when the data folder is missing; the exception that follows
            // is caught below and makes the method return false.
            for (int i = 0; i < dataFiles.length; i++) {
                String name = dataFiles[i].getName();
                if (name.endsWith(".mp4")) {
                    // 将MP4文件重命名为4pm
                    String renamePath = dataPath + name.replace(".mp4", ".4pm");
                    dataFiles[i].renameTo(new File(renamePath));
                }
            }

            // 获取页数和尺寸
            String thumbnailPath = fileUnzipPath + "Thumbnails" + File.separator;
            File thumbnailDir = new File(thumbnailPath);
            File[] thumbnails = thumbnailDir.listFiles();
            // The page count is the number of entries in Thumbnails, and the bean's width and
            // height come from the first listed file. An empty folder makes thumbnails[0] throw,
            // which also ends in false.
            int totalpage = thumbnails.length;
            bean.setTotalpage((long) totalpage);

            Bitmap bitmap = BitmapUtils2.decodeBitmap(thumbnails[0].getAbsolutePath());
            bean.setWidth((long) bitmap.getWidth());
            bean.setHeight((long) bitmap.getHeight());
            bitmap.recycle();

            // 提取缩略图
            String tnName = fileUnzipPath.substring(0, fileUnzipPath.lastIndexOf("_ppt")) + File.separator;
            // tnName strips "_ppt", so resourcesDir + "abc_ppt/" becomes resourcesDir + "abc/".
            // Slides are copied only when that folder does not exist yet, as SlideN.png to
            // (N-1).gnp; for example, Slide1.png becomes 0.gnp.
            File tnFile = new File(tnName);
            if (!tnFile.exists()) {
                tnFile.mkdir();
                for (int z = 0; z < totalpage; z++) {
                    String oldTn = thumbnailPath + "Slide" + (z + 1) + ".png";
                    String newTn = tnName + z + ".gnp";
                    FileUtils3.copyFile(oldTn, newTn);
                }
            }

            return true;
        } catch (Exception e) {
            // Any failure from renaming through copying is reported only as false, and the
            // completed listener then resets the row.
            return false;
        }
    }

    /**
     * 检测下载的文件是否包含错误信息，正常文件则创建缩略图
     */
    private boolean handleDownloadedFile(String path) {
        //验证文件是否下载下来
        FileInputStream fis = null;
        try {
            File file = new File(path);
            fis = new FileInputStream(file);
            // Below 512 bytes the body is parsed as a JSON reply; a code of 9 shows its msg, and
            // for any parsed code the file is deleted and false is returned. Larger files get
            // thumbnails from ThumbUtils. A small body that is not JSON falls through to the final
            // return true.
            int size = fis.available();
            // 文件过小时可能是服务器返回的错误信息
            if (size < 512) {
                byte[] buf = new byte[size];
                fis.read(buf);
                String data = new String(buf);
                JSONObject obj = new JSONObject(data);
                int code = obj.getInt("code");
                if (code == 9) BaseApplication.showToast(obj.getString("msg"), Toast.LENGTH_SHORT);
                file.delete();
                return false;
            } else {
                // 生成缩略图
                new ThumbUtils().create(path, true);
                return true;
            }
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
     * 构造下载文件参数
     */
    private BaseDownloadTask buildDownloadTask(final DownloadHolder holder) {
        LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
        // The holder must be a PdfHolder; the same cast is made again on the task tag in every
        // callback.
        final PdfBean bean = ((PdfHolder) holder).getPdfBean();
        // A plain download fetches srcurl into resourcesDir + guid + ".fdp". Type "2" switches
        // both URL and path, so the zip lands in downloadDir as guid + ".zip".
        String path = AppConfig.resourcesDir + bean.getGuid() + ".fdp";
        // 提取解析网址
        String srcurl = bean.getSrcurl();

        // 带动画的PPT下载zip包
        if ("2".equals(bean.getPpttype())) {
            srcurl = bean.getZipUrl();
            path = AppConfig.downloadDir + bean.getGuid() + ".zip";
        }

        final BaseDownloadTask task = com.liulishuo.filedownloader.FileDownloader.getImpl().create(srcurl);
        // With false, path names the target file and not a directory. At most 300 progress
        // callbacks are sent per download, and speed is recomputed no more often than every 400
        // ms.
        task.setPath(path, false);
        task.setCallbackProgressTimes(300);
        task.setMinIntervalUpdateSpeed(400);
        task.setTag(holder); // 标识holder
        // A final copy of the path chosen above, so the listener can read it.
        final String finalizePath = path;
        task.setListener(new FileDownloadSampleListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                if ("2".equals(bean.getPpttype())) {
                    // The MD5 is taken before extraction, because extractPptArchive renames the
                    // zip away and deletes it; savePdfRecord then gets the hash instead of reading
                    // the file.
                    String md5 = FileUtils3.getFileMd5(new File(finalizePath));
                    if (extractPptArchive(bean, finalizePath)) {
                        ((PdfHolder) task.getTag()).showSuccess(task);
                        savePdfRecord(task, bean, md5);
                        bean.setHasDownload(true);
                    } else ((PdfHolder) task.getTag()).resetState();
                } else {
                    if (handleDownloadedFile(finalizePath)) {
                        ((PdfHolder) task.getTag()).showSuccess(task);
                        savePdfRecord(task, bean);
                        bean.setHasDownload(true);
                    } else ((PdfHolder) task.getTag()).resetState();
                }
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                // The server etag and the final file path reach the holder before any progress
                // does.
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                ((PdfHolder) task.getTag()).onFileSaved(etag, task.getTargetFilePath());
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                ((PdfHolder) task.getTag()).updateProgress(0, soFarBytes, totalBytes);
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.pending(task, soFarBytes, totalBytes);
                ((PdfHolder) task.getTag()).showProgress(task);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // A pause reaches the row through onProgress, with only the task id.
                super.paused(task, soFarBytes, totalBytes);
                ((PdfHolder) task.getTag()).onProgress(task.getId());
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                ((PdfHolder) task.getTag()).onError(e, task.getId());
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                // The library calls warn when an equal task is already pending or running, and the
                // row is reset instead of showing a second download.
                super.warn(task);
                ((PdfHolder) task.getTag()).resetState();
            }
        });

        // 在线文件塞入令牌
        if ("1".equals(bean.getPpttype())) {
            // Only plain downloads carry the saved cookie string and the login token.
            task.addHeader("Cookie", BaseApplication.get("WKZJ_COOKIES", ""));
            task.addHeader("x-access-token", loginUserBean.getToken());
        }
        return task;
    }

    private PdfBean findByMd5(String md5) {
        // Records without an MD5 are skipped, and the first match is returned.
        List<PdfBean> list = PdfBeanDaoHelper.getInstance().getAllData();
        for (PdfBean bean : list) {
            if (StringUtils.isEmpty(bean.getMd5())) continue;
            if (bean.getMd5().equals(md5)) return bean;
        }
        return null;
    }

    // 直接开始下载
    private void startDownload(final DownloadHolder holder) {
        buildDownloadTask(holder).start();
    }

    private boolean isPptxSuffix(String suffix) {
        // The comparison is case-sensitive, so "PPTX" does not count.
        return !StringUtils.isEmpty(suffix) && "pptx".equals(suffix);
    }

    private void showError(String message) {
        BaseApplication.showToast(message, 4000);
    }

    /**
     * 查询PPT的zip地址，获取到后开始下载
     */
    private void requestPptZipUrl(final DownloadHolder holder) {
        final PdfBean bean = ((PdfHolder) holder).getPdfBean();
        String guid = bean.getGuid();
        LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
        RequestSender.getPptZipInfo(loginUserBean.getToken(), guid, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (bytes == null) {
                    // Each failure point adds its own digit to parse_ppt_error: "1" for no body,
                    // "5" for bad JSON, "6" for a failed request. This lets the shown texts be
                    // told apart.
                    showError(context.getString(R.string.parse_ppt_error) + "1");
                    return;
                }
                String result = new String(bytes);
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    String msg = obj.getString("msg");
                    // Code 9 and any code other than 1 both show the server msg; only code 1 goes
                    // on to read data.status.
                    if (code == 9) {
                        showError(msg);
                        return;
                    }
                    if (code != 1) {
                        showError(msg);
                        return;
                    }
                    JSONObject dat = obj.getJSONObject("data");
                    String status = dat.getString("status");
                    // Only status "10" starts a download; "05" and every other value show msg.
                    if ("05".equals(status)) {
                        showError(msg);
                        return;
                    }
                    // 已有zip地址，开始下载
                    if ("10".equals(status)) {
                        String zipUrl = dat.getString("zipurl");
                        // The URL must be on the bean before the task is built, because
                        // buildDownloadTask reads getZipUrl() for type "2".
                        bean.setZipUrl(zipUrl);
                        downloadTaskId = buildDownloadTask(holder).start();
                    } else showError(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showError(context.getString(R.string.parse_ppt_error) + "5");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                showError(context.getString(R.string.parse_ppt_error) + "6");
            }
        });
    }

    @Override
    public void attach(final DownloadHolder holder) {
        final PdfBean bean = ((PdfHolder) holder).getPdfBean();
        final String guid = bean.getGuid();

        // 查看是不是指南资源
        String guidanceGuid = Md5Utils.md5("https://static1.example/web/sitestatic/app/guidance2.zip");
        // The guidance resource is recognised by its guid, which is the MD5 of a fixed URL.
        if (!TextUtils.isEmpty(guid) && guid.equals(guidanceGuid)) {
            // A stored type "2" record with this guid means the package is already present, so
            // only a toast is shown. Otherwise the download starts directly, without a zip URL
            // request.
            PdfBean pdfBean = PdfBeanDaoHelper.getInstance().getDataByGuidAndType(guid, "2");
            if (pdfBean == null) {
                bean.setPpttype("2");
                startDownload(holder);
            } else BaseApplication.showToast(context.getString(R.string.download_completed));
        } else if (isPptxSuffix(bean.getSuffix())) {
            // For .pptx files the user chooses between the zip package with animation, which
            // requires VIP, and the plain file.
            CustomAlertDialog dialog = new CustomAlertDialog(context);
            dialog.addBtn(4, getString(R.string.download_ppt_with_anim), new CustomAlertDialog.ButtonClickListener() {
                @Override
                public void onClick(CustomAlertDialog dialog) {
                    // VIP下载 非VIP引导下载
                    if (LoginManager.getVipLevel() > 0) {
                        PdfBean pdfBean = PdfBeanDaoHelper.getInstance().getDataByGuidAndType(guid, "2");
                        if (pdfBean == null) {
                            // The type is set before the request so that the completed listener
                            // later takes the zip branch.
                            bean.setPpttype("2");
                            requestPptZipUrl(holder);
                        } else BaseApplication.showToast(context.getString(R.string.download_completed));
                    } else {
                        // This cast requires context to be a PPTList, and the choice dialog closes
                        // either way.
                        VipDialogs.showVipDialog((PPTList) context);
                    }
                    dialog.close();
                }
            });
            dialog.addBtn(2, getString(R.string.download_ppt_no_anim), new CustomAlertDialog.ButtonClickListener() {
                @Override
                public void onClick(CustomAlertDialog dialog) {
                    bean.setPpttype("1");
                    downloadTaskId = buildDownloadTask(holder).start();
                    dialog.close();
                }
            });
            dialog.addCancel();
            dialog.show();
        } else {
            // Every other suffix downloads the plain file directly, and here the task id is not
            // kept.
            bean.setPpttype("1");
            buildDownloadTask(holder).start();
        }
    }
}
