/*
 * Decodes a barcode from an Android bitmap with ZXing and returns its text. It turns the pixels
 * into a luminance source, binarizes it, and runs a MultiFormatReader over the result.
 */
package com.lordanor.wkb.ui6.edit;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class QrCodeDecoder {

    /**
     * Returns null for a null bitmap or when the reader throws NotFoundException. Other exceptions propagate.
     */
    public static String decode(Bitmap bitmap) {
        if (null == bitmap) {
            return null;
        }
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The buffer holds one ARGB int per pixel, so a 1080 by 1920 bitmap needs 2,073,600
            // ints, about 8 MB.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            HybridBinarizer binarizer = new HybridBinarizer(source);
            BinaryBitmap binaryBitmap = new BinaryBitmap(binarizer);
            MultiFormatReader reader = new MultiFormatReader();
            // Without hints the reader tries each format it supports; Result.toString gives the
            // decoded text.
            return reader.decode(binaryBitmap).toString();
        } catch (NotFoundException e) {
            // 有异常也返回null
            return null;
        }
    }
}
