/*
 * Exports the board's recorded actions to a PDF. showExportDialog turns away an empty project or
 * the ANIMPDF output type by returning a message; otherwise it opens a progress dialog whose
 * output button calls generatePdf with the chosen layout config. generatePdf prefixes the file
 * name with the current time, picks a canvas-fit or bounds layout and starts it. Layout callbacks
 * post progress to the dialog, and on completion save a ProjectBean through the DAO helper and
 * show a success alert, with all UI work run on the activity's UI thread. exportProject wraps
 * showExportDialog and toasts any message it returns.
 */
package com.lordanor.wkb.pdfexport;

import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.ProjectBean;
import com.lordanor.wkb.db.dao.ProjectBeanDaoHelper;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.pdfoutput.dialog.PdfOutputProgressDialogFragment;

import app.dialog.CustomAlertDialog;
import app.math.Md5Utils;
import app.math.StringUtils;
import app.StoragePaths;
import app.core.BoardController;
import app.editbar.DateUtils;
import app.layout.BaseLayout;
import app.layout.BoundsLayout;
import app.layout.CanvasFitLayout;
import app.layout.LayoutConfig;
import app.layout.SizeMode;

import java.io.File;
import java.util.UUID;

import wkb.core2.export.Type;
import wkb.core2.export.Wkb;

public class PdfExporter {

    /**
     * 导出成 PDF 文件
     *
     * @return 返回值是客户端提示信息字符串
     */
    public static String showExportDialog(final AppCompatActivity activity, DialogInterface.OnDismissListener listener) {
        // An empty return means the dialog was shown; any other return is a message for the caller
        // to show, which is what exportProject does.
        if (Wkb.getTotalActionSize() == 0)
            return activity.getString(R.string.project_noaction);//没有动作
        final Type outputType = BoardController.getInstance().getPdfType();
        if (Type.ANIMPDF == outputType) return activity.getString(R.string.not_support_ppt_to_pdf);
        final PdfOutputProgressDialogFragment dialog = PdfOutputProgressDialogFragment.newInstance();
        dialog.setOnDismissListener(listener);
        dialog.setOutputListener(new PdfOutputProgressDialogFragment.OutputListener() {
            @Override
            public void onOutput(View button, LayoutConfig config) {
                // The config comes from the dialog; generatePdf rewrites its fileName and
                // coverPath in place.
                generatePdf(config, activity, dialog);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "PdfOutputProgressDialogFragment");
        return "";
    }

    public static void exportProject(AppCompatActivity activity) {
        String message = PdfExporter.showExportDialog(activity, null);
        if (!TextUtils.isEmpty(message)) {
            BaseApplication.showToast(message);
        }
    }

    private static void generatePdf(final LayoutConfig config, final AppCompatActivity activity, final PdfOutputProgressDialogFragment dialog) {
        // The saved record's title is taken here, before the time prefix is added, so it keeps the
        // name as typed.
        final String title = config.fileName;
        // 直接加时间保证文件名肯定不重复
        config.fileName = System.currentTimeMillis() + "_" + config.fileName;
        // The cover name is the md5 of the time-prefixed name, so two exports of the same title
        // get different covers; the chained assignment also stores the path in config.coverPath.
        final String thumbnailPath = config.coverPath = StoragePaths.workspaceDir + "outputpdf" + File.separator + "cover" + File.separator
                + Md5Utils.md5(config.fileName)
                + ".gnp";
        // SizeMode.MIN_WIDTH selects CanvasFitLayout; every other mode uses BoundsLayout.
        BaseLayout layout = config.sizeMode == SizeMode.MIN_WIDTH ?
                new CanvasFitLayout(config) : new BoundsLayout(config);
        // This runs after the layout is built but on the same config object; for example, an 800
        // by 600 canvas container gives minWidth 3200 and minHeight 2400.
        if (DeviceUtils.isPortrait()) {
            // 竖屏导出模式 大小设为当前压屏的4倍
            config.minWidth = Wkb.getCanvasContainerWidth() * 4;
            config.minHeight = Wkb.getCanvasContainerHeight() * 4;
        }

        layout.setCallback(new BaseLayout.LayoutCallback() {
            @Override
            public void onComplete() {
                // The database record is written here before anything is posted, and only the
                // dialog work goes to the UI thread.
                ProjectBean item = new ProjectBean();
                item.setTitle(title);
                // The stored path is the prefixed name plus ".pdf", for example
                // "<millis>_lesson.pdf" for the title "lesson".
                item.setFilepath(config.fileName + ".pdf");
                item.setGuid(UUID.randomUUID().toString());
                item.setGuid(DateUtils.currentTimeString());
                item.setVersion(String.valueOf(5));
                item.setType("02");
                item.setThumbnail(thumbnailPath);
                item.setCreate_date(StringUtils.currentDate());
                // Orientation is read when the export completes, not when it started.
                item.setPortrait(DeviceUtils.isPortrait() ? "1" : "0");
                ProjectBeanDaoHelper.getInstance().addData(item);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        new CustomAlertDialog(activity)
                                .setTitle(AppContext.getStringById(R.string.pdfoutput_success_tips))
                                .addBtn(2, AppContext.getStringById(R.string.ensure),
                                        new CustomAlertDialog.ButtonClickListener() {

                                            @Override
                                            public void onClick(CustomAlertDialog dialog) {
                                                dialog.close();
                                            }
                                        }).show();
                    }
                });
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onProgress(final int currentPage, final int pageCount) {
                // Each progress report posts its own Runnable, so the dialog is only touched on
                // the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.updateProgress(currentPage, pageCount);
                    }
                });
            }

            @Override
            public void onError(final String reason) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Concatenating with "" turns a null reason into the text "null" rather
                        // than passing null to the toast.
                        BaseApplication.showToast("" + reason);
                        dialog.dismiss();
                    }
                });
            }
        });
        layout.start();
    }

}
