/*
 * Turns MediaCodec output into mp4 samples through jcodec's MP4Muxer. encodeVideo and encodeAudio
 * copy each buffer and create their track from the first usable frame. They hold each frame as
 * Pending until the next frame of that track gives its duration. writeVideo and writeAudio then
 * add it, measure its bytes by the channel position and pass them to cacheSample. finish flushes
 * both held samples, writes the header and closes the channel; encodeVideo, encodeAudio and finish
 * are synchronized and do nothing once finished.
 */
package muxing.mp4.sequence.encoder;

import android.media.MediaCodec;

import org.jcodec.codecs.aac.ADTSParser;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.boxes.SampleToChunkBox;
import org.jcodec.containers.mp4.boxes.TimeToSampleBox;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import core.muxer.mp4.cache.MuxerInfoCache;
import core.muxer.mp4.model.AdtsHeaderConfig;

/**
 * Writes H.264 video (Annex B, as MediaCodec puts it out) and ADTS-framed AAC audio into an mp4
 * file, one sample per chunk, straight to the file. Unless repairing, each written sample's table
 * entries (offset, size, duration, key frame) and the stream parameters go to the MuxerInfoCache,
 * so a file cut off before finish() can be rebuilt from them. A sample is written when the next one
 * of its track arrives, since its duration is the gap to the next time stamp.
 */
public class SequenceEncoderMp4 {

    /**
     * Video times are in 1/90000 s units, so lastVideoDuration starts at 3000 ticks, one frame at
     * 30 fps.
     */
    private static final int VIDEO_TIMESCALE = 90000;
    /**
     * Indexed by the ADTS sampling frequency index; for example, index 4 gives 44100 Hz, which
     * becomes the audio timescale.
     */
    private static final int[] AAC_SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    private final SeekableByteChannel channel;
    private final MP4Muxer muxer;
    private final MuxerInfoCache cache;
    private final boolean repair;

    private MuxerTrack videoTrack;
    private MuxerTrack audioTrack;
    private int audioTimescale;

    private byte[] parameterSets;
    private Pending videoPending;
    private Pending audioPending;
    private long videoDts, audioDts;
    private long lastVideoDuration = VIDEO_TIMESCALE / 30;
    /**
     * 1024 ticks of the audio timescale, the length of one AAC frame; used when no gap can be
     * measured.
     */
    private long lastAudioDuration = 1024;
    private int videoSamples, audioSamples;
    private boolean finished;

    /**
     * A sample held back until the next sample of its track fixes its duration.
     */
    private static class Pending {
        ByteBuffer data;
        long timeUs;
        boolean key;
    }

    /**
     * Creates missing parent directories before opening the file for writing; repair set to true
     * turns off every cache call.
     */
    public SequenceEncoderMp4(File output, MuxerInfoCache cache, boolean repair) throws IOException {
        File dir = output.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        this.cache = cache;
        this.repair = repair;
        channel = NIOUtils.writableChannel(output);
        muxer = MP4Muxer.createMP4MuxerToChannel(channel);
    }

    /**
     * Copies the clamped range into a new heap buffer without moving the caller's position or
     * limit. Example: limit 100, offset 10 and size 200 give bytes 10 to 99, 90 bytes; an offset
     * past the limit gives an empty buffer.
     */
    private static ByteBuffer copy(ByteBuffer data, int offset, int size) {
        ByteBuffer src = data.duplicate();
        int end = Math.min(src.limit(), offset + size);
        src.limit(end);
        src.position(Math.min(offset, end));
        ByteBuffer out = ByteBuffer.allocate(src.remaining());
        out.put(src);
        out.flip();
        return out;
    }

    /**
     * Puts a four-byte Annex B start code before each NAL, so parameterSets can be parsed again
     * and prepended to a frame.
     */
    private static void appendNal(ByteArrayOutputStream out, ByteBuffer nal) {
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        ByteBuffer d = nal.duplicate();
        d.position(d.position() - 1); // H264Utils hands NAL units back past their header byte
        while (d.hasRemaining()) {
            out.write(d.get());
        }
    }

    /**
     * Steps back one byte as appendNal does, so the array begins with the NAL header byte and
     * carries no start code.
     */
    private static byte[] toArray(ByteBuffer b) {
        ByteBuffer d = b.duplicate();
        d.position(d.position() - 1);
        byte[] out = new byte[d.remaining()];
        d.get(out);
        return out;
    }

    /**
     * Keeps the SPS and PPS of an Annex B buffer for the next frame and the cache; returns false
     * when the buffer holds none.
     */
    private boolean takeParameterSets(ByteBuffer frame) {
        // Each scan gets a duplicate, so the frame's position stays where the caller left it.
        List<ByteBuffer> sps = H264Utils.getRawSPS(frame.duplicate());
        List<ByteBuffer> pps = H264Utils.getRawPPS(frame.duplicate());
        if (sps.isEmpty() && pps.isEmpty()) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (ByteBuffer nal : sps) {
            appendNal(out, nal);
        }
        for (ByteBuffer nal : pps) {
            appendNal(out, nal);
        }
        // SPS units come before PPS units; a later config buffer replaces the earlier sets.
        parameterSets = out.toByteArray();
        if (!repair) {
            // Only the first SPS and the first PPS are cached.
            if (!sps.isEmpty()) cache.saveSPS(toArray(sps.get(0)));
            if (!pps.isEmpty()) cache.savePPS(toArray(pps.get(0)));
        }
        return true;
    }

    private void createVideoTrack() {
        Size size = new Size(0, 0);
        try {
            // The size is read from the first SPS. If there is none or it cannot be parsed, the
            // exception is printed and the track is still created with size 0 x 0.
            List<ByteBuffer> sps = H264Utils.getRawSPS(ByteBuffer.wrap(parameterSets));
            ByteBuffer spsData = sps.get(0).duplicate();
            size = H264Utils.getPicSize(H264Utils.readSPS(spsData));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        videoTrack = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(size, ColorSpace.YUV420J));
    }

    /**
     * Takes one encoded video buffer; the valid bytes are info.offset to info.offset + info.size.
     */
    public synchronized void encodeVideo(ByteBuffer data, MediaCodec.BufferInfo info) throws IOException {
        if (finished) {
            return;
        }
        ByteBuffer frame = copy(data, info.offset, info.size);
        // Config buffers only update the parameter sets and are never written as samples.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            takeParameterSets(frame);
            return;
        }
        if (videoTrack == null) {
            // Frames arriving before any parameter sets are dropped, unless the frame itself
            // carries an SPS or PPS.
            if (parameterSets == null && !takeParameterSets(frame)) {
                return; // no stream parameters yet
            }
            createVideoTrack();
        }
        if (parameterSets != null) {
            // The first frame carries the parameter sets, which the track keeps for the header.
            ByteBuffer joined = ByteBuffer.allocate(parameterSets.length + frame.remaining());
            joined.put(parameterSets).put(frame);
            joined.flip();
            frame = joined;
            // Cleared so that only the first frame after each new set of parameters gets them
            // prepended.
            parameterSets = null;
        }
        Pending next = new Pending();
        next.data = frame;
        next.timeUs = info.presentationTimeUs;
        next.key = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
        if (videoPending != null) {
            // Example: times 0 and 33333 us give 33333 * 90000 / 1000000 = 2999 ticks. A zero or
            // negative gap, from equal or falling time stamps, reuses the last duration.
            long duration = (next.timeUs - videoPending.timeUs) * VIDEO_TIMESCALE / 1000000L;
            writeVideo(videoPending, duration > 0 ? duration : lastVideoDuration);
        }
        videoPending = next;
    }

    /**
     * Takes one ADTS-framed AAC buffer (header and payload from position 0 to the limit).
     */
    public synchronized void encodeAudio(ByteBuffer data, MediaCodec.BufferInfo info) throws IOException {
        if (finished || (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }
        // The whole buffer from 0 to its limit is taken; info.offset and info.size are not read
        // here.
        ByteBuffer frame = copy(data, 0, data.limit());
        // Keeps only buffers longer than the 7-byte header whose first twelve bits, the ADTS sync
        // word, are all set.
        if (frame.remaining() <= 7 || (frame.get(0) & 0xff) != 0xff || (frame.get(1) & 0xf0) != 0xf0) {
            return; // not an ADTS frame
        }
        if (audioTrack == null) {
            ADTSParser.Header header = ADTSParser.read(frame.duplicate());
            int index = header.getSamplingIndex();
            // An index past the end of the table falls back to 44100 Hz.
            audioTimescale = index < AAC_SAMPLE_RATES.length ? AAC_SAMPLE_RATES[index] : 44100;
            audioTrack = muxer.addCompressedAudioTrack(Codec.AAC,
                    new AudioFormat(audioTimescale, 16, Math.max(1, header.getChanConfig()), true, false));
            if (!repair) {
                cache.cacheAudioAdtsHeader(new AdtsHeaderConfig(header.getObjectType(), index, header.getChanConfig()));
            }
        }
        Pending next = new Pending();
        next.data = frame;
        next.timeUs = info.presentationTimeUs;
        next.key = true;
        if (audioPending != null) {
            // At 44100 Hz, a gap of 23220 us gives 23220 * 44100 / 1000000 = 1024 ticks.
            long duration = (next.timeUs - audioPending.timeUs) * audioTimescale / 1000000L;
            writeAudio(audioPending, duration > 0 ? duration : lastAudioDuration);
        }
        audioPending = next;
    }

    private void writeVideo(Pending p, long duration) throws IOException {
        // The offset is the channel position before addFrame, and the size is how far addFrame
        // moved it.
        long offset = channel.position();
        videoTrack.addFrame(Packet.createPacket(p.data, videoDts, VIDEO_TIMESCALE, duration, videoSamples,
                p.key ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
        long size = channel.position() - offset;
        videoDts += duration;
        lastVideoDuration = duration;
        videoSamples++;
        if (!repair) {
            // Key frames are cached by their 1-based sample number, taken after the increment;
            // first is true only for the track's first sample.
            cacheSample(Codec.H264, offset, size, duration, p.key ? videoSamples : 0, videoSamples == 1, p.timeUs);
        }
    }

    private void writeAudio(Pending p, long duration) throws IOException {
        long offset = channel.position();
        audioTrack.addFrame(Packet.createPacket(p.data, audioDts, audioTimescale, duration, audioSamples,
                Packet.FrameType.KEY, null));
        long size = channel.position() - offset;
        audioDts += duration;
        lastAudioDuration = duration;
        audioSamples++;
        if (!repair) {
            // Audio goes through the same cache calls, told apart by Codec.AAC; every audio sample
            // is a key frame, but none is cached as one.
            cacheSample(Codec.AAC, offset, size, duration, 0, audioSamples == 1, p.timeUs);
        }
    }

    /**
     * Every chunk holds one sample, so the sample-to-chunk table has one entry, stored with the
     * track's first sample.
     */
    private void cacheSample(Codec codec, long offset, long size, long duration, int keyFrame, boolean first, long timeUs) {
        // timeUs is the sample's own presentation time, not its decode time.
        cache.cacheVideoChunkOffset(offset, codec, timeUs);
        cache.cacheVideoSampleSizes((int) size, codec, timeUs);
        // One time-to-sample entry per sample with count 1; size and duration are cast to int.
        cache.cacheVideoSampleDuration(new TimeToSampleBox.TimeToSampleEntry(1, (int) duration), codec, timeUs);
        if (keyFrame > 0) {
            cache.cacheVideoKeyFrame(keyFrame, codec, timeUs);
        }
        if (first) {
            // From chunk 1 on, each chunk holds one sample with sample description 1.
            cache.cacheVideoSamplesInChunks(new SampleToChunkBox.SampleToChunkEntry(1, 1, 1), codec, timeUs);
        }
    }

    /**
     * Writes the held samples and the file header and closes the file.
     */
    public synchronized void finish() throws IOException {
        if (finished) {
            return;
        }
        // Set first, so encode calls and a second finish return at once, even if this finish
        // throws.
        finished = true;
        try {
            if (videoPending != null) {
                // The held samples have no successor, so they take the last measured duration.
                writeVideo(videoPending, lastVideoDuration);
                videoPending = null;
            }
            if (audioPending != null) {
                writeAudio(audioPending, lastAudioDuration);
                audioPending = null;
            }
            // When no track was created, no header is written and the file is only closed.
            if (videoTrack != null || audioTrack != null) {
                muxer.finish();
            }
        } finally {
            // The channel is closed even when writing failed.
            channel.close();
        }
    }
}
