// Stand-in for OpenCV's Imgproc (org.opencv.imgproc): the filters need OpenCV's native code, which
// this build does not have (OpenCVLoader reports that before any caller gets here).
package org.opencv.imgproc;

import org.opencv.core.Mat;

public final class Imgproc {
    public static final int COLOR_BGR2RGB = 4;
    public static final int COLOR_RGB2BGR = 4;
    public static final int COLOR_BGR2GRAY = 6;
    public static final int ADAPTIVE_THRESH_MEAN_C = 0;
    public static final int THRESH_BINARY = 0;
    public static final int THRESH_BINARY_INV = 1;

    private Imgproc() {
    }

    public static void cvtColor(Mat src, Mat dst, int code) {
        throw new UnsupportedOperationException("OpenCV native code is not available");
    }

    public static void pyrMeanShiftFiltering(Mat src, Mat dst, double sp, double sr) {
        throw new UnsupportedOperationException("OpenCV native code is not available");
    }

    public static void adaptiveThreshold(Mat src, Mat dst, double maxValue, int adaptiveMethod, int thresholdType, int blockSize, double c) {
        throw new UnsupportedOperationException("OpenCV native code is not available");
    }
}
