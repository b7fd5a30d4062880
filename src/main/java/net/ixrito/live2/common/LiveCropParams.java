/*
 * Crop rectangle as x, y, width and height, passed to the video recorder.
 */
package net.ixrito.live2.common;

/**
 * 视频的裁剪策略。
 */

public class LiveCropParams {
    public float x;
    public float y;
    public float width;
    public float height;
}
