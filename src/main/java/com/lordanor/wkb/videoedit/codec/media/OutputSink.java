package com.lordanor.wkb.videoedit.codec.media;

import android.graphics.Bitmap;

/**
 * A bitmap drawn over every frame of the output, at x, y (top left) with the given width and
 * height, all as fractions of the frame.
 */
public class OutputSink {
    public Bitmap bitmap;
    public float x;
    public float y;
    public float width;
    public float height;

    public OutputSink(Bitmap bitmap, float x, float y, float width, float height) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
