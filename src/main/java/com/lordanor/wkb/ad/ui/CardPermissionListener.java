/*
 * Observes the result of the storage permission request for a card share. When permission is
 * granted, it shares the page's saved card image file through AdDetail, or first downloads the
 * image with Glide into a CardBitmapTarget when no file exists yet. Its fields keep the activity,
 * the chosen platform and the share info, which the target reads back once the bitmap arrives. A
 * denied permission, an error or completion does nothing.
 */
package com.lordanor.wkb.ad.ui;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.lordanor.wkb.ad.bean.ShareInfo;
import com.lordanor.wkb.entity.ShareBean;
import com.lordanor.wkb.util.BitmapSaver;

import app.math.Md5Utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;

class CardPermissionListener implements Observer<Boolean> {
	final AdDetail detail;
	final ShareBean bean;
	final ShareInfo info;

	CardPermissionListener(AdDetail detail, ShareBean bean, ShareInfo info) {
		this.detail = detail;
		this.bean = bean;
		this.info = info;
	}

	@Override
	public void onSubscribe(Disposable d) {

	}

	@Override
	public void onNext(Boolean granted) {
		// A false result ends the flow without any message to the user.
		if (granted) {
			// Path is the image dir plus the md5 of the page url plus ".jpg". An existing file is
			// shared without downloading it again.
			File file = new File(BitmapSaver.getImageDir(detail) + Md5Utils.md5(detail.url)+".jpg");
			if (file.exists()) {
				detail.shareWithPlatform(file.getPath(), bean, info);
			} else {
				RequestBuilder<Bitmap> requestBuilder = Glide.with(detail).asBitmap();
				requestBuilder.load(info.getCardimges());
				requestBuilder.into(new CardBitmapTarget(this));
			}
		}
	}

	@Override
	public void onError(Throwable e) {

	}

	@Override
	public void onComplete() {

	}
}
