/*
 * Pulls a set number of evenly spaced frames from a video file on a background thread, scales each
 * to a shared width, and returns the list through a callback. extractFrames stores the callback
 * and starts a FrameExtractTask. The task fills the shared frames list and then posts an empty
 * message to the handler. The handler's callback passes that list on on the thread that built the
 * extractor. getFrame reads the same list, so it is meant for use after the callback has fired.
 */
package com.lordanor.wkb.library.wxupload.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

import com.lordanor.wkb.util.BitmapUtils2;

import java.util.ArrayList;
import java.util.List;

public class VideoFrameExtractor {

    private Handler handler;
    private List<Bitmap> frames;
    private FramesCallback callback;

    public VideoFrameExtractor() {
        // The handler binds to the Looper of the thread that runs this constructor, so
        // onFramesExtracted runs there and not on the worker thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (callback != null) {
                    callback.onFramesExtracted(frames);
                }
                return false;
            }
        });
    }

    public Bitmap getFrame(int index) {
        return frames.get(index);
    }

    public void extractFrames(String path, int width, int number, FramesCallback callback) {
        this.callback = callback;
        FrameExtractTask task = new FrameExtractTask(path, width, number);
        new Thread(task).start();
    }

    public static interface FramesCallback {
        public void onFramesExtracted(List<Bitmap> frames);
    }

    private class FrameExtractTask implements Runnable {

        private int frameCount;
        private String videoPath;
        private float scale;

        public FrameExtractTask(String path, int width, int count) {
            videoPath = path;
            frameCount = count;
            // Target pixel width of one frame; for width 1000 and 5 frames this is 1000 / 5.6,
            // about 178.6.
            scale = width / (count + 0.6f);
        }

        @Override
        public void run() {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Step between frames in milliseconds. For a 10000 ms video and 5 frames it is
                // 10000 / 4 - 500 = 2000, so frames come at 0, 2000, 4000, 6000 and 8000 ms, and
                // the last frame stays short of the end.
                long slice = Integer.parseInt(time) / (frameCount - 1) - 500;

                frames = new ArrayList<>();
                for (int i = 0; i < frameCount; i++) {
                    // frame time in microseconds
                    Bitmap source = retriever.getFrameAtTime(i * slice * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    // Null frames are skipped, so the list can hold fewer than frameCount bitmaps.
                    if (source != null) {
                        // Factor that brings this frame to the target width whatever its source
                        // size; a 1280-wide frame and a target of 178.6 give about 0.14.
                        float currentScale = scale / source.getWidth();
                        Bitmap bitmap = BitmapUtils2.scaleBitmap(source, currentScale);
                        frames.add(bitmap);
                    }
                }
                // Reached only when nothing threw; on an exception the trace is printed, no
                // message is posted, and the callback never fires.
                handler.sendEmptyMessage(0);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
