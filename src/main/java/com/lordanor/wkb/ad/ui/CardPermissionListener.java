package com.lordanor.wkb.ad.ui;

import android.graphics.Bitmap;

import c.e.a.c_2;
import c.e.a.i_2;

import com.lordanor.wkb.ad.bean.ShareInfo;
import com.lordanor.wkb.entity.ShareBean;
import com.lordanor.wkb.util.BitmapSaver;

import app.math.Md5Utils;

import e.a.g_2;
import e.a.j.b_2;

import java.io.File;

/**
 * Runs after the storage permission request. When permission is denied, nothing happens.
 */
class CardPermissionListener implements g_2<Boolean> {
	final AdDetail detail;
	final ShareBean bean;
	final ShareInfo info;

	CardPermissionListener(AdDetail detail, ShareBean bean, ShareInfo info) {
		this.detail = detail;
		this.bean = bean;
		this.info = info;
	}

	@Override
	public void onSubscribe(b_2 d) {

	}

	@Override
	public void onNext(Boolean granted) {
		if (granted) {
			// Path is the image dir plus the md5 of the page url plus "jpg". An existing file is
			// shared without downloading it again.
			File file = new File(BitmapSaver.getImageDir(detail) + Md5Utils.md5(detail.url)+"jpg");
			if (file.exists()) {
				detail.shareWithPlatform(file.getPath(), bean, info);
			} else {
				i_2<Bitmap> requestBuilder = c_2.a(detail).c();
				requestBuilder.a(info.getCardimges());
				requestBuilder.a(new CardBitmapTarget(this));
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
