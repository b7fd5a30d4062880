// Stand-in for OpenCV's Utils (org.opencv.android): Bitmap <-> Mat copies need OpenCV's native code,
// which this build does not have (OpenCVLoader reports that before any caller gets here).
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.Mat;

public final class Utils {
    private Utils() {
    }

    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        throw new UnsupportedOperationException("OpenCV native code is not available");
    }

    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        throw new UnsupportedOperationException("OpenCV native code is not available");
    }
}
