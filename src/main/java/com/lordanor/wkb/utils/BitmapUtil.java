package com.lordanor.wkb.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lordanor.wkb.util.UriPathResolver;

public class BitmapUtil {

    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        return UriPathResolver.loadBitmap(context, uri);
    }
}
