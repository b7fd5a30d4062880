package com.lordanor.wkb.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.setting.watermark2.utils.WatermarkPersistence;
import com.lordanor.wkb.setting.watermark2.utils.WatermarkUtil;
import com.lordanor.wkb.util.BitmapUtils;
import com.lordanor.wkb.util.BitmapUtils2;

/**
 * The recording watermark as the settings page shows it: type "01" image, "02" text, "03" none,
 * kept in WatermarkPersistence. Images are scaled to a sixth of the given width.
 */
public class WatermarkUtils {

    public static String getWatermarkType() {
        switch (WatermarkPersistence.getTpye()) {
            case WatermarkUtil.TYPE_IMAGE:
                return "01";
            case WatermarkUtil.TYPE_TEXT:
                return "02";
            default:
                return "03";
        }
    }

    public static void saveWatermarkType(String type) {
        if ("01".equals(type)) {
            WatermarkPersistence.setType(WatermarkUtil.TYPE_IMAGE);
        } else if ("02".equals(type)) {
            WatermarkPersistence.setType(WatermarkUtil.TYPE_TEXT);
        } else {
            WatermarkPersistence.setType(WatermarkUtil.TYPE_NULL);
        }
    }

    /** The user's watermark image (VIP) or the default one. */
    public static Bitmap getWatermarkImage(int width) {
        return fit(BitmapUtils.getWatermarkImage(), width);
    }

    /** The app's logo watermark. */
    public static Bitmap getWatermark(int width) {
        return fit(BitmapFactory.decodeResource(BaseApplication.resources(), R.drawable.watermark), width);
    }

    private static Bitmap fit(Bitmap bitmap, int width) {
        if (bitmap == null || width <= 0) {
            return bitmap;
        }
        float scale = width / 6f / bitmap.getWidth();
        return BitmapUtils2.scaleBitmap(bitmap, scale);
    }
}
