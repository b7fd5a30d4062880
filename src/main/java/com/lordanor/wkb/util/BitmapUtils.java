package com.lordanor.wkb.util;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.base.BaseApplication;

public class BitmapUtils {
    // 加载水印
    private static Bitmap loadBitmap() {
        String watermark = AppContext.getWatermarkType();
        String watermarkImage = AppContext.getWatermarkImage();
        Bitmap bitmap_child = null;
        if (LoginManager.getVipLevel() == 0) {
            bitmap_child = BitmapDecoder.decodeBase64Bitmap("");
        } else {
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
        float NumOfKuang = size.x / 6f;
        cropRect.left = (size.x - NumOfKuang) / size.x;
        cropRect.top = 0f;
        cropRect.right = NumOfKuang / size.x;
        cropRect.bottom = bp_height / bp_width * NumOfKuang / size.y;
        return cropRect;
    }

}
