/*
 * Reads compressed samples from one track of a media file, keeping only a trimmed window and
 * shifting sample times by an offset. Call setDataSource, then selectTrack, optionally
 * seekToTrimStart, then readSample repeatedly, and release at the end. readSample reuses one
 * BufferInfo on every call. It turns an empty read, the end of the file, or the first sample after
 * trimEndUs into an end-of-stream marker.
 */
package com.lordanor.wkb.videoedit.extract;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.lordanor.wkb.videoedit.codec.media.MediaUtils;
import com.lordanor.wkb.videoedit.error.CodecException;

import java.io.IOException;
import java.nio.ByteBuffer;

public class SampleExtractor {
    public String tag = "Editor.Extractor";

    private MediaExtractor extractor;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * All in microseconds: offsetUs is added to every output time, and trimStartUs and trimEndUs
     * bound the kept source window.
     */
    private long trimStartUs, trimEndUs, offsetUs;
    private long rangeStartUs, rangeOffsetUs;
    private MediaFormat trackFormat;

    public SampleExtractor(long offsetUs, long trimStartUs, long trimEndUs) {
        this.offsetUs = offsetUs;
        this.trimStartUs = trimStartUs;
        this.trimEndUs = trimEndUs;
        // A rangeStartUs of -1 means no in-range sample has been seen yet.
        this.rangeStartUs = -1;
        this.rangeOffsetUs = 0;
        extractor = new MediaExtractor();
        bufferInfo = new MediaCodec.BufferInfo();
    }

    public void setDataSource(String path) throws CodecException {
        try {
            extractor.setDataSource(path);
        } catch (IOException e) {
            throw new CodecException(e.getMessage());
        }
    }

    public int selectTrack(String mimeType) {
        int index = MediaUtils.findTrackIndex(extractor, mimeType);
        extractor.selectTrack(index);
        trackFormat = extractor.getTrackFormat(index);
        return index;
    }

    public void seekToTrimStart() {
        if (trimStartUs > 0) {
            // Seeking to the previous sync frame can land before trimStartUs, so early samples may
            // be read and given times below offsetUs.
            extractor.seekTo(trimStartUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
    }

    public MediaCodec.BufferInfo readSample(ByteBuffer buffer) {
        int chunkSize = extractor.readSampleData(buffer, 0);
        long presentationUs = extractor.getSampleTime();
        int sampleFlags = extractor.getSampleFlags();

        // The time is computed before the range check below, using rangeOffsetUs as it stood
        // before this sample. Example: offsetUs 1000000, trimStartUs 500000 and a sample at 600000
        // give 1100000.
        bufferInfo.size = chunkSize;
        bufferInfo.offset = 0;
        bufferInfo.flags = sampleFlags;
        // Shift the sample time by the output offset and the trimmed start
        bufferInfo.presentationTimeUs = offsetUs + presentationUs - trimStartUs - rangeOffsetUs;

        // mark rangeStart when first sample becomes in range
        if (trimStartUs <= presentationUs && presentationUs <= trimEndUs && rangeStartUs == -1) {
            rangeStartUs = presentationUs;
            rangeOffsetUs = presentationUs - rangeStartUs;
        }

        // mark range end when first sample out of range
        if (chunkSize == 0 || presentationUs == -1 || presentationUs > trimEndUs) {
            // getSampleTime returns -1 once no samples remain; the time is set to -1 and the size
            // to 0, so consumers see only the end flag.
            buffer.clear();
            bufferInfo.size = 0;
            bufferInfo.offset = 0;
            bufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            bufferInfo.presentationTimeUs = -1;
            Log.d(tag, "range end");
        }

        // advance runs even after the end marker, so each call consumes one sample.
        extractor.advance();
        return bufferInfo;
    }

    public MediaFormat getFormat() {
        return trackFormat;
    }

    public boolean isInRange(long presentationUs) {
        // Undoes readSample's shift to get back the source time. Example: offsetUs 1000000,
        // trimStartUs 500000 and an output time of 1100000 give 600000, which is in range if
        // trimEndUs is at least 600000.
        presentationUs = presentationUs - offsetUs + trimStartUs + rangeOffsetUs;
        return trimStartUs <= presentationUs && presentationUs <= trimEndUs;
    }

    public void release() {
        // Nulling the field makes repeated release calls do nothing.
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
