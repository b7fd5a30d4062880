package wkb.core.utils;

import android.content.Context;
import android.graphics.Bitmap;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class ImageFilterUtils {
    /**
     * Static, so one successful load serves every instance. The filters do nothing while this is
     * false.
     */
    private static boolean opencvLoaded = false;

    public ImageFilterUtils(Context context) {
        BaseLoaderCallback loaderCallback = new BaseLoaderCallback(context) {
            @Override
            public void onManagerConnected(int status) {
                switch (status) {
                    case LoaderCallbackInterface.SUCCESS: {
                        opencvLoaded = true;
                    }
                    break;
                    default: {
                        super.onManagerConnected(status);
                        opencvLoaded = false;
                    }
                    break;
                }
            }
        };
        // initDebug loads the bundled library at once. Otherwise version 3.0.0 loads
        // asynchronously and the flag stays false until the callback reports success.
        if (!OpenCVLoader.initDebug()) {
            OpenCVLoader.initAsync("3.0.0", context, loaderCallback);
        } else {
            loaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    /**
     * The result is written back into the same bitmap. blockSize must be odd and above 1, here 3,
     * and 5 is subtracted from each local mean.
     */
    public void adaptiveMeanThresholdInv(Bitmap bitmap) {
        if (opencvLoaded) {
            Mat m1 = new Mat();
            Mat m2 = new Mat();
            Mat m3 = new Mat();
            Utils.bitmapToMat(bitmap, m1);
            Imgproc.cvtColor(m1, m2, Imgproc.COLOR_BGR2GRAY);
            Imgproc.adaptiveThreshold(m2, m3, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C,
                    Imgproc.THRESH_BINARY_INV, 3, 5);
            Utils.matToBitmap(m3, bitmap);
            m1.release();
            m2.release();
            m3.release();
        }
    }

    public void adaptiveMeanThreshold(Bitmap bitmap) {
        if (opencvLoaded) {
            Mat m1 = new Mat();
            Mat m2 = new Mat();
            Mat m3 = new Mat();
            Utils.bitmapToMat(bitmap, m1);
            Imgproc.cvtColor(m1, m2, Imgproc.COLOR_BGR2GRAY);
            // Same threshold with an 11-pixel block instead of 3.
            Imgproc.adaptiveThreshold(m2, m3, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C,
                    Imgproc.THRESH_BINARY, 11, 5);
            Utils.matToBitmap(m3, bitmap);
            m1.release();
            m2.release();
            m3.release();
        }
    }

    public void applyMeanShift(Bitmap bitmap) {
        if (opencvLoaded) {
            Mat m1 = new Mat();
            Mat m2 = new Mat();
            Mat m3 = new Mat();
            Utils.bitmapToMat(bitmap, m1);
            // pyrMeanShiftFiltering needs 8-bit three-channel input, which this conversion
            // produces from the four-channel bitmap Mat.
            Imgproc.cvtColor(m1, m2, Imgproc.COLOR_BGR2RGB);
            Imgproc.pyrMeanShiftFiltering(m2, m3, 6, 8);
            Imgproc.cvtColor(m3, m3, Imgproc.COLOR_BGR2RGB);
            Utils.matToBitmap(m3, bitmap);
            m1.release();
            m2.release();
            m3.release();
        }
    }
}
