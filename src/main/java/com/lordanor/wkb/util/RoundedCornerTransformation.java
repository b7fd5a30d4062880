/*
 * Glide bitmap transformation that rounds corners at a fixed pixel radius, worked out once from
 * the dp value and the screen density. The same radius drives the transform, the disk cache key
 * and equality, so Glide keeps images with different radii apart in its caches and shares entries
 * for equal ones.
 */
package com.lordanor.wkb.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the image's corners by a radius given in dp.
 */
public class RoundedCornerTransformation extends BitmapTransformation {
    private static final String ID = "com.lordanor.wkb.util.RoundedCornerTransformation";
    private final int radiusPx;

    public RoundedCornerTransformation(Context context, int radiusDp) {
        // 8 dp at density 1.5 gives 12 px; 5 dp at density 1.5 gives 7.5, which rounds to 8.
        radiusPx = Math.round(radiusDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, radiusPx);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + radiusPx).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        // Pixel radii are compared, so instances made with different dp values on different
        // densities count as equal when both round to the same number of pixels.
        return o instanceof RoundedCornerTransformation && ((RoundedCornerTransformation) o).radiusPx == radiusPx;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radiusPx;
    }
}
