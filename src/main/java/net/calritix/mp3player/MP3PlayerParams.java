package net.calritix.mp3player;

/**
 * Placement of one audio player on a page, and the audio file it plays.
 */
public class MP3PlayerParams {
    public String tag;
    public String src;

    public float left;
    public float top;
    public float width;
    public float height;

    public int wrapperWidth;
    public int wrapperHeight;
}
