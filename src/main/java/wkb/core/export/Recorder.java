/*
 * Wraps a j instance and couples it with the objects returned by c.a() and c.b(). start begins j,
 * then passes each object's output buffer 1 to addAudioChannel and sets its flag 1. stop undoes
 * this in reverse, and pause toggles the same flags. start is meant to run before pause or stop.
 */
package wkb.core.export;

import android.graphics.Bitmap;
import android.view.View;

import app.stream2.CircularByteBuffer;

import wkb.core.a.j;
import wkb.core.canvas.c;

public class Recorder {
    private j viewRecorder;

    public Recorder() {
        viewRecorder = new j();
    }

    public void addAudioChannel(CircularByteBuffer circularByteBuffer) {
        viewRecorder.a(circularByteBuffer);
    }

    public long getDuration() {
        return viewRecorder.c();
    }

    public boolean isPause() {
        return viewRecorder.a();
    }

    public boolean isRecording() {
        return viewRecorder.b();
    }

    /**
     * pause=true clears flag 1 on both objects and pause=false sets it again, matching what start
     * left; the flags change before viewRecorder is told.
     */
    public void pause(boolean pause) {
        if (pause) {
            c.a().setFlag(1, false);
            c.b().setFlag(1, false);
        } else {
            c.a().setFlag(1, true);
            c.b().setFlag(1, true);
        }
        viewRecorder.a(pause);
    }

    public void removeAudioChannel(CircularByteBuffer circularByteBuffer) {
        viewRecorder.b(circularByteBuffer);
    }

    /**
     * Starts recording the view into the base dir and adds the audio channels.
     *
     * @param view
     * @param path video base dir
     */
    public void start(View view, String path, Bitmap waterMark) {
        // j starts first, then each buffer is attached before its flag is set, so a flag is only
        // on once its buffer is registered.
        viewRecorder.a(view, path, waterMark);
        addAudioChannel(c.a().getOutputByteBuffer(1));
        c.a().setFlag(1, true);
        addAudioChannel(c.b().getOutputByteBuffer(1));
        c.b().setFlag(1, true);
    }

    /**
     * Each flag is cleared before its buffer is removed, and viewRecorder stops last, after both
     * buffers are detached.
     */
    public void stop() {
        c.a().setFlag(1, false);
        removeAudioChannel(c.a().getOutputByteBuffer(1));
        c.b().setFlag(1, false);
        removeAudioChannel(c.b().getOutputByteBuffer(1));
        viewRecorder.d();
    }
}
