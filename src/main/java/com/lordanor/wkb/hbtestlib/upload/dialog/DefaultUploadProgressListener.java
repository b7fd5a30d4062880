/*
 * Shows a progress dialog for an upload and ties its buttons back to the uploader. onUploadStart
 * creates the dialog once and shows it if an activity is held. onUploadSingleStart records the
 * running IUpload, so the dialog can cancel it on dismiss or resume it on retry. Progress and tip
 * updates are posted to the activity's decor view, so they run on the main thread. Finish and
 * error both dismiss the dialog, and dismissal calls destroy, which drops the activity and the
 * dialog so later callbacks do nothing.
 */
package com.lordanor.wkb.hbtestlib.upload.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lordanor.wkb.hbtestlib.upload.FileType;
import com.lordanor.wkb.hbtestlib.upload.upload.IUpload;

public class DefaultUploadProgressListener implements IUpload.OnUploadListener {

    private static final String TAG = "DefaultUploadProgressListener";
    private MaterialUploadProgressDialogFragment dialogFragment;
    /**
     * Last uploader reported by onUploadSingleStart; null until the first file starts.
     */
    private IUpload iUpload;
    /**
     * Set on finish so that the dismissal which follows does not cancel a completed upload.
     */
    private boolean isUploadFinished;
    private FragmentActivity activity;

    public DefaultUploadProgressListener(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Overall fraction across all files: the files already done plus this file's share. Example:
     * index 1 of 4 with 50 of 100 bytes gives 0.25 + 50/400 = 0.375.
     */
    private float getProgress(int index, int totalCount, long progress, long total) {
        return index * 1.0f / totalCount + progress * 1.0f / (total * totalCount);
    }

    public void destroy() {
        activity = null;
        dialogFragment = null;
    }

    @Override
    public void onUploadStart() {
        if (dialogFragment == null) {
            dialogFragment = MaterialUploadProgressDialogFragment.newInstance();
            dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (iUpload != null && !isUploadFinished) {
                        iUpload.cancelUpload();
                    }

                    destroy();
                }
            });
            dialogFragment.setOnReTryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iUpload != null) {
                        iUpload.resumeUpload(false);
                    }
                }
            });
            if (activity != null) {
                dialogFragment.show(activity.getSupportFragmentManager(),
                        "MaterialUploadProgressDialogFragment");
            }
        }
    }

    @Override
    public void onUploadFinish() {
        // Must be set before dismiss, because dismissal runs the listener that checks this flag.
        isUploadFinished = true;
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    @Override
    public void onUploadSingleStart(IUpload iUpload, int index, int totalCount, FileType fileType) {
        this.iUpload = iUpload;

        if (activity != null) {
            activity.getWindow()
                    .getDecorView()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            // Re-checked inside the runnable because destroy may have cleared the
                            // dialog before the runnable runs.
                            if (dialogFragment != null)
                                dialogFragment.setTips("正在上传");
                        }
                    });
        }
    }

    @Override
    public void onUploadSingleFinish(int index, FileType fileType, String remoteUrl) {

    }

    @Override
    public void onUploadProgress(
            final int index, final int totalCount,
            final long total, final long progress,
            final float percent, final long speed) {
        if (activity != null) {
            activity.getWindow()
                    .getDecorView()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialogFragment != null) {
                                dialogFragment.setProgress(progress,
                                        total,
                                        getProgress(index, totalCount, progress, total),
                                        speed);
                            }
                        }
                    });
        }
    }

    @Override
    public void onUploadError() {
        // The finished flag is still false here, so this dismissal also cancels the recorded
        // uploader through the dismiss listener.
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }
}
