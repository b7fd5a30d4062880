// Stand-in for OpenCV's BaseLoaderCallback (org.opencv.android, the OpenCV Manager API that no
// OpenCV release on Maven Central still has).
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected final Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    @Override
    public void onManagerConnected(int status) {
        if (status != SUCCESS) Log.e("OpenCVLoader", "OpenCV is not available, status " + status);
    }
}
