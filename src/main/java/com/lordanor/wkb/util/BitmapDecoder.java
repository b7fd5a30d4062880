/*
 * Turns a Base64 string into a Bitmap by decoding the text with default Base64 flags and passing
 * all the bytes to BitmapFactory.
 */
package com.lordanor.wkb.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class BitmapDecoder {

    public static Bitmap decodeBase64Bitmap(String base64String) {
        byte[] bytes = Base64.decode(base64String,Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes,0,bytes.length);
    }

}
