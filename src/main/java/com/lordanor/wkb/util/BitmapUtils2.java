/*
 * Static bitmap helpers for loading from a path or from the app's private files, resizing, and
 * writing compressed images. saveBitmapToInternal and loadBitmapFromInternal pair up by file name
 * in the app's files directory, while saveBitmapToFile writes to any path and is what BitmapSaver
 * calls. getResourceIdByName uses the application context rather than one passed in.
 */
package com.lordanor.wkb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.lordanor.wkb.base.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding, scaling and saving bitmaps (files and the app's internal storage).
 */
public class BitmapUtils2 {

    /**
     * Null when the file is missing or is no image.
     */
    public static Bitmap decodeBitmap(String path) {
        // Checking existence first returns null for a missing path without going to the decoder.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The whole bitmap is drawn through the matrix with filtering, so scale 0.5 on a 200x100
        // bitmap gives 100x50, and a scale above 1 enlarges it.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmapToSize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Saves as JPEG at the given quality, creating the folder if needed.
     */
    public static void saveBitmapToFile(Context context, String path, Bitmap bitmap, int quality) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // Creating missing folders first lets a path such as DCIM/Camera/x.jpg be written on a
        // device where that folder does not exist yet.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // An existing file at the path is overwritten.
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } finally {
            // Closing in finally releases the file even when compress throws.
            out.close();
        }
    }

    public static void saveBitmapToInternal(Context context, String name, Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        // MODE_PRIVATE replaces any earlier file of that name inside the app's files directory,
        // which is where loadBitmapFromInternal looks for it.
        FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
        try {
            // Quality is fixed at 100; PNG is lossless and ignores the value.
            bitmap.compress(format, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Null when no such file was saved.
     */
    public static Bitmap loadBitmapFromInternal(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        // Without a regular file of that name, null is returned before openFileInput is called, so
        // a missing image does not become an exception.
        if (name == null || name.isEmpty() || !file.isFile()) {
            return null;
        }
        try {
            FileInputStream in = context.openFileInput(name);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Id of the drawable with this name, 0 when there is none.
     */
    public static int getResourceIdByName(String name) {
        Context context = BaseApplication.context();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
