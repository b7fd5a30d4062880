/*
 * Runs OpenCV filters in place on Android bitmaps. The constructor tries static loading and falls
 * back to async loading, and its callback sets a static loaded flag. Each filter copies the bitmap
 * into a Mat, converts and filters it, writes the result back into the same bitmap and releases
 * its Mats. Until loading succeeds, every filter returns without touching the bitmap.
 */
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
     * Static, so a successful load in any instance enables filtering in all of them, and a later
     * failed load disables it for all.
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
        // When initDebug succeeds the callback runs at once, so filters work as soon as the
        // constructor returns; otherwise the flag stays false until the async manager connects.
        if (!OpenCVLoader.initDebug()) {
            OpenCVLoader.initAsync("3.0.0", context, loaderCallback);
        } else {
            loaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    public void adaptiveMeanThresholdInv(Bitmap bitmap) {
        if (opencvLoaded) {
            Mat source = new Mat();
            Mat gray = new Mat();
            Mat binary = new Mat();
            Utils.bitmapToMat(bitmap, source);
            Imgproc.cvtColor(source, gray, Imgproc.COLOR_BGR2GRAY);
            // Inverted mean threshold over a 3 by 3 block with constant 5: a pixel at or below its
            // local mean minus 5 becomes 255 and any other becomes 0, so dark strokes turn white
            // on black.
            Imgproc.adaptiveThreshold(gray, binary, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C,
                    Imgproc.THRESH_BINARY_INV, 3, 5);
            Utils.matToBitmap(binary, bitmap);
            source.release();
            gray.release();
            binary.release();
        }
    }

    public void adaptiveMeanThreshold(Bitmap bitmap) {
        if (opencvLoaded) {
            Mat source = new Mat();
            Mat gray = new Mat();
            Mat binary = new Mat();
            Utils.bitmapToMat(bitmap, source);
            Imgproc.cvtColor(source, gray, Imgproc.COLOR_BGR2GRAY);
            // Non-inverted form with an 11 by 11 block: a pixel above its local mean minus 5
            // becomes 255 and any other becomes 0, and the larger block averages over more
            // neighbours.
            Imgproc.adaptiveThreshold(gray, binary, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C,
                    Imgproc.THRESH_BINARY, 11, 5);
            Utils.matToBitmap(binary, bitmap);
            source.release();
            gray.release();
            binary.release();
        }
    }

    public void applyMeanShift(Bitmap bitmap) {
        if (opencvLoaded) {
            Mat source = new Mat();
            Mat rgb = new Mat();
            Mat filtered = new Mat();
            Utils.bitmapToMat(bitmap, source);
            Imgproc.cvtColor(source, rgb, Imgproc.COLOR_BGR2RGB);
            // Mean shift with spatial radius 6 and color radius 8 flattens areas of similar color
            // while keeping edges.
            Imgproc.pyrMeanShiftFiltering(rgb, filtered, 6, 8);
            Imgproc.cvtColor(filtered, filtered, Imgproc.COLOR_BGR2RGB);
            Utils.matToBitmap(filtered, bitmap);
            source.release();
            rgb.release();
            filtered.release();
        }
    }
}
