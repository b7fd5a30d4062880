/*
 * Holds mutable crop settings shared across one crop round. The constructor sets defaults and
 * calls initUris, which pairs a fresh input file with its crop output.
 */
package app.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class CropParams2 {

    public Uri inputUri;
    public Uri outputUri;
    public boolean asPng = true;
    public int maxCropCount = -1;
    public boolean multiple = true;
    public boolean compress;
    public int compressQuality;
    public int maxWidth;
    public int maxHeight;
    public Context context;

    public static final String compressFormat = Bitmap.CompressFormat.JPEG.toString();
    public boolean useCropIntent;

    public CropParams2(Context context) {
        this.context = context;
        useCropIntent = true;
        compress = false;
        compressQuality = 90;
        maxWidth = 640;
        maxHeight = 854;
        initUris();
    }

    public void initUris() {
        inputUri = CropHelper.createOutputUri();
        String stillPath = inputUri.toString();
        String thumbnailPath = stillPath.substring(0, stillPath.lastIndexOf('.')) + "_crop.png";
        outputUri = Uri.parse(thumbnailPath);
    }
}
