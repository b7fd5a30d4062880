package com.lordanor.wkb.videoedit.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes preview frames of a video, one per interval, scaled to 160 px wide. prepare limits the
 * frames taken to count frames from the first-th interval on; without it every interval is taken.
 */
public class ThumbnailExtractor {

    private static final int THUMB_WIDTH = 160;

    private final List<Bitmap> thumbnails = new ArrayList<>();
    private float durationUs;
    private int first = 0;
    private int count = -1;

    public void prepare(int first, int count) {
        this.first = first;
        this.count = count;
    }

    /**
     * Runs on the calling thread; when done an empty message goes to handler, if one is given.
     */
    public void extract(String path, long intervalUs, Handler handler) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            durationUs = duration == null ? 0 : Long.parseLong(duration) * 1000f;
            for (int i = first; count < 0 || i < first + count; i++) {
                long timeUs = i * intervalUs;
                if (timeUs > durationUs && i > first) {
                    break;
                }
                Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame != null && frame.getWidth() > THUMB_WIDTH) {
                    Bitmap scaled = Bitmap.createScaledBitmap(frame, THUMB_WIDTH,
                            frame.getHeight() * THUMB_WIDTH / frame.getWidth(), true);
                    frame.recycle();
                    frame = scaled;
                }
                thumbnails.add(frame);
            }
        } catch (RuntimeException e) {
            throw new IOException("cannot read " + path, e);
        } finally {
            retriever.release();
        }
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    public List<Bitmap> getThumbnails() {
        return thumbnails;
    }

    /**
     * In microseconds.
     */
    public float getDuration() {
        return durationUs;
    }

    public void release() {
        for (Bitmap bitmap : thumbnails) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        thumbnails.clear();
    }
}
