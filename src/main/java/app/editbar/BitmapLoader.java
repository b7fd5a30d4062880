/*
 * Opens the uri twice: first it decodes only the image size, then it decodes mutable pixels with a
 * power-of-two sample size. Any exception along the way gives null.
 */
package app.editbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Decodes images from file:// or content:// uris into mutable bitmaps, sampled down so neither
 * side exceeds 4096 px.
 */
public class BitmapLoader {

    private static final int MAX_SIDE = 4096;

    private static InputStream open(Context context, Uri uri) throws Exception {
        // A uri without a scheme is taken as a plain file path.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new java.io.FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }

    /**
     * Null when the uri cannot be read or decoded.
     */
    public static Bitmap load(Context context, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = open(context, uri);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inMutable = true;
            // Doubles the sample size until both sides fit. For example, 10000 x 3000 goes 1, 2, 4
            // and decodes about 2500 x 750.
            while (bounds.outWidth / options.inSampleSize > MAX_SIDE || bounds.outHeight / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            in = open(context, uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
