package com.lordanor.wkb.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.BitmapUtils2;

import java.io.IOException;

/**
 * Bitmap helpers under the names the older screens use (see util.BitmapUtils2).
 */
public class ImageUtils {

    public static Bitmap getBitmap(String path) {
        return BitmapUtils2.decodeBitmap(path);
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(BaseApplication.resources(), bitmap);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        return BitmapUtils2.scaleBitmap(bitmap, scale);
    }

    /** Scales to the given width and height. */
    public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
        return BitmapUtils2.scaleBitmapToSize(bitmap, (int) width, (int) height);
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return BitmapUtils2.scaleBitmapToSize(bitmap, width, height);
    }

    /** Saves as JPEG; a failure is only logged. */
    public static void saveImageToSD(Context context, String path, Bitmap bitmap, int quality) {
        try {
            BitmapUtils2.saveBitmapToFile(context, path, bitmap, quality);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A black-on-white QR code of the text, or null when it cannot be encoded. */
    public static Bitmap generateQRCode(String text, int width, int height) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
