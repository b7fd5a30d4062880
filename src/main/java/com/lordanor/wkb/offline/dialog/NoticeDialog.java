/*
 * Alert that shows a notice supplied by the caller, with a single button whose only action is to
 * close it.
 */
package com.lordanor.wkb.offline.dialog;

import android.content.Context;

import com.lordanor.wkb.R;

import app.dialog.CustomAlertDialog;

/**
 * Function: 空的通知
 */

public class NoticeDialog extends CustomAlertDialog {

    public NoticeDialog(Context context, String notice) {
        super(context);
        setDesc(notice);
        addBtn(getContext().getString(R.string.i_konw), new ButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog customDialog) {
                customDialog.close();
            }
        });
    }
}
