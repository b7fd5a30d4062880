package core.muxer.mp4.cache;

import org.jcodec.common.Codec;
import org.jcodec.common.IntArrayList;
import org.jcodec.common.LongArrayList;
import org.jcodec.containers.mp4.boxes.SampleToChunkBox;
import org.jcodec.containers.mp4.boxes.TimeToSampleBox;

import java.util.List;

import core.muxer.mp4.model.AdtsHeaderConfig;

/**
 * Keeps the sample tables of an mp4 file while it is being written, so that the file can be
 * finished from them after the writer was interrupted. The cache* methods record one table entry of
 * the track with the given codec; the get* methods return the tables read back for repair.
 */
public interface MuxerInfoCache {

    void cacheAudioAdtsHeader(AdtsHeaderConfig adtsHeaderConfig);

    void cacheVideoChunkOffset(long chunkOffset, Codec codec, long timeUs);

    void cacheVideoKeyFrame(int keyframe, Codec codec, long timeUs);

    void cacheVideoSampleDuration(TimeToSampleBox.TimeToSampleEntry sampleDuration, Codec codec, long timeUs);

    void cacheVideoSampleSizes(int sampleSize, Codec codec, long timeUs);

    void cacheVideoSamplesInChunks(SampleToChunkBox.SampleToChunkEntry samplesInChunks, Codec codec, long timeUs);

    AdtsHeaderConfig getAduioAdtsHeader();

    byte[] getPPS();

    byte[] getSPS();

    LongArrayList getVideoChunkOffsets(Codec codec);

    IntArrayList getVideoKeyFrame(Codec codec);

    List<TimeToSampleBox.TimeToSampleEntry> getVideoSampleDuration(Codec codec);

    IntArrayList getVideoSampleSizes(Codec codec);

    List<SampleToChunkBox.SampleToChunkEntry> getVideoSamplesInChunks(Codec codec);

    void savePPS(byte[] pps);

    void saveSPS(byte[] sps);
}
