/*
 * Dialog helpers: a ProgressDialog factory, and a VIP prompt whose two buttons each launch a
 * different Activity for result and then close the dialog.
 */
package com.lordanor.wkb.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lordanor.wkb.ad.ui.DredgeVipActivity;
import com.lordanor.wkb.ui.VipWebView;
import com.lordanor.wkb.view.OpenVipDialog;

public class VipDialogs {

    public static ProgressDialog createProgressDialog(Context context, String text) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        // Null or empty text leaves the dialog without a message. The dialog is returned unshown,
        // so the caller must call show().
        if (!TextUtils.isEmpty(text)) {
            progressDialog.setMessage(text);
        }
        return progressDialog;
    }

    public static void showVipDialog(final Activity activity) {
        showVipDialogWithTitle(activity, null);
    }

    public static void showVipDialogWithTitle(final Activity activity, String title) {
        OpenVipDialog vipdialog = new OpenVipDialog(activity);
        vipdialog.show();
        // The title is applied after show(); a null title leaves whatever OpenVipDialog displays
        // by default.
        if (title != null) {
            vipdialog.setTitle(title);
        }
        vipdialog.setOnBtnListener(new OpenVipDialog.BtnOnClickListener() {
            @Override
            public void onfreeClick(OpenVipDialog dialog) {
                Intent intent = new Intent(activity, VipWebView.class);
                // Both buttons use request code 2020, so the request code alone cannot tell
                // onActivityResult which button was pressed.
                activity.startActivityForResult(intent, 2020);
                dialog.close();
            }

            @Override
            public void onClick(OpenVipDialog dialog) {
                Intent intent = new Intent(activity, DredgeVipActivity.class);
                activity.startActivityForResult(intent, 2020);
                dialog.close();
            }
        });
    }

}
