/*
 * Shows one non-cancelable wait dialog over the top activity and closes it again, keeping at most
 * one dialog at a time in a shared static field.
 */
package com.lordanor.wkb.common.loading;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lordanor.wkb.AppManager;
import com.lordanor.wkb.utils.DialogHelp;

/**
 * A wait indicator over the screen on top, shown while a document loads.
 */
public class LoadingHelper {
    private static ProgressDialog dialog;

    public static void show() {
        // Closing any earlier dialog first keeps a second show() from leaving the first one on
        // screen with nothing pointing at it.
        dismiss();
        Activity activity = AppManager.getInstance().getTopActivity();
        if (activity != null && !activity.isFinishing()) {
            dialog = DialogHelp.getWaitDialog(activity, null);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
