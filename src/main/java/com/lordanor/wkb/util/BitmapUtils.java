/*
 * Builds the Watermark object drawn onto exported output, choosing its bitmap and placement
 * rectangle from the user's VIP level, the stored watermark settings and the output size. At VIP
 * level 0 the bundled logo is always used at a computed corner box. Other users get a persisted or
 * loaded image, placed at a saved per-orientation rectangle when one exists. The settings are read
 * from AppContext and WatermarkPersistence on every call.
 */
package com.lordanor.wkb.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.setting.watermark2.utils.WatermarkPersistence;

import wkb.core2.export.Watermark;

public class BitmapUtils {
    // 加载水印
    private static Bitmap loadBitmap() {
        String watermark = AppContext.getWatermarkType();
        String watermarkImage = AppContext.getWatermarkImage();
        Bitmap bitmap_child = null;
        if (LoginManager.getVipLevel() == 0) {
            bitmap_child = BitmapDecoder.decodeBase64Bitmap("");
        } else {
            // The image file is only loaded when a watermark type is set; otherwise this returns
            // null.
            if (!"".equals(watermark))
                bitmap_child = BitmapUtils2.loadBitmapFromInternal(BaseApplication.context(),
                        watermarkImage + "");
        }
        return bitmap_child;
    }

    /**
     * 计算裁剪区域
     */
    private static RectF computeCropRect(PointF size, float bp_width, float bp_height) {
        RectF cropRect = new RectF();
        // The rect holds fractions of the output size: with size.x 600 the box is 100 wide, left
        // is 500/600 ≈ 0.833 and right is 100/600 ≈ 0.167. Bottom scales 100 by the bitmap's
        // aspect ratio, so a 200x100 bitmap on height 400 gives 50/400 = 0.125.
        float NumOfKuang = size.x / 6f;
        cropRect.left = (size.x - NumOfKuang) / size.x;
        cropRect.top = 0f;
        cropRect.right = NumOfKuang / size.x;
        cropRect.bottom = bp_height / bp_width * NumOfKuang / size.y;
        return cropRect;
    }

	/** 获取水印对象 */
	public static Watermark createWatermark(final PointF outsize, int type){
		if (LoginManager.getVipLevel() == 0) {
			Bitmap bmp = BitmapFactory.decodeResource(BaseApplication.resources(), R.drawable.watermark_logo);
			RectF rect = computeCropRect(outsize, bmp.getWidth(), bmp.getHeight());

			Watermark mark = new Watermark();
			mark.addWatermark(bmp, rect);
			return mark;
		}

		String text = getWatermarkText();
		// Only non-VIP users are guaranteed a mark; other callers must handle null.
		if("".equals(text)) return null;//没有水印

		Bitmap bmp = getWatermarkImage();

		//判定横屏竖屏
		int direction;
		// A square output (x equal to y) counts as portrait.
		if(outsize.x > outsize.y){
			direction = 0;//横屏
		} else {
			direction = 1;//竖屏
		}

		RectF rect;
		//判定是否存在用户自己设置的
		if(WatermarkPersistence.hasWatermark(direction,type)){
			// A saved position for this orientation and type overrides the computed corner box.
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


    public static Bitmap getWatermarkImage() {
        if (LoginManager.getVipLevel() != 0) {
            // The persisted custom image is tried first, then loadBitmap, then the bundled logo.
            Bitmap bitmap = WatermarkPersistence.getImage();
            if (bitmap == null) bitmap = loadBitmap();
            if (bitmap != null) return bitmap;
        }
        // Fall back to the default watermark image
        return BitmapFactory.decodeResource(BaseApplication.resources(), R.drawable.watermark_logo);
    }

    public static String getAppText() {
        return AppContext.getWatermarkType();
    }

    private static String getWatermarkText() {
        String watermarkText = AppContext.getWatermarkType();
        if ("".equals(watermarkText)) {
            watermarkText = LoginManager.getVipLevel() == 0 ? "" : "";
        }
        return watermarkText;
    }

    /**
     * Ignores VIP level; only checks whether a custom image is persisted.
     */
    public static boolean hasWatermarkImage() {
        final Bitmap bitmap = WatermarkPersistence.getImage();
        boolean hasCustomImage = bitmap != null;
        return hasCustomImage;
    }
}
