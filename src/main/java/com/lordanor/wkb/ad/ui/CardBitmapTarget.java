/*
 * Gets the downloaded card bitmap and saves it under a name made from the md5 of the page url, the
 * same value CardPermissionListener hashes to check for an existing file. When the saver returns a
 * path, the file is shared through AdDetail using the platform choice and share info held by the
 * listener. An empty path shows the card load failure toast instead.
 */
package com.lordanor.wkb.ad.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.BitmapSaver;

import app.math.Md5Utils;

class CardBitmapTarget extends SimpleTarget<Bitmap> {
	final CardPermissionListener listener;

	CardBitmapTarget(CardPermissionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
		String result = BitmapSaver.saveBitmap(listener.detail, resource, Md5Utils.md5(listener.detail.url));
		if (!TextUtils.isEmpty(result)) {
			listener.detail.shareWithPlatform(result,listener.bean,listener.info);
		} else {
			BaseApplication.showToast(listener.detail.getString(R.string.share_card_load_fail));
		}
	}
}
