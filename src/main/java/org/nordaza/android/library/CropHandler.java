package org.nordaza.android.library;

import android.content.Intent;
import android.net.Uri;

/**
 * Receives the outcome of a pick-and-crop started with CropHelper.
 */
public interface CropHandler {

    void onPhotoCropped(Uri uri);

    void onCompressed(Uri uri);

    void onCancel();

    void onFailed(String message);

    void handleIntent(Intent intent, int requestCode);

    CropParams getCropParams();
}
