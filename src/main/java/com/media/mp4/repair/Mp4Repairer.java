/*
 * Rebuilds a playable mp4 from the sample tables kept in a MuxerInfoCache: sizes, offsets,
 * durations, key frames, SPS/PPS and ADTS settings. repair opens the broken file read-only, writes
 * the video samples and then the audio samples through a SequenceEncoderMp4, and finishes it.
 * writeVideo and writeAudio each stop at the first sample that does not lie wholly in the file.
 * When neither track yields a sample, the output is deleted and an IOException is thrown.
 */
package com.media.mp4.repair;

import android.media.MediaCodec;

import org.jcodec.codecs.aac.ADTSParser;
import org.jcodec.common.Codec;
import org.jcodec.common.IntArrayList;
import org.jcodec.common.LongArrayList;
import org.jcodec.containers.mp4.boxes.TimeToSampleBox;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.List;

import core.muxer.mp4.cache.MuxerInfoCache;
import core.muxer.mp4.model.AdtsHeaderConfig;
import muxing.mp4.sequence.encoder.SequenceEncoderMp4;

/**
 * Rebuilds an mp4 file whose writing was cut off before its header was written. The samples are
 * read from the file at the offsets kept in the MuxerInfoCache (only those that lie wholly in the
 * file) and written again into a complete file. With overwrite the complete file replaces the
 * broken one; otherwise it is written beside it with ".repaired.mp4" added to the name.
 */
public class Mp4Repairer {

    /**
     * Timescale applied to the cached video durations. For example, 3000 ticks is 3000 * 1000000 /
     * 90000 = 33333 microseconds.
     */
    private static final int VIDEO_TIMESCALE = 90000;
    /**
     * Sampling rates in ADTS sampling-frequency-index order, so index 4 gives 44100.
     */
    private static final int[] AAC_SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    private final File file;
    private final MuxerInfoCache cache;
    private final boolean overwrite;

    public Mp4Repairer(File file, MuxerInfoCache cache, boolean overwrite) {
        this.file = file;
        this.cache = cache;
        this.overwrite = overwrite;
    }

    public void repair() throws IOException {
        // The .tmp name is used only with overwrite, where the output later replaces the original.
        File output = new File(file.getPath() + (overwrite ? ".tmp" : ".repaired.mp4"));
        RandomAccessFile in = new RandomAccessFile(file, "r");
        int written;
        try {
            SequenceEncoderMp4 encoder = new SequenceEncoderMp4(output, cache, true);
            // Video is written before audio, and the sum counts the samples of both tracks.
            written = writeVideo(in, encoder) + writeAudio(in, encoder);
            encoder.finish();
        } finally {
            in.close();
        }
        // Checked after finish, so an output with no samples has already been written and is
        // removed here.
        if (written == 0) {
            output.delete();
            throw new IOException("no recoverable samples in " + file.getName());
        }
        if (overwrite) {
            // The original is deleted before the rename. If the rename fails, only the .tmp output
            // remains.
            if (!file.delete() || !output.renameTo(file)) {
                throw new IOException("cannot replace " + file.getName());
            }
        }
    }

    private static ByteBuffer read(RandomAccessFile in, long offset, int size) throws IOException {
        // Returns null for a non-positive size or a sample that runs past the end of the file.
        // Callers stop writing at that point.
        if (size <= 0 || offset + size > in.length()) {
            return null;
        }
        byte[] data = new byte[size];
        in.seek(offset);
        in.readFully(data);
        return ByteBuffer.wrap(data);
    }

    private static int count(IntArrayList sizes, LongArrayList offsets, List<TimeToSampleBox.TimeToSampleEntry> durations) {
        // Uses the length of the shortest of the three lists, so every index below it has a size,
        // an offset and a duration.
        return Math.min(sizes.size(), Math.min(offsets.size(), durations.size()));
    }

    private int writeVideo(RandomAccessFile in, SequenceEncoderMp4 encoder) throws IOException {
        IntArrayList sizes = cache.getVideoSampleSizes(Codec.H264);
        LongArrayList offsets = cache.getVideoChunkOffsets(Codec.H264);
        List<TimeToSampleBox.TimeToSampleEntry> durations = cache.getVideoSampleDuration(Codec.H264);
        IntArrayList keyFrames = cache.getVideoKeyFrame(Codec.H264);
        int n = count(sizes, offsets, durations);
        if (n == 0) {
            return 0;
        }
        byte[] sps = cache.getSPS();
        byte[] pps = cache.getPPS();
        // The codec config buffer holds a start code, the SPS, a start code and the PPS, hence 8
        // bytes on top of the two parameter sets.
        ByteBuffer params = ByteBuffer.allocate(8 + sps.length + pps.length);
        params.put(new byte[]{0, 0, 0, 1}).put(sps).put(new byte[]{0, 0, 0, 1}).put(pps);
        params.flip();
        MediaCodec.BufferInfo config = new MediaCodec.BufferInfo();
        // Sent once before any frame, at time 0, with the codec-config flag.
        config.set(0, params.remaining(), 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        encoder.encodeVideo(params, config);

        long dts = 0;
        int written = 0;
        for (int i = 0; i < n; i++) {
            ByteBuffer sample = read(in, offsets.get(i), sizes.get(i));
            if (sample == null) {
                break;
            }
            toAnnexB(sample);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // The time in microseconds comes from the sum of the earlier durations. For example,
            // after 10 frames of 3000 ticks, 30000 * 1000000 / 90000 = 333333. Key frames are
            // looked up 1-based, as i + 1.
            info.set(0, sample.remaining(), dts * 1000000L / VIDEO_TIMESCALE,
                    keyFrames.contains(i + 1) ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            encoder.encodeVideo(sample, info);
            dts += durations.get(i).getSampleDuration();
            written++;
        }
        return written;
    }

    private int writeAudio(RandomAccessFile in, SequenceEncoderMp4 encoder) throws IOException {
        // The audio tables come from the same getters, selected by Codec.AAC.
        IntArrayList sizes = cache.getVideoSampleSizes(Codec.AAC);
        LongArrayList offsets = cache.getVideoChunkOffsets(Codec.AAC);
        List<TimeToSampleBox.TimeToSampleEntry> durations = cache.getVideoSampleDuration(Codec.AAC);
        AdtsHeaderConfig adts = cache.getAduioAdtsHeader();
        int n = count(sizes, offsets, durations);
        // Audio is skipped when there are no ADTS settings, because every frame needs a header
        // built from them.
        if (n == 0 || adts == null) {
            return 0;
        }
        int index = adts.getSamplingIndex();
        // An index past the table falls back to 44100 Hz for timing only. The header still carries
        // the raw index.
        int sampleRate = index < AAC_SAMPLE_RATES.length ? AAC_SAMPLE_RATES[index] : 44100;
        long dts = 0;
        int written = 0;
        for (int i = 0; i < n; i++) {
            ByteBuffer sample = read(in, offsets.get(i), sizes.get(i));
            if (sample == null) {
                break;
            }
            // The first 7 bytes are reserved for the ADTS header, and the raw sample follows them.
            // The header's frame length is the whole buffer.
            ByteBuffer frame = ByteBuffer.allocate(7 + sample.remaining());
            ADTSParser.write(new ADTSParser.Header(adts.getObjectType(), adts.getChanConfig(), 1, 1,
                    index, frame.capacity()), frame);
            // Moves explicitly past the header, so the sample lands after it whatever position
            // write leaves behind.
            frame.position(7);
            frame.put(sample);
            frame.flip();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // The sample rate serves as the timescale. For example, 1024-sample frames at 44100 Hz
            // step by about 23219 microseconds.
            info.set(0, frame.remaining(), dts * 1000000L / sampleRate, 0);
            encoder.encodeAudio(frame, info);
            dts += durations.get(i).getSampleDuration();
            written++;
        }
        return written;
    }

    /**
     * Turns 4-byte NAL lengths into start codes in place.
     */
    private static void toAnnexB(ByteBuffer sample) {
        // Walks the length-prefixed NAL units. Each 4-byte length is read, overwritten with the
        // start code 1, and then skipped over together with its unit. For example, a 10-byte
        // buffer holding length 6 and 6 bytes becomes a start code plus the same 6 bytes, and pos
        // ends at 10.
        int pos = 0;
        int limit = sample.limit();
        while (pos + 4 <= limit) {
            int len = sample.getInt(pos);
            sample.putInt(pos, 1);
            // A negative length ends the walk after its prefix has already been overwritten.
            if (len < 0) {
                break;
            }
            pos += 4 + len;
        }
    }
}
