package lib.image.crop.util;

import android.graphics.BitmapFactory;

/**
 * Sample sizes for decoding a bitmap smaller than its stored size.
 */
public class BitmapSampling {

    /**
     * The smallest power of two at which the image in options (outWidth, outHeight) decodes to at
     * most maxNumOfPixels pixels, stopping before its shorter side would fall under minSideLength.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int width = options.outWidth;
        int height = options.outHeight;
        int sampleSize = 1;
        while ((long) (width / sampleSize) * (height / sampleSize) > maxNumOfPixels
                && Math.min(width, height) / (sampleSize * 2) >= minSideLength) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
