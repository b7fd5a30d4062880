/*
 * Runs OpenCV filters that denoise, binarise or invert a Bitmap in place, and converts a YUV Mat
 * into a Bitmap. The constructor loads OpenCV and sets a static flag on success. The three filters
 * check that flag and do nothing until it is set. Each filter copies the bitmap into a Mat,
 * transforms it, writes the result back into the same bitmap and releases its Mats.
 */
package com.lordanor.wkb.utils;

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
     * Static, so one successful load enables the filters on every instance.
     */
    private static boolean opencvHasLoad = false;

    public ImageFilterUtils(Context context) {

        BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(context) {
            @Override
            public void onManagerConnected(int status) {
                switch (status) {
                    case LoaderCallbackInterface.SUCCESS:
                        //启动成功
                        opencvHasLoad = true;
                        break;
                    default:
                        // Statuses other than SUCCESS go to the base callback, and the flag is
                        // cleared.
                        super.onManagerConnected(status);
                        opencvHasLoad = false;
                        break;
                }
            }
        };

        // initDebug loads the bundled native libraries synchronously. When that works, the
        // callback is called directly with SUCCESS; otherwise initAsync binds to the OpenCV
        // Manager and the flag is set later, when it connects.
        if (!OpenCVLoader.initDebug()) {
            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_0_0, context, mLoaderCallback);
        } else {
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }


    public void noiseReduction(Bitmap srcBitmap) {
        if (opencvHasLoad) {
            Mat rgb = new Mat();
            Mat bgr = new Mat();
            Mat clear = new Mat();

            Utils.bitmapToMat(srcBitmap, rgb);
            Imgproc.cvtColor(rgb, bgr, Imgproc.COLOR_RGB2BGR);
            // Mean-shift with a spatial window radius of 6 and a colour window radius of 8
            // flattens small colour variations while keeping edges.
            Imgproc.pyrMeanShiftFiltering(bgr, clear, 6d, 8d);
            Imgproc.cvtColor(clear, clear, Imgproc.COLOR_BGR2RGB);
            // matToBitmap needs the bitmap to have the Mat's size, which holds here because both
            // came from the same bitmap.
            Utils.matToBitmap(clear, srcBitmap);
            rgb.release();
            bgr.release();
            clear.release();
        }
    }

    public void binary(Bitmap srcBitmap) {
        if (opencvHasLoad) {
            Mat rgb = new Mat();
            Mat gray = new Mat();
            Mat binary = new Mat();

            Utils.bitmapToMat(srcBitmap, rgb);
            Imgproc.cvtColor(rgb, gray, Imgproc.COLOR_BGR2GRAY);
            // Each pixel becomes 255 when it is above the mean of its 11×11 neighbourhood minus 5,
            // and 0 otherwise.
            Imgproc.adaptiveThreshold(gray, binary, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 11, 5);
            Utils.matToBitmap(binary, srcBitmap);
            rgb.release();
            gray.release();
            binary.release();
        }
    }

    public void invert(Bitmap srcBitmap) {
        if (opencvHasLoad) {
            Mat rgb = new Mat();
            Mat gray = new Mat();
            Mat binary = new Mat();

            Utils.bitmapToMat(srcBitmap, rgb);
            Imgproc.cvtColor(rgb, gray, Imgproc.COLOR_BGR2GRAY);
            // Inverted output over a 3×3 neighbourhood: pixels above the local mean minus 5 become
            // 0, and the rest become 255.
            Imgproc.adaptiveThreshold(gray, binary, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc
                    .THRESH_BINARY_INV, 3, 5);
            Utils.matToBitmap(binary, srcBitmap);
            rgb.release();
            gray.release();
            binary.release();
        }
    }
    
    /******
     * 将YUV格式的Mat转换后写入bitmap
     * @param bitmap
     * @param  yuvMat
     */
    public void yv2rgb(Bitmap bitmap, Mat yuvMat){
        // Unlike the filters, this does not check opencvHasLoad, and the bitmap must match the
        // converted Mat's size.
        Mat rgbaMat = new Mat();
        Imgproc.cvtColor(yuvMat, rgbaMat, 96);
        Utils.matToBitmap(rgbaMat, bitmap);
        rgbaMat.release();
    }
}
