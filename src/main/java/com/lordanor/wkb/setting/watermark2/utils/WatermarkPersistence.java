/*
 * Stores and reads watermark settings through BaseApplication get and set calls keyed by string.
 * The box position is keyed per orientation and aspect ratio through prefix, while type, image,
 * text, colour, font size, transparency and angle each use a single key. An image is saved as a
 * PNG in internal storage under a random UUID name, and only that name goes into its key.
 */
package com.lordanor.wkb.setting.watermark2.utils;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.BitmapUtils2;

import java.util.UUID;

public class WatermarkPersistence {

    // orientation & ratio
    private static String prefix(int orientation, int ratio) {
        // Orientation 0 counts as horizontal and any other value as portrait; ratios other than 1,
        // 43 and 169 drop the ratio part, so orientation 1 with ratio 43 gives
        // watermark2_orientation_portrait_watermark2_ratio_43_.
        String orientationPart = "watermark2_orientation_";
        if (orientation == 0) {
            orientationPart += "horizontal_";
        } else {
            orientationPart += "portrait_";
        }
        String ratioPart = "watermark2_ratio_";
        if (ratio == 1) {
            ratioPart += "1_";
        } else if (ratio == 43) {
            ratioPart += "43_";
        } else if (ratio == 169) {
            ratioPart += "169_";
        } else {
            ratioPart = "";
        }
        return orientationPart + ratioPart;
    }

    /**
     * rectF.right and rectF.bottom are stored under the width and height keys, and getPosition
     * puts them back into the same fields.
     */
    public static void setPosition(int orientation, int ratio, RectF rectF) {
        String prefix = prefix(orientation, ratio);
        BaseApplication.set(prefix + "watermark2_left", rectF.left);
        BaseApplication.set(prefix + "watermark2_top", rectF.top);
        BaseApplication.set(prefix + "watermark2_width", rectF.right);
        BaseApplication.set(prefix + "watermark2_height", rectF.bottom);
    }

    public static RectF getPosition(int orientation, int ratio) {
        String prefix = prefix(orientation, ratio);
        float left = BaseApplication.get(prefix + "watermark2_left", 0f);
        float top = BaseApplication.get(prefix + "watermark2_top", 0f);
        float width = BaseApplication.get(prefix + "watermark2_width", 0f);
        float height = BaseApplication.get(prefix + "watermark2_height", 0f);
        return new RectF(left, top, width, height);
    }

    /**
     * A box still at the all-zero default counts as no stored watermark, so a stored box at 0,0
     * with zero size also reads as absent.
     */
    public static boolean hasWatermark(int orientation, int ratio) {
        RectF rectF = getPosition(orientation, ratio);
        return !(rectF.left == 0 && rectF.top == 0 && rectF.right == 0 && rectF.bottom == 0);
    }

    // type
    public static void setType(int type) {
        BaseApplication.set("watermark2_type", type);
    }

    public static int getTpye() {
        return BaseApplication.get("watermark2_type", 0);
    }

    // image
    public static void setImage(Bitmap bitmap) {
        // If saving throws, the stack trace is printed and the stored name is left unchanged, so
        // getImage still loads the earlier file.
        try {
            String path = UUID.randomUUID().toString();
            BitmapUtils2.saveBitmapToInternal(BaseApplication.context(), path, bitmap, Bitmap.CompressFormat.PNG);
            BaseApplication.set("watermark2_image", path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap getImage() {
        String path = BaseApplication.get("watermark2_image", "");
        return BitmapUtils2.loadBitmapFromInternal(BaseApplication.context(), path);
    }

    // text
    public static void setText(String text) {
        BaseApplication.set("watermark2_text", text);
    }

    public static String getText() {
        return BaseApplication.get("watermark2_text", "");
    }

    // color
    public static void setColor(int color) {
        BaseApplication.set("watermark2_color", color);
    }

    public static int getColor() {
        return BaseApplication.get("watermark2_color", 0);
    }

    // fontsize
    public static void setFontSize(int fontSize) {
        BaseApplication.set("watermark2_fontsize", fontSize);
    }

    public static int getFontSize() {
        // Default size 36 matches the one WatermarkUtil starts with and resets to.
        return BaseApplication.get("watermark2_fontsize", 36);
    }

    // trans
    public static void setTrans(int trans) {
        BaseApplication.set("watermark2_trans", trans);
    }

    public static int getTrans() {
        return BaseApplication.get("watermark2_trans", 0);
    }

    // angle
    public static void setAngle(int angle) {
        BaseApplication.set("watermark2_angle", angle);
    }

    public static int getAngle() {
        return BaseApplication.get("watermark2_angle", 0);
    }

}
