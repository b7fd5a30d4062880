package com.lordanor.wkb.videoedit.codec.segment;

/**
 * A part of a video file, from startUs to endUs.
 */
public class ClipInfo {
    public String path;
    public long startUs;
    public long endUs;

    public ClipInfo(String path, long startUs, long endUs) {
        this.path = path;
        this.startUs = startUs;
        this.endUs = endUs;
    }
}
