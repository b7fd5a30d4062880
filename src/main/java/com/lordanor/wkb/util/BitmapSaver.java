package com.lordanor.wkb.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Saves images into the photo gallery (DCIM/Camera) so that the user finds them there.
 */
public class BitmapSaver {

    public static String getImageDir(Context context) {
        return Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
    }

    /**
     * Saves under a new name; returns the file path, or "" when saving failed.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        return saveBitmap(context, bitmap, UUID.randomUUID().toString());
    }

    /**
     * Saves as name + ".jpg"; returns the file path, or "" when saving failed.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        if (bitmap == null) {
            return "";
        }
        String path = getImageDir(context) + name + ".jpg";
        try {
            BitmapUtils2.saveBitmapToFile(context, path, bitmap, 100);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        return path;
    }

    /**
     * Null when the image cannot be loaded.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
