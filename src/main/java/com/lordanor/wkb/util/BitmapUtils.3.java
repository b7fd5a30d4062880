package com.lordanor.wkb.util;

import android.graphics.Bitmap;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.setting.watermark2.utils.WatermarkPersistence;

public class BitmapUtils {

    public static Bitmap getWatermarkImage() {
        if (LoginManager.getVipLevel() != 0) {
            Bitmap bitmap = WatermarkPersistence.getImage();
            if (bitmap == null) bitmap = loadBitmap();
            if (bitmap != null) return bitmap;
        }
        // Fall back to the default watermark image
        return BitmapDecoder.decodeBase64Bitmap("");
    }

    public static String getAppText() {
        return AppContext.getWatermarkType();
    }

    private static String resolveWatermarkText() {
        String watermarkText = AppContext.getWatermarkType();
        if ("".equals(watermarkText)) {
            watermarkText = LoginManager.getVipLevel() == 0 ? "" : "";
        }
        return watermarkText;
    }

    public static boolean hasWatermarkImage() {
        final Bitmap bitmap = WatermarkPersistence.getImage();
        boolean hasCustomImage = bitmap != null;
        return hasCustomImage;
    }

}
