package com.lordanor.wkb.util;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.setting.watermark2.utils.WatermarkPersistence;

import wkb.core2.export.Watermark;

public class BitmapUtils {
	/** 获取水印对象 */
	public static Watermark getWatermark(final PointF outsize, int type){
		if (LoginManager.getVipLevel() == 0) {
			Bitmap bmp = BitmapDecoder.decodeBase64Bitmap("");
			RectF rect = computeCropRect(outsize, bmp.getWidth(), bmp.getHeight());

			Watermark mark = new Watermark();
			mark.addWatermark(bmp, rect);
			return mark;
		}

		String text = getWatermarkText();
		if("".equals(text)) return null;//没有水印

		Bitmap bmp = getWatermarkImage();

		//判定横屏竖屏
		int direction;
		if(outsize.x > outsize.y){
			direction = 0;//横屏
		} else {
			direction = 1;//竖屏
		}

		RectF rect;
		//判定是否存在用户自己设置的
		if(WatermarkPersistence.hasWatermark(direction,type)){
			rect = WatermarkPersistence.getPosition(direction,type);
		} else {
			rect = computeCropRect(outsize, bmp.getWidth(), bmp.getHeight());
		}

		Watermark mark = new Watermark();
		mark.addWatermark(bmp, rect);
		return mark;
	}

	/** 设置水印文字 */
	public static void setWatermarkText(String text){
		AppContext.setWatermarkType(text);
	}
}
