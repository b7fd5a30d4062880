/*
 * Mutable holder with public fields for one video player on a page: its position and size, the
 * related sizes, playback values and behaviour flags. Anything not set keeps Java's defaults of
 * null, zero or false.
 */
package net.calritix.mp4player;

/**
 * Placement and playback state of one video player on a page.
 */
public class MP4PlayerParams {
    public String tag;
    public String src;
    public String path;

    public float left;
    public float top;
    public float width;
    public float height;
    public int minWidth;
    public int initWidth;
    public int initHeight;
    public int previewWidth;
    public int previewHeight;
    public int wrapperWidth;
    public int wrapperHeight;

    public int degree;
    public int msec;
    public int duration;

    public boolean autoplay;
    public boolean movable;
    public boolean closeable;
    public boolean rotatable;
    public boolean fromWebview;
    public boolean useSurfaceView;
    public boolean destroyed;
}
