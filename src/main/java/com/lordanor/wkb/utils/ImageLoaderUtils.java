package com.lordanor.wkb.utils;

import android.content.Context;
import android.widget.ImageView;

import com.lordanor.wkb.util.ImageLoader;

public class ImageLoaderUtils {

    public static void display(Context context, ImageView view, String url) {
        ImageLoader.loadImage(context, view, url);
    }
}
