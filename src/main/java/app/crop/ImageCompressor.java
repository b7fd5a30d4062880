/*
 * Decodes the picture at input in two passes: first only its size, then sampled down by a power of
 * two. It then scales the result further to fit inside maxWidth x maxHeight and writes it as JPEG
 * to output. Write failures are printed, not thrown.
 */
package app.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a cropped picture to fit params.maxWidth x params.maxHeight and writes it as JPEG at
 * params.compressQuality.
 */
public class ImageCompressor {

    public static void compress(CropParams2 params, Uri input, Uri output) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(input.getPath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the halved image would still cover the bounds on both
        // sides. For example, 4000 x 3000 into 1000 x 1000 stops at 2, decoding 2000 x 1500.
        while (bounds.outWidth / (options.inSampleSize * 2) >= params.maxWidth
                && bounds.outHeight / (options.inSampleSize * 2) >= params.maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(input.getPath(), options);
        if (bitmap == null) {
            // An undecodable input leaves output unwritten.
            return;
        }
        // The scale is never above 1, so small pictures are not enlarged. For 2000 x 1500 it is
        // 0.5, giving 1000 x 750.
        float scale = Math.min(1f, Math.min((float) params.maxWidth / bitmap.getWidth(), (float) params.maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        try {
            FileOutputStream out = new FileOutputStream(output.getPath());
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, params.compressQuality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
        }
    }
}
