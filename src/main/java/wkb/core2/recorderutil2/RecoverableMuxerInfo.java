/*
 * Holds one cached muxer record. Its type says which single payload field matters, and the other
 * fields keep their defaults. Gson writes the object by field name, so renaming a field or
 * renumbering a TYPE_ constant makes files written earlier read back wrongly.
 */
package wkb.core2.recorderutil2;

import core.muxer.mp4.model.CompositionOffsets;

import org.jcodec.containers.mp4.boxes.SampleToChunkBox;
import org.jcodec.containers.mp4.boxes.TimeToSampleBox;

public class RecoverableMuxerInfo {
  /**
   * These numbers are stored in every JSON line, so each must stay distinct and unchanged.
   */
  public static final int TYPE_SAMPLE_SIZE = 0;
  public static final int TYPE_CHUNK_OFFSET = 1;
  public static final int TYPE_SAMPLES_IN_CHUNKS = 2;
  public static final int TYPE_SAMPLE_DURATION = 3;
  public static final int TYPE_PCM_SAMPLES_IN_CHUNKS = 4;
  public static final int TYPE_AUDIO_CHUNK_OFFSET = 5;
  public static final int TYPE_KEY_FRAME = 6;
  public static final int TYPE_AUDIO_SAMPLE_SIZE = 7;
  public static final int TYPE_AUDIO_SAMPLES_IN_CHUNKS = 8;
  public static final int TYPE_AUDIO_KEY_FRAME = 9;
  public static final int TYPE_AUDIO_SAMPLE_DURATION = 10;
  /**
   * Has a matching payload field, but RecoverableMp4MuxerInfoCache neither writes nor reads this
   * type.
   */
  public static final int TYPE_COMPOSITION_OFFSETS = 11;
  public static final int TYPE_PCM_CHUNK_OFFSET = 12;

  private long chunkOffset;
  private TimeToSampleBox.TimeToSampleEntry sampleDurations;
  /**
   * Despite the plural name, holds a single sample size; each cacheVideoSampleSizes call writes
   * one record.
   */
  private int sampleSizes;
  private SampleToChunkBox.SampleToChunkEntry samplesInChunks;
  private CompositionOffsets compositionOffsets;
  private int keyframe;
  private int type;

  public long getChunkOffset() {
    return chunkOffset;
  }

  public CompositionOffsets getCompositionOffsets() {
    return compositionOffsets;
  }

  public int getKeyframe() {
    return keyframe;
  }

  public TimeToSampleBox.TimeToSampleEntry getSampleDurations() {
    return sampleDurations;
  }

  public int getSampleSizes() {
    return sampleSizes;
  }

  public SampleToChunkBox.SampleToChunkEntry getSamplesInChunks() {
    return samplesInChunks;
  }

  public int getType() {
    return type;
  }

  public void setChunkOffset(long chunkOffset) {
    this.chunkOffset = chunkOffset;
  }

  public void setCompositionOffsets(CompositionOffsets compositionOffsets) {
    this.compositionOffsets = compositionOffsets;
  }

  public void setKeyframe(int keyframe) {
    this.keyframe = keyframe;
  }

  public void setSampleDurations(TimeToSampleBox.TimeToSampleEntry sampleDurations) {
    this.sampleDurations = sampleDurations;
  }

  public void setSampleSizes(int sampleSizes) {
    this.sampleSizes = sampleSizes;
  }

  public void setSamplesInChunks(SampleToChunkBox.SampleToChunkEntry samplesInChunks) {
    this.samplesInChunks = samplesInChunks;
  }

  public void setType(int type) {
    this.type = type;
  }
}
