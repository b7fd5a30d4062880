package org.nordaza.android.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image from the gallery, cropped into CropParams.uri, and reports it to a CropHandler.
 */
public class CropHelper {

    public static final int REQUEST_CROP = 127;

    /**
     * Gallery pick; with params.enable the gallery is asked to crop into params.uri.
     */
    public static Intent buildGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        if (params.enable) {
            intent.putExtra("crop", "true")
                    .putExtra("scale", true)
                    .putExtra("return-data", false)
                    .putExtra("noFaceDetection", true)
                    .putExtra("outputFormat", (params.asPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG).toString())
                    .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
        }
        return intent;
    }

    /**
     * Handles the result of buildGalleryIntent (request REQUEST_CROP). A gallery that ignored the
     * crop request returns the picked image instead; it is copied to params.uri.
     */
    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (handler == null || requestCode != REQUEST_CROP) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        CropParams params = handler.getCropParams();
        if (params == null || params.uri == null) {
            handler.onFailed("CropHandler's params MUST NOT be null!");
            return;
        }
        File output = new File(params.uri.getPath());
        if (output.length() == 0) {
            Uri picked = data == null ? null : data.getData();
            if (picked == null || !copy(params, picked, output)) {
                handler.onFailed("Returned data is null " + data);
                return;
            }
        }
        handler.onPhotoCropped(params.uri);
    }

    private static boolean copy(CropParams params, Uri from, File to) {
        try {
            InputStream in = params.context.getContentResolver().openInputStream(from);
            if (in == null) {
                return false;
            }
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return to.length() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
