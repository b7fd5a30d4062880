/*
 * Builds two dialogs: a plain progress dialog, and a members-only prompt whose confirm button
 * opens the ValueAdded screen and waits for its result.
 */
package com.lordanor.wkb.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lordanor.wkb.ui.ValueAdded;

import net.calritix.alertdialog.AlertDialog;

public class DialogHelp {

    public static ProgressDialog getWaitDialog(Context context, String message) {
        ProgressDialog waitDialog = new ProgressDialog(context);
        // A null or empty message leaves the dialog without text, and the dialog is returned
        // without being shown.
        if(!TextUtils.isEmpty(message))
            waitDialog.setMessage(message);
        return waitDialog;
    }


    public static void toPay(final Activity context) {
        new AlertDialog(context).setTitle("该功能仅会员可用")
                .setDesc("开通会员, 您将尊享更多优质服务 !")
                .addCancel("取消", new AlertDialog.BtnOnClickListener() {
                    @Override
                    public void onClick(AlertDialog alertDialog) {
                        alertDialog.close();
                    }
                })
                .addBtn("开通会员", new AlertDialog.BtnOnClickListener() {
                    @Override
                    public void onClick(AlertDialog alertDialog) {
                        Intent intent = new Intent(context, ValueAdded.class);
                        // Request code 2020 marks this launch in the calling activity's
                        // onActivityResult; the prompt closes after the activity is started.
                        context.startActivityForResult(intent, 2020);
                        alertDialog.close();
                    }
                })
                .show();


    }

}
