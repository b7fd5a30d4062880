/*
 * On a long press of the ad image, shows a dialog with a close button and a save button. Save
 * passes this listener, and through it the image URL, to SaveDialogClickListener.
 */
package com.lordanor.wkb.ad.ui;

import android.view.View;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;

import app.dialog.CustomAlertDialog;

class PopImageLongClickListener implements View.OnLongClickListener {

	final AdPagerAdapter adapter;
	final String imageUrl;

	PopImageLongClickListener(AdPagerAdapter adPagerAdapter, String url) {
		this.adapter = adPagerAdapter;
		this.imageUrl = url;
	}

	@Override
	public boolean onLongClick(View v) {
		CustomAlertDialog dialog = new CustomAlertDialog(adapter.pop);
		dialog.setTitle(BaseApplication.resources().getString(R.string.library_save_title))
				.addCancel(adapter.pop.getString(R.string.close))
				.addBtn(BaseApplication.context().getString(R.string.save), new SaveDialogClickListener(PopImageLongClickListener.this))
				.show();
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}
