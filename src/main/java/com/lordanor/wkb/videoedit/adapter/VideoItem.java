/*
 * Holds a video path and a position that the adapter passes to thumbnail extraction.
 */
package com.lordanor.wkb.videoedit.adapter;

/**
 * A item handle given video file's  concrete info.
 */
public class VideoItem {

    //视频路径
    public String path;

    int position;

    public VideoItem(int position, int index, String path) {
        this.position = position;
        this.path = path;
    }

    /**
     * Equality uses path only; position is ignored.
     */
    @Override
    public boolean equals(Object obj) {
        VideoItem target = (VideoItem) obj;

        if (path == null) {
            return target.path == null;
        }

        return path.equals(target.path);
    }
}
