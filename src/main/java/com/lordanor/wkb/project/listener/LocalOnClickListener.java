/*
 * Handles the actions on a local project card: opening, deleting, renaming, sharing and uploading.
 * Opening hands the project to Wkb, as a PDF import for type 02 or as a project import otherwise,
 * and then reports OPTION_FINISH; deleting and renaming change files and the database through
 * ProjectBeanDaoHelper and report OPTION_REFRESH. The owner of the Callback decides what these
 * options do; in LocalProject the first closes the activity and the second reloads the list.
 * Upload first checks login, and outside international builds VIP status, before opening the
 * upload screen.
 */
package com.lordanor.wkb.project.listener;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.ad.ui.DredgeVipActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.ProjectBean;
import com.lordanor.wkb.db.dao.ProjectBeanDaoHelper;
import com.lordanor.wkb.library.remote.LoginStateChecker;
import com.lordanor.wkb.project.Upload;
import com.lordanor.wkb.project.adapter.LocalAdapter;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.FileUtils2;
import com.lordanor.wkb.util.ObjectCopier;

import app.StoragePaths;
import app.editbar.DateUtils;
import app.dialog.CustomAlertDialog;
import app.math.Md5Utils;
import app.math.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import wkb.core2.export.Wkb;

public class LocalOnClickListener implements LocalAdapter.OnClickListener {
    /**
     * Values passed to Callback.callback.
     */
    public static final int OPTION_REFRESH = 1;
    public static final int OPTION_FINISH = 2;

    /**
     * Held weakly so the listener does not keep the activity alive; every use calls get() on it.
     */
    private WeakReference<Activity> mActivity;
    private Callback callback;
    /**
     * Passed to Wkb.importPdf when a PDF project is opened.
     */
    private int ratioMode;

    public LocalOnClickListener(Activity activity, Callback callback, int ratioMode) {
        this.mActivity = new WeakReference<>(activity);
        this.callback = callback;
        this.ratioMode = ratioMode;
    }

    private void customShare(ProjectBean bean) {
        // Offers the PDF under workspaceDir/outputpdf to each app that accepts application/pdf,
        // except packages whose names contain either skipped word, in one chooser: the first
        // target becomes the chooser's main intent and the rest are added as initial intents.
        // Nothing starts if no app remains.
        String path = StoragePaths.workspaceDir + "outputpdf" + File.separator + bean.getFilepath();
        Uri uri = Uri.fromFile(new File(path));

        Intent targeted = new Intent(Intent.ACTION_SEND);
        targeted.setType("application/pdf");

        List<ResolveInfo> resInfo = mActivity.get().getPackageManager().queryIntentActivities(targeted, 0);
        if (!resInfo.isEmpty()) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            for (ResolveInfo info : resInfo) {
                ActivityInfo activityInfo = info.activityInfo;

                // 跳过下面的分享渠道
                if (activityInfo.packageName.contains("smarthome") ||
                        activityInfo.packageName.contains("xiaomi")
                        ) {
                    continue;
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setPackage(activityInfo.packageName);

                targetedShareIntents.add(shareIntent);
            }

            if (targetedShareIntents.size() > 0) {
                // remove(0) takes the first target out of the list so it is not offered twice.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
                        BaseApplication.resources().getString(R.string.library_share_title));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray(new Parcelable[]{}));

                mActivity.get().startActivity(chooserIntent);
            }
        }
    }

    /**
     * 处理pdf导入报错的情况
     */
    private void handlePdfIsZipError(String projectId, String path) throws FileNotFoundException {
        //这种情况一般是zip文件！解压到制定目录
        String zipPath = AppConfig.workspaceDir + File.separator + "outputpdf" + File.separator + projectId + File.separator;
        // Used when importing the file as a PDF fails: the file is extracted as a zip into
        // outputpdf/<projectId>/, creating the folder if needed, and each extracted file ending in
        // .pdf is imported in the current orientation. Other extracted files are left in place.
        File zipPathFile = new File(zipPath);
        if (!zipPathFile.exists()) {
            zipPathFile.mkdirs();
        }
        ZipUtils.extractZip(path, zipPath);
        File[] files = new File(zipPath).listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.getName().endsWith(".pdf")) {
                boolean portrait = DeviceUtils.isPortrait();
                Wkb.importPdf(file, portrait);
            }
        }
    }

    private void openUploadPage(long projectId) {
        Intent intent = new Intent(mActivity.get(), Upload.class);
        intent.putExtra("projectId", projectId);
        // Started for a result, so the activity receives the outcome under request code 1050.
        mActivity.get().startActivityForResult(intent, 1050);
    }

    private void share(ProjectBean bean) {
        // Sends the project file through the system chooser with a wildcard type, so any receiving
        // app is offered.
        String path = StoragePaths.workspaceDir + "outputpdf" + File.separator + bean.getFilepath();
        Uri uri = Uri.fromFile(new File(path));

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("*/*");//此处可发送多种文件
        mActivity.get().startActivity(Intent.createChooser(shareIntent,
                BaseApplication.resources().getString(R.string.library_share_title)));
    }

    private void toUploadPage(final long projectId) {
        // Not logged in: the login screen opens with the project id as an extra. Logged in:
        // international builds go straight to upload; others ask LoginStateChecker asynchronously
        // and upload only for VIP users, offering the VIP page otherwise.
        if (BaseApplication.getLoginUserBean().isLogin()) {
            if (DeviceUtils.isInternational()) {
                //不判断VIP
                openUploadPage(projectId);
                return;
            }

            LoginStateChecker checker = new LoginStateChecker(new LoginStateChecker.Callback() {
                @Override
                public void callback(boolean isVip) {
                    if (isVip) {
                        openUploadPage(projectId);
                    } else {
                        final CustomAlertDialog dialog = new CustomAlertDialog(mActivity.get());
                        dialog.setDesc(BaseApplication.resources().getString(R.string.library_storage_tips))
                                .addCancel(BaseApplication.resources().getString(R.string.nexttime))
                                .addBtn(BaseApplication.resources().getString(R.string.goahead),
                                        new CustomAlertDialog.ButtonClickListener() {
                                            @Override
                                            public void onClick(CustomAlertDialog d) {
                                                Intent intent = new Intent(mActivity.get(), DredgeVipActivity.class);
                                                mActivity.get().startActivityForResult(intent, 2020);
                                                d.close();
                                            }
                                        }).show();
                    }
                }
            });
            checker.checkLogin();
        } else {
            Intent intent = new Intent(mActivity.get(), AccountInput.class);
            intent.putExtra("LoginParams", projectId);
            // The activity receives the login result under request code 1040.
            mActivity.get().startActivityForResult(intent, 1040);
        }
    }

    @Override
    public void onClick(ProjectBean bean) {
        // Both branches report OPTION_FINISH only after a successful import and only if a callback
        // is set; any exception not handled inside shows the import error toast with its message.
        if (bean == null) {
            return;
        }

        try {
            // Type 02 is a PDF stored under outputpdf; a missing file ends the click silently.
            if ("02".equals(bean.getType())) {
                //pdf文件
                String path = bean.getFilepath();
                String digitalPath = StoragePaths.workspaceDir + "outputpdf" + File.separator + path;
                File file = new File(digitalPath);
                if (!file.exists()) {
                    return;
                }

                try {
                    // If the direct import throws, the file is handled as a zip archive instead;
                    // an exception from that fallback reaches the outer catch.
                    Wkb.importPdf(file, DeviceUtils.isPortrait(), ratioMode);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 如果文件引用错误，就讲zip文件解压到outputpdf/projectId/下
                    handlePdfIsZipError(bean.getGuid(), digitalPath);
                }

                if (callback == null) {
                    return;
                }
                callback.callback(OPTION_FINISH);
            } else {
                // wkgs文件
                wkb.core2.export.ProjectBean copyBean = new wkb.core2.export.ProjectBean();
                ObjectCopier.copyFields(bean, copyBean);
                String message = Wkb.importProject2(copyBean);
                if (!"success".equals(message)) {
                    BaseApplication.showToast(BaseApplication.resources().getString(R.string.project_import_error) + message);
                    return;
                }

                if (callback == null) {
                    return;
                }
                callback.callback(OPTION_FINISH);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseApplication.showToast(BaseApplication.resources().getString(R.string.project_import_error) + e.getMessage());
        }
    }

    @Override
    public void onDeleteClick(final ProjectBean projectBean) {
        if (projectBean == null) {
            return;
        }

        // Same removal as LocalProject.delete for a single project: the PDF and its MD5-named
        // cover under outputpdf, or the workspace-relative path otherwise, then the database row.
        // Reloading is left to the callback.
        final CustomAlertDialog dialog = new CustomAlertDialog(mActivity.get());
        dialog.setTitle(BaseApplication.resources().getString(R.string.project_delete_tips))
                .addCancel()
                .addBtn(1, BaseApplication.context().getString(R.string.delete),
                        new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog d) {
                                long id = projectBean.getId();
                                String path = projectBean.getFilepath();
                                String coverPath = "";
                                if (projectBean.isPdf()) {
                                    path = StoragePaths.workspaceDir + File.separator + "outputpdf" + File.separator + path;
                                    coverPath = StoragePaths.workspaceDir + File.separator + "outputpdf" +
                                            File.separator + "cover" + File.separator + Md5Utils.md5(projectBean.getFileName()) + ".gnp";
                                } else {
                                    path = StoragePaths.workspaceDir + path;
                                }

                                FileUtils2.deletePath(path);
                                FileUtils2.deletePath(coverPath);
                                ProjectBeanDaoHelper.getInstance().deleteData(id);

                                if (callback != null) {
                                    callback.callback(OPTION_REFRESH);
                                }
                                d.dismiss();
                            }
                        });
        dialog.show();
    }

    @Override
    public void onDownloadClick(ProjectBean bean, View view) {

    }

    @Override
    public void onEditClick(final ProjectBean projectBean) {
        if (projectBean == null) {
            return;
        }

        final CustomAlertDialog dialog = new CustomAlertDialog(mActivity.get());
        dialog.setTitle(BaseApplication.resources().getString(R.string.project_rename_tips));
        dialog.addInput(12);
        dialog.addCancel()
                .addBtn(2, BaseApplication.context().getString(R.string.save), new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog d) {
                        String text = d.getText();
                        // A blank name keeps the dialog open and changes nothing.
                        if (DateUtils.isBlank(text)) {
                            return;
                        }
                        projectBean.setTitle(text);
                        ProjectBeanDaoHelper.getInstance().update(projectBean);
                        if (callback != null) {
                            callback.callback(OPTION_REFRESH);
                        }
                        d.dismiss();
                    }
                });
        dialog.show();
        // The input is pre-filled with the current title.
        dialog.setText(projectBean.getTitle());
    }

    @Override
    public void onShareClick(ProjectBean bean, View view) {
        share(bean);
    }

    @Override
    public void onUploadClick(ProjectBean bean) {
        if (bean == null) {
            return;
        }
        // Upload is keyed by the database id, not the guid.
        toUploadPage(bean.getId());
    }

    public interface Callback {
        void callback(int option);
    }
}
