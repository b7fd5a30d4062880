package org.nordaza.android.library;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Options of one pick-and-crop and the file it writes (uri, in the image cache folder).
 */
public class CropParams {

    public Context context;
    public Uri uri;
    public boolean enable = true;   // crop the picked image
    public boolean compress;
    public boolean asPng;
    public int maxCropCount = 1;

    public CropParams(Context context) {
        this.context = context;
        refreshUri();
    }

    /**
     * A new output file for the next crop, so an earlier result is not overwritten.
     */
    public void refreshUri() {
        File dir = new File(Config.DEFAULT_SAVE_IMAGE_CACHE);
        dir.mkdirs();
        uri = Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
    }
}
