package com.lordanor.wkb.videoedit.codec.source;

import android.view.Surface;

import com.lordanor.wkb.videoedit.codec.segment.FrameBuffer;
import com.lordanor.wkb.videoedit.codec.stage.BufferedStage;
import com.lordanor.wkb.videoedit.error.CodecException;
import com.lordanor.wkb.videoedit.error.EncodeException;

/**
 * One input of an edit: the span startUs..endUs of a file, or a generated still image or silence.
 * Its frames are handed out as FrameBuffers with times on the output timeline, which starts this
 * source at the offset given to seek. Order of use: seek, execute, then advance until hasSample
 * reports the source used up, then prepare to free it.
 */
public abstract class SampleSource extends BufferedStage<FrameBuffer> {

    protected final String path;
    protected final long startUs;
    protected final long endUs;
    protected Surface surface;
    protected long offsetUs;
    protected long sampleTimeUs;

    public SampleSource(String path, long startUs, long endUs) {
        this.path = path;
        this.startUs = startUs;
        this.endUs = endUs;
    }

    /**
     * Sets where video frames are drawn (null for audio) and the output time of this source's
     * start.
     */
    public void seek(Surface surface, long offsetUs) {
        this.surface = surface;
        this.offsetUs = offsetUs;
        this.sampleTimeUs = offsetUs;
    }

    @Override
    public abstract void execute() throws CodecException;

    /**
     * Produces at most one new frame and takes back the frames released since the last call.
     */
    public abstract void advance() throws EncodeException;

    /**
     * True once every frame of this source was handed out and released.
     */
    public boolean hasSample() {
        return state == StageState.DONE;
    }

    /**
     * Output time at which the last frame handed out ends (its time plus its duration), where the
     * next source starts.
     */
    public long getSampleTimeUs() {
        return sampleTimeUs;
    }
}
