/*
 * Alert that shows a notice supplied by the caller, with two buttons. One opens an in-app web page
 * whose address is built from the server's web base URL; the other cancels.
 */
package com.lordanor.wkb.offline.dialog;

import android.content.Context;
import android.content.Intent;

import com.lordanor.wkb.R;
import com.lordanor.wkb.ui.WebDetail;

import app.dialog.CustomAlertDialog;
import app.config.ServerConfig;

/**
 * Function: 注册设备的提示 dialog
 */

public class NoCardNoticeDialog extends CustomAlertDialog {
    public NoCardNoticeDialog(Context context, String notice) {
        super(context);
        setDesc(notice);
        addBtn(getContext().getString(R.string.test_apply_to_use), new ButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog customDialog) {
                // The page address reaches WebDetail through the "url" extra, and the alert closes
                // only after the activity is started.
                Intent intent = new Intent(getContext(), WebDetail.class);
                intent.putExtra("url", ServerConfig.getWebBaseUrl() + "/service/marketing/sharedscreen");
                getContext().startActivity(intent);
                customDialog.close();
            }
        });
        addCancel(getContext().getString(R.string.i_konw));
    }
}
