/*
 * Small bitmap helpers: saving to a file path, scaling by a factor or to a given size with
 * filtering, decoding a file, and wrapping a bitmap in a drawable.
 */
package app.editbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Writes the bitmap as PNG (quality is passed on to the encoder), creating missing folders.
     */
    public static void saveBitmap(Context context, String path, Bitmap bitmap, int quality) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // mkdirs does nothing when the folders already exist.
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    public static Bitmap scale(Bitmap bitmap, float factor) {
        // Each side is rounded and held at least 1 px: a width of 3 times 0.1 rounds to 0 and is
        // raised to 1.
        int w = Math.max(1, Math.round(bitmap.getWidth() * factor));
        int h = Math.max(1, Math.round(bitmap.getHeight() * factor));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Null when the file is missing or not an image.
     */
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }
}
