// Stand-in for OpenCV's LoaderCallbackInterface (org.opencv.android). OpenCV's native code is not
// available to this build (see OpenCVLoader).
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
