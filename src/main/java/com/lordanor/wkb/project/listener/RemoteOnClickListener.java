/*
 * Handles actions on remote project list items: downloading a project file, deleting it on the
 * server after a confirmation dialog, and importing a finished download as a local project. A
 * download click builds a FileDownloader task whose listener drives the item's progress views
 * through a ViewHolder kept as the task tag. On completion, checkFile copies or unpacks the file
 * into the workspace and saves a new ProjectBean record, and only then is success shown. A
 * confirmed delete sends the project guid to the server and, on a JSON reply, asks the Callback to
 * refresh. Upload, edit and plain clicks do nothing here.
 */
package com.lordanor.wkb.project.listener;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.ProjectBean;
import com.lordanor.wkb.db.dao.ProjectBeanDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.project.adapter.RemoteAdapter;

import app.dialog.CustomAlertDialog;
import app.config.RequestSender;
import app.editbar.BitmapLoader2;
import app.editbar.BitmapUtils;
import app.math.Md5Utils;
import app.math.StringUtils;
import app.math.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.UUID;

import org.json.JSONObject;
import org.kymjs.kjframe.utils.FileUtils;

public class RemoteOnClickListener implements RemoteAdapter.OnClickListener {

    /**
     * Held weakly so this listener does not keep the Activity alive; get() returns null once the
     * Activity has been collected.
     */
    private WeakReference<Activity> mActivity;
    private Callback callback;

    /**
     * Passed to Callback after a successful remote delete so the caller reloads its list.
     */
    public static final int OPTION_REFRESH = 1;
    public static final int OPTION_FINISH = 2;

    public interface Callback {
        /**
         * 1 刷新
         */
        void callback(int option);
    }

    public RemoteOnClickListener(Activity activity, Callback callback) {
        this.mActivity = new WeakReference<>(activity);
        this.callback = callback;
    }

    @Override
    public void onDownloadClick(final ProjectBean projectBean, View view) {
        // createDownloadTask returns null only when the computed save path would fall outside the
        // download directory; then the failure toast is shown and nothing starts.
        BaseDownloadTask task = createDownloadTask(projectBean, view);
        if (task == null) {
            BaseApplication.showToastShort(BaseApplication.context().getString(R.string.download_fail));
            return;
        }
        task.start();
    }

    @Override
    public void onUploadClick(ProjectBean projectBean) {

    }

    @Override
    public void onEditClick(ProjectBean projectBean) {

    }

    @Override
    public void onDeleteClick(final ProjectBean projectBean) {
        if (projectBean == null)
            return;
        // Confirmation comes first; nothing is sent to the server until the delete button is
        // pressed.
        CustomAlertDialog dialog = new CustomAlertDialog(mActivity.get());
        dialog.setTitle(BaseApplication.resources().getString(R.string.project_delete_tips));
        dialog.addCancel();
        dialog.addBtn(1, BaseApplication.context().getString(R.string.delete),
                new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        String guid = projectBean.getGuid();
                        // Any exception while sending is swallowed here, so the dialog is still
                        // dismissed below.
                        try {
                            deleteRemoteProject(guid, callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    private void deleteRemoteProject(String guid, final Callback callback) {
        LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
        // When not logged in, no request is sent and no callback fires, so the list is not
        // refreshed.
        if (!loginUserBean.isLogin()) {
            return;
        }
        // The server call takes an array of guids; a single delete sends an array of one.
        String[] guids = new String[1];
        guids[0] = guid;
        RequestSender.deleteProjects(mActivity.get(), loginUserBean.getToken(), guids,
                new ResponseHandler(true)
                        .setResultListener(new ResponseHandler.ResultListener() {
                            @Override
                            public void onResult(String data) {

                            }

                            @Override
                            public void onError() {

                            }

                            // Only a JSON response triggers the refresh; a plain string response
                            // or an error leaves the list as it is.
                            @Override
                            public void onResult(JSONObject data) {
                                if (callback != null) {
                                    callback.callback(OPTION_REFRESH);
                                }
                            }
                        }));

    }

    /**
     * Builds the task but does not start it. The file is saved under downloadDir as the project
     * guid plus .pdf for PDF projects or .zip otherwise; for example, guid abc gives downloadDir +
     * abc.zip.
     */
    private BaseDownloadTask createDownloadTask(final ProjectBean projectBean, View view) {
        LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
        String savePath;
        if (projectBean.isPdf()) {
            savePath = AppConfig.downloadDir + projectBean.getGuid() + ".pdf";
        } else {
            savePath = AppConfig.downloadDir + projectBean.getGuid() + ".zip";
        }
        // A guid containing path segments such as ../ could resolve outside downloadDir, so such
        // paths are rejected before any download is created.
        if (!isInsideDirectory(String.valueOf(AppConfig.downloadDir), savePath)) {
            return null;
        }
        BaseDownloadTask task = FileDownloader.getImpl().create(projectBean.getDownloadUrl());

        // The request carries the stored cookie string, with an empty default, and the login token
        // as headers.
        task.addHeader("Cookie", BaseApplication.get("WKZJ_COOKIES", ""));
        task.addHeader("x-access-token", loginUserBean.getToken());

        // false tells FileDownloader that the path is the target file itself rather than a
        // directory.
        task.setPath(savePath, false);
        // Caps the number of progress callbacks for this download at 300 and updates the speed no
        // more often than every 400 ms.
        task.setCallbackProgressTimes(300);
        task.setMinIntervalUpdateSpeed(400);

        // The ViewHolder rides on the task as its tag; each listener method casts the tag back to
        // update this item's views.
        task.setTag(new ViewHolder(view));
        task.setListener(new FileDownloadSampleListener() {

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.pending(task, soFarBytes, totalBytes);
                ((ViewHolder) task.getTag()).updatePending(task);
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes,
                                     int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                ((ViewHolder) task.getTag()).updateConnected(etag, task.getTargetFilePath());
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes,
                                    int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                ((ViewHolder) task.getTag()).updateProgress(soFarBytes, totalBytes);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                ((ViewHolder) task.getTag()).updateError(e, task.getId());
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
                ((ViewHolder) task.getTag()).updatePaused(task.getId());
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                // A finished transfer only counts as done once checkFile has imported it; an
                // import failure shows the same toast as a download warning.
                if (checkFile(projectBean, savePath)) {
                    ((ViewHolder) task.getTag()).updateCompleted(task);
                } else {
                    ((ViewHolder) task.getTag()).updateWarn();
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                super.warn(task);
                ((ViewHolder) task.getTag()).updateWarn();
            }
        });
        return task;
    }

    /**
     * Compares canonical paths so that . and .. segments and symlinks are resolved first. For
     * example, base /data/dl becomes /data/dl/, and /data/dl/../x.zip resolves to /data/x.zip,
     * which fails the prefix test.
     */
    private static boolean isInsideDirectory(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            // The trailing separator stops a sibling such as /data/dl2/x.zip from matching the
            // prefix /data/dl.
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If either path cannot be resolved, the path is treated as outside.
            return false;
        }
    }

    /**
     * 复制或解压下载的文件并保存项目记录，失败返回 false
     */
    private boolean checkFile(ProjectBean projectBean, String savePath) {
        // The local copy gets a fresh random guid rather than the remote one, so each import
        // creates a separate record.
        String guid = UUID.randomUUID().toString();
        final ProjectBean currentProject = new ProjectBean();
        String filePath;
        // A PDF is stored as type "02" under outputpdf. A zip is stored as type "01" and unpacked
        // under workspaceDir.
        if (projectBean.isPdf()) {
            currentProject.setType("02");
            // The stored filepath is the current time, an underscore and the new guid; for PDFs
            // this is also the file's name inside outputpdf, with no extension.
            filePath = StringUtils.getCurrentTime() + "_" + guid;
            String pdfDirPath = AppConfig.workspaceDir + File.separator + "outputpdf" + File.separator;
            File pdfDir = new File(pdfDirPath);
            if (!pdfDir.exists()) {
                pdfDir.mkdirs();
            }
            FileUtils.copyFile(new File(savePath), new File(pdfDirPath + File.separator + filePath));
            final String coverPath = AppConfig.workspaceDir + File.separator + "outputpdf" + File.separator + "cover" + File.separator;
            File coverDir = new File(coverPath);
            coverDir.mkdirs();
            final String pdfName = filePath;
            // The cover is fetched from the remote thumbnail asynchronously, so checkFile returns
            // before the cover is saved; a null bitmap leaves no cover.
            new BitmapLoader2(new BitmapLoader2.Callback() {
                @Override
                public void onComplete(Bitmap bitmap) {
                    if (bitmap == null) {
                        return;
                    }
                    try {
                        String pdfFilePath = pdfName.substring(0, pdfName.length() - 4);
                        // Cover files are named by the MD5 of the derived name with a .gnp
                        // extension, and an existing cover is never overwritten.
                        String coverFilePath = coverPath + Md5Utils.md5(pdfFilePath) + ".gnp";
                        File file = new File(coverFilePath);
                        if (!file.exists()) {
                            BitmapUtils.saveBitmap(mActivity.get(), coverFilePath, bitmap, 100);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).load(projectBean.getThumbnail());
        } else {
            currentProject.setType("01");
            try {
                filePath = StringUtils.getCurrentTime() + "_" + guid;
                // Zip projects unpack into their own folder, named by filePath, directly under
                // workspaceDir.
                String unzipFolder = AppConfig.workspaceDir + filePath
                        + File.separator;
                File folder = new File(unzipFolder);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                ZipUtils.extractZip(savePath, unzipFolder);
            } catch (Exception e) {
                // Any exception during extraction returns false before a record is written, which
                // makes the listener show the failure toast.
                return false;
            }
        }
        // The record is written only after the file is in place. It reuses the remote title and
        // thumbnail and records the current orientation as 1 for portrait or 0 otherwise.
        currentProject.setGuid(guid);
        currentProject.setVersion("5");
        currentProject.setTitle(projectBean.getTitle());
        currentProject.setFilepath(filePath);
        currentProject.setThumbnail(projectBean.getThumbnail());
        currentProject.setCreate_date(StringUtils.getCurrentTime());
        currentProject.setRemamrk3("1");
        currentProject.setPortrait(DeviceUtils.isPortrait() ? "1" : "0");
        ProjectBeanDaoHelper.getInstance().addData(currentProject);
        return true;
    }

    @Override
    public void onClick(ProjectBean projectBean) {
    }

    /**
     * Caches the three download views of one list item once; its methods are called from the
     * download listener callbacks.
     */
    private class ViewHolder {
        private View view;
        private ImageView download;
        private View mask;
        private ProgressBar progressBar;

        public ViewHolder(View view) {
            this.view = view;
            download = (ImageView) view.findViewById(R.id.project_download);
            mask = view.findViewById(R.id.project_download_mask);
            progressBar = (ProgressBar) view.findViewById(R.id.project_download_progress);
        }

        public void updateConnected(String etag, String targetPath) {

        }

        public void updatePending(BaseDownloadTask task) {
            mask.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }

        public void updateProgress(int soFarBytes, int totalBytes) {
            // Computes percent done from byte counts in float to avoid integer division; 512 of
            // 2048 bytes gives 0.25 * 100 = 25.
            progressBar.setProgress((int) (((float) soFarBytes / (float) totalBytes) * 100));
        }

        public void updateError(Throwable e, int id) {
        }

        public void updatePaused(int id) {
        }

        public void updateWarn() {
            BaseApplication.showToastShort(BaseApplication.context().getString(R.string.download_fail));
        }

        public void updateCompleted(BaseDownloadTask task) {
            // The download icon is hidden as well as the mask, so a downloaded item no longer
            // shows its download button.
            mask.setVisibility(View.GONE);
            download.setVisibility(View.GONE);
            BaseApplication.showToastShort(BaseApplication.context().getString(R.string.downloaded));
        }
    }
}
