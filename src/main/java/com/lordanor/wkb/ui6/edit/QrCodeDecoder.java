package com.lordanor.wkb.ui6.edit;

import android.graphics.Bitmap;

import c.g.a.c_2;
import c.g.a.l;
import c.g.a.n;

public class QrCodeDecoder {

    /**
     * Returns null for a null bitmap or when the reader throws l. Other exceptions propagate.
     */
    public static String decode(Bitmap bitmap) {
        if (null == bitmap) {
            return null;
        }
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One int per pixel, e.g. 1000x1000 needs 1,000,000 ints.
            int[] pixels = new int[width * height];
            // Stride equals width, so rows are packed with no padding.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            n source = new n(width, height, pixels);
            c.g.a.x.j_2 binarizer = new c.g.a.x.j_2(source);
            c_2 binaryBitmap = new c_2(binarizer);
            c.g.a.j_2 reader = new c.g.a.j_2();
            return reader.a(binaryBitmap).toString();
        } catch (l e) {
            // 有异常也返回null
            return null;
        }
    }
}
