// Stand-in for OpenCV's OpenCVLoader (org.opencv.android). The build ships no OpenCV native library
// (the Maven Central AAR is 110 MB and its code cannot run on the JVM), so loading fails and the
// callback is told so; callers then leave their images untouched.
package org.opencv.android;

import android.content.Context;

public final class OpenCVLoader {
    public static final String OPENCV_VERSION_3_0_0 = "3.0.0";

    private OpenCVLoader() {
    }

    /** Loads the native library from the app; false when it is not there. */
    public static boolean initDebug() {
        try {
            System.loadLibrary("opencv_java3");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    /** There is no OpenCV Manager to bind to. */
    public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
        callback.onManagerConnected(LoaderCallbackInterface.INIT_FAILED);
        return false;
    }
}
