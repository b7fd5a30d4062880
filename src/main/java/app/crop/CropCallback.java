/*
 * Callbacks through which the crop flow starts activities, reads its shared crop parameters, and
 * reports cropped, compressed, cancelled or failed results.
 */
package app.crop;

import android.content.Intent;
import android.net.Uri;

public interface CropCallback {

    void handleIntent(Intent intent, int requestCode);

    void onPhotoCropped(Uri uri);

    void onCompressed(Uri uri);

    void onCancel();

    void onFailed(String message);

    CropParams2 getCropParams();
}
