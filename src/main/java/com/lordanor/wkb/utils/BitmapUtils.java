/*
 * Converts between Bitmap objects and Base64 text: images are compressed as WEBP at quality 100
 * and encoded with Android Base64 DEFAULT flags, and decoding goes back through BitmapFactory.
 */
package com.lordanor.wkb.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * 功能描述：图片转化为字符串
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // A null bitmap or an I/O error gives null.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.WEBP, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                // DEFAULT flags wrap lines every 76 characters; base64ToBitmap decodes with the
                // same flags.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 功能描述：字符串转化为图片
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // Text that is not valid Base64 throws IllegalArgumentException; valid Base64 of non-image
        // bytes makes BitmapFactory return null.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
