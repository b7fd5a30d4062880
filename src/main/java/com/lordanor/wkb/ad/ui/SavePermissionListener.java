/*
 * Once storage permission is granted, saves the long-pressed image URL to the gallery, reaching
 * both the activity and the URL through the listener chain; the result code is ignored.
 */
package com.lordanor.wkb.ad.ui;

import com.lordanor.wkb.util.AdHelper;
import com.lordanor.wkb.util.PermissionHelper;

class SavePermissionListener implements PermissionHelper.PermissionCallback {

	final SaveDialogClickListener dialogListener;

	SavePermissionListener(SaveDialogClickListener saveDialogClickListener) {
		this.dialogListener = saveDialogClickListener;
	}

	@Override
	public void onPermissionGranted(int result) {
		AdHelper.saveImageToGallery(dialogListener.longListener.adapter.pop, dialogListener.longListener.imageUrl);
	}
}
