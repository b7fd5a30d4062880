package app.editbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Image filters for pictures on the board, applied in place to mutable bitmaps: grey scale, and
 * adaptive threshold (pixel against the mean of its 15×15 block less 10) plain or inverted.
 */
public class OpenCvFilter {

    private static final int BLOCK = 15;
    private static final int OFFSET = 10;

    public OpenCvFilter(Context context) {
    }

    /**
     * Grey scale.
     */
    public void process(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int g = gray(pixels[i]);
            pixels[i] = Color.argb(Color.alpha(pixels[i]), g, g, g);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Dark strokes black on white.
     */
    public void adaptiveThreshold(Bitmap bitmap) {
        threshold(bitmap, false);
    }

    /**
     * Dark strokes white on black.
     */
    public void adaptiveThresholdInverse(Bitmap bitmap) {
        threshold(bitmap, true);
    }

    private static int gray(int c) {
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
    }

    private static void threshold(Bitmap bitmap, boolean inverse) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // integral image of the grey values, one extra row and column of zeros
        long[] sum = new long[(w + 1) * (h + 1)];
        for (int y = 0; y < h; y++) {
            long row = 0;
            for (int x = 0; x < w; x++) {
                row += gray(pixels[y * w + x]);
                sum[(y + 1) * (w + 1) + x + 1] = sum[y * (w + 1) + x + 1] + row;
            }
        }
        int r = BLOCK / 2;
        for (int y = 0; y < h; y++) {
            int y0 = Math.max(0, y - r), y1 = Math.min(h, y + r + 1);
            for (int x = 0; x < w; x++) {
                int x0 = Math.max(0, x - r), x1 = Math.min(w, x + r + 1);
                long area = (long) (x1 - x0) * (y1 - y0);
                long total = sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1] - sum[y1 * (w + 1) + x0] + sum[y0 * (w + 1) + x0];
                boolean light = gray(pixels[y * w + x]) * area > total - OFFSET * area;
                int v = light != inverse ? 255 : 0;
                pixels[y * w + x] = Color.argb(Color.alpha(pixels[y * w + x]), v, v, v);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
