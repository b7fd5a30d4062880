/*
 * When save is chosen, closes the dialog and asks for storage permission from the popup activity;
 * SavePermissionListener does the saving once permission is granted.
 */
package com.lordanor.wkb.ad.ui;

import com.lordanor.wkb.util.PermissionHelper;

import app.dialog.CustomAlertDialog;

class SaveDialogClickListener implements CustomAlertDialog.ButtonClickListener {

	final PopImageLongClickListener longListener;

	SaveDialogClickListener(PopImageLongClickListener popImageLongClickListener) {
		this.longListener = popImageLongClickListener;
	}

	@Override
	public void onClick(CustomAlertDialog dialog) {
		dialog.dismiss();

		PermissionHelper.requestPermissions(longListener.adapter.pop,
				new SavePermissionListener(SaveDialogClickListener.this), PermissionHelper.STORAGE);
	}
}
