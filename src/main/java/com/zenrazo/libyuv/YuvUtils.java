package com.zenrazo.libyuv;

/**
 * Colour conversion for the live push: RGBA frames read back from the screen capture to I420.
 */
public class YuvUtils {

    /**
     * Converts an RGBA frame (bytes R, G, B, A per pixel, rgbaStride bytes per row) into an I420
     * buffer: a full Y plane followed by the quarter-size U and V planes, with BT.601 studio-range
     * coefficients. The format argument names the source layout and only RGBA is read.
     */
    public static void RgbaToI420(int format, byte[] rgba, int rgbaStride, byte[] i420,
                                  int yStride, int uStride, int vStride, int width, int height) {
        int uOffset = yStride * height;
        int vOffset = uOffset + uStride * ((height + 1) / 2);
        for (int y = 0; y < height; y++) {
            int src = y * rgbaStride;
            int dstY = y * yStride;
            for (int x = 0; x < width; x++, src += 4) {
                int r = rgba[src] & 0xff;
                int g = rgba[src + 1] & 0xff;
                int b = rgba[src + 2] & 0xff;
                i420[dstY + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int c = (y >> 1) * uStride + (x >> 1);
                    i420[uOffset + c] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    i420[vOffset + (y >> 1) * vStride + (x >> 1)] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }
}
