package com.lordanor.wkb.videoedit.codec.source;

/**
 * The video of a file span, decoded onto the surface given to seek.
 */
public class VideoSource extends DecoderSource {
    public VideoSource(String path, long startUs, long endUs) {
        super(path, startUs, endUs, "video/");
    }
}
