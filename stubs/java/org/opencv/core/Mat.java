// Stand-in for OpenCV's Mat (org.opencv.core): an image buffer. Its pixels live in OpenCV's native
// code, which this build does not have (see org.opencv.android.OpenCVLoader).
package org.opencv.core;

public class Mat {
    public Mat() {
    }

    /** Frees the native pixels; this stand-in holds none. */
    public void release() {
    }
}
