/*
 * Saves MP4 muxer bookkeeping so a recording's tables can be rebuilt later. Each cache* call wraps
 * one table entry in a RecoverableMuxerInfo and appends it as one JSON line to a file under
 * StoragePaths.muxInfoDir, named by the constructor argument. SPS, PPS and the ADTS header go
 * instead to the default SharedPreferences under fixed keys, which every instance shares whatever
 * its name. recoverMuxerInfo later replays that file on a background thread into in-memory lists,
 * and the get* methods hand those lists out. The codec argument picks the target: H264 selects the
 * video record types and lists, and any other codec selects the audio ones.
 */
package wkb.core2.recorderutil2;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import app.StoragePaths;
import app.ViewHost;

import core.muxer.mp4.cache.MuxerInfoCache;
import core.muxer.mp4.model.AdtsHeaderConfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.jcodec.common.Codec;
import org.jcodec.common.IntArrayList;
import org.jcodec.common.LongArrayList;
import org.jcodec.containers.mp4.boxes.SampleToChunkBox;
import org.jcodec.containers.mp4.boxes.TimeToSampleBox;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * No method here is synchronized, and recoverMuxerInfo fills the lists on its own thread, so
 * callers should read the get* results only after onReady.
 */
public class RecoverableMp4MuxerInfoCache implements MuxerInfoCache {
  private static final String TAG = "DefaultMp4Cache";

  private static final String PPS = "pps";
  private static final String SPS = "sps";
  private static final String ADTS_HEADER = "adts_header";

  /**
   * Only recoverMuxerInfo fills these lists; the cache* methods write to the file and never touch
   * them.
   */
  private IntArrayList videoSampleSizes = IntArrayList.createIntArrayList();
  private IntArrayList audioSampleSizes = IntArrayList.createIntArrayList();

  private IntArrayList videoKeyFrame = IntArrayList.createIntArrayList();
  private IntArrayList audioKeyFrame = IntArrayList.createIntArrayList();
  private LongArrayList videoChunkOffsets = LongArrayList.createLongArrayList();
  private LongArrayList aduioChunkOffsets = LongArrayList.createLongArrayList();
  private List<SampleToChunkBox.SampleToChunkEntry> videoSamplesInChunks = new ArrayList<>();
  private List<SampleToChunkBox.SampleToChunkEntry> audioSamplesInChunks = new ArrayList<>();
  private List<TimeToSampleBox.TimeToSampleEntry> videoSampleDuration = new ArrayList<>();
  private List<TimeToSampleBox.TimeToSampleEntry> audioSampleDuration = new ArrayList<>();
  /**
   * PCM records are kept apart from the audio lists and reach callers only through
   * getPCMChunkOffset and getPCMSamplesInChunks.
   */
  private List<SampleToChunkBox.SampleToChunkEntry> pCMSamplesInChunks = new ArrayList<>();
  private LongArrayList pCMChunkOffset = LongArrayList.createLongArrayList();

  private Gson gson;

  private File cacheInfoFile;

  /**
   * Each stream is opened lazily on first use and stays open until closeIn, closeOut or closeAll.
   */
  private BufferedReader in;
  private BufferedWriter out;
  private String name;
  /**
   * When true, writeJson returns before opening a writer, so an instance made for recovery never
   * opens, and so never empties, the cache file.
   */
  boolean isRepair;

  public RecoverableMp4MuxerInfoCache(String name){
    this(name,false);
  }

  public RecoverableMp4MuxerInfoCache(String name,boolean isRepair) {
    this.name=name;
    this.isRepair= isRepair;
    // Lenient mode lets recoverMuxerInfo accept lines that strict JSON parsing would reject.
    gson = new GsonBuilder()
      .setLenient()
      .create();
  }

  private boolean canRead() {
    return in != null && gson != null;
  }

  private boolean canWrite() {
    return out != null && gson != null;
  }

  private void closeIn() {
    if (in != null) {
      try {
        in.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  private void closeOut() {
    if (out != null) {
      try {
        out.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Needs cacheInfoFile to be set first; recoverMuxerInfo assigns it just before calling this. If
   * the file can't be opened, the trace is printed and null is returned.
   */
  private BufferedReader getCacheInputStream() {
    if (in == null) {
      try {
        in = new BufferedReader(new FileReader(cacheInfoFile));
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
    }
    return in;
  }

  /**
   * FileWriter opened without append mode empties any existing file, so the first record written
   * in a session discards every record from earlier sessions. If opening fails, this returns null
   * and writeJson drops the record.
   */
  private BufferedWriter getCacheOutputStream() {
    if (out == null) {
      cacheInfoFile=new File(StoragePaths.muxInfoDir,name);
      if (!cacheInfoFile.getParentFile().exists()) {
        cacheInfoFile.getParentFile().mkdirs();
      }
      try {
        out = new BufferedWriter(new FileWriter(cacheInfoFile));
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return out;
  }

  private SharedPreferences getSharedPreferences() {
    return PreferenceManager.getDefaultSharedPreferences(ViewHost.INSTANCE.getContext());
  }

  /**
   * Lets recovery skip a line the parser rejects, such as a record cut short, instead of failing
   * the whole read.
   */
  private boolean isGoodJson(String json) {
    try {
      JsonParser parser = new JsonParser();
      parser.parse(json);
      return true;
    } catch (JsonParseException e) {
      return false;
    }
  }

  private boolean isH264(Codec codec) {
    return codec == Codec.H264;
  }

  // In repair mode the cache is only read back, never written.
  private void writeJson(RecoverableMuxerInfo info) {
    if (isRepair ) return;
    try {
      // Each record is one line, flushed at once, so it reaches the file before the next call
      // returns.
      BufferedWriter out = canWrite() ? this.out : getCacheOutputStream();
      if (out == null) return;
      out.write(gson.toJson(info));
      out.newLine();
      out.flush();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void cacheAudioAdtsHeader(AdtsHeaderConfig adtsHeaderConfig) {
    SharedPreferences preferences = getSharedPreferences();
    // Saved in SharedPreferences rather than the cache file, so it is stored even in repair mode.
    String json = new Gson().toJson(adtsHeaderConfig);
    preferences.edit().putString(ADTS_HEADER, json).apply();
  }

  /**
   * PCM records use their own type codes and ignore the H264/audio routing of the methods below.
   */
  public void cachePCMChunkOffset(long chunkOffset) {
    RecoverableMuxerInfo info = new RecoverableMuxerInfo();
    info.setType(RecoverableMuxerInfo.TYPE_PCM_CHUNK_OFFSET);
    info.setChunkOffset(chunkOffset);
    writeJson(info);
  }

  public void cachePCMSamplesInChunks(SampleToChunkBox.SampleToChunkEntry samplesInChunks) {
    RecoverableMuxerInfo info = new RecoverableMuxerInfo();
    info.setType(RecoverableMuxerInfo.TYPE_PCM_SAMPLES_IN_CHUNKS);
    info.setSamplesInChunks(samplesInChunks);
    writeJson(info);
  }

  public void cachePCMTotalFrames(int totalFrames) {

  }

  @Override
  public void cacheVideoChunkOffset(long chunkOffset, Codec codec, long timeUs) {
    RecoverableMuxerInfo info = new RecoverableMuxerInfo();
    // Example: codec H264 gives TYPE_CHUNK_OFFSET (1), and any other codec gives
    // TYPE_AUDIO_CHUNK_OFFSET (5). The four methods below follow the same pattern.
    info.setType(isH264(codec) ? RecoverableMuxerInfo.TYPE_CHUNK_OFFSET
      : RecoverableMuxerInfo.TYPE_AUDIO_CHUNK_OFFSET);
    info.setChunkOffset(chunkOffset);
    writeJson(info);
  }

  @Override
  public void cacheVideoKeyFrame(int keyframe, Codec codec, long timeUs) {
    RecoverableMuxerInfo info = new RecoverableMuxerInfo();
    info.setType(isH264(codec) ? RecoverableMuxerInfo.TYPE_KEY_FRAME
      : RecoverableMuxerInfo.TYPE_AUDIO_KEY_FRAME);
    info.setKeyframe(keyframe);
    writeJson(info);
  }

  @Override
  public void cacheVideoSampleDuration(TimeToSampleBox.TimeToSampleEntry sampleDuration,
                                       Codec codec, long timeUs) {
    RecoverableMuxerInfo info = new RecoverableMuxerInfo();
    info.setType(isH264(codec) ? RecoverableMuxerInfo.TYPE_SAMPLE_DURATION
      : RecoverableMuxerInfo.TYPE_AUDIO_SAMPLE_DURATION);
    info.setSampleDurations(sampleDuration);
    writeJson(info);
  }

  @Override
  public void cacheVideoSampleSizes(int sampleSize, Codec codec, long timeUs) {
    RecoverableMuxerInfo info = new RecoverableMuxerInfo();
    info.setType(isH264(codec) ? RecoverableMuxerInfo.TYPE_SAMPLE_SIZE
      : RecoverableMuxerInfo.TYPE_AUDIO_SAMPLE_SIZE);
    info.setSampleSizes(sampleSize);
    writeJson(info);
  }

  @Override
  public void cacheVideoSamplesInChunks(SampleToChunkBox.SampleToChunkEntry samplesInChunks,
                                        Codec codec, long timeUs) {
    RecoverableMuxerInfo info = new RecoverableMuxerInfo();
    info.setType(isH264(codec) ? RecoverableMuxerInfo.TYPE_SAMPLES_IN_CHUNKS
      : RecoverableMuxerInfo.TYPE_AUDIO_SAMPLES_IN_CHUNKS);
    info.setSamplesInChunks(samplesInChunks);
    writeJson(info);
  }

  public void closeAll() {
    closeIn();
    closeOut();
  }

  public void deleteCacheFile() {
    // Does nothing until a write or recoverMuxerInfo has set cacheInfoFile.
    if (cacheInfoFile != null && cacheInfoFile.exists()) {
      cacheInfoFile.delete();
    }
  }

  @Override
  public AdtsHeaderConfig getAduioAdtsHeader() {
    SharedPreferences preferences = getSharedPreferences();
    String json = preferences.getString(ADTS_HEADER, "");
    return gson.fromJson(json, AdtsHeaderConfig.class);
  }

  public LongArrayList getPCMChunkOffset() {
    return pCMChunkOffset;
  }

  public List<SampleToChunkBox.SampleToChunkEntry> getPCMSamplesInChunks() {
    return pCMSamplesInChunks;
  }

  public int getPCMTotalFrames() {
    return 0;
  }

  @Override
  public byte[] getPPS() {
    SharedPreferences preferences = getSharedPreferences();

    String sps = preferences.getString(PPS, "");

    return Base64.decode(sps, Base64.DEFAULT);
  }

  @Override
  public byte[] getSPS() {
    SharedPreferences preferences = getSharedPreferences();

    String sps = preferences.getString(SPS, "");

    return Base64.decode(sps, Base64.DEFAULT);
  }

  @Override
  public LongArrayList getVideoChunkOffsets(Codec codec) {
    // Returns the live list itself, so any change the caller makes shows up in later calls.
    return isH264(codec) ? videoChunkOffsets : aduioChunkOffsets;
  }

  @Override
  public IntArrayList getVideoKeyFrame(Codec codec) {
    return isH264(codec) ? videoKeyFrame : audioKeyFrame;
  }

  @Override
  public List<TimeToSampleBox.TimeToSampleEntry> getVideoSampleDuration(Codec codec) {
    return isH264(codec) ? videoSampleDuration : audioSampleDuration;
  }

  @Override
  public IntArrayList getVideoSampleSizes(Codec codec) {
    return isH264(codec) ? videoSampleSizes : audioSampleSizes;
  }

  @Override
  public List<SampleToChunkBox.SampleToChunkEntry> getVideoSamplesInChunks(Codec codec) {
    return isH264(codec) ? videoSamplesInChunks : audioSamplesInChunks;
  }

  /**
   * Starts a new thread and returns at once. Each valid line is appended to the list for its type,
   * so calling this twice on one instance adds every entry twice.
   */
  public void recoverMuxerInfo(final OnRecoverInfoListener onRecoverInfoListener) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        // Assigned here so that closeAll and deleteCacheFile act on this file after recovery.
        cacheInfoFile=new File(StoragePaths.muxInfoDir,name);
        if (cacheInfoFile.exists() && cacheInfoFile.length() > 0) {
          long fileSize = cacheInfoFile.length();
          long readSize = 0;

          try {
            String line;
            // Reuses a reader that is already open; otherwise it opens the file named above.
            BufferedReader in = canRead() ? RecoverableMp4MuxerInfoCache.this.in : getCacheInputStream();
            while ((line = in.readLine()) != null) {
              // Progress counts characters per line and leaves out line breaks, so it is an
              // estimate: in a 1000-byte file, a first line of 50 characters reports 5.
              readSize += line.length();

              if (onRecoverInfoListener != null && fileSize != 0) {
                onRecoverInfoListener.onProgress((int) (100 * readSize / fileSize));
              }

              if (!isGoodJson(line)) continue;

              RecoverableMuxerInfo info = gson.fromJson(line, RecoverableMuxerInfo.class);

              // Types without a case here, such as composition offsets, are ignored. PCM chunk
              // offsets and samples-in-chunks records go to their own lists, apart from audio.
              switch (info.getType()) {
                case RecoverableMuxerInfo.TYPE_CHUNK_OFFSET:
                  videoChunkOffsets.add(info.getChunkOffset());
                  break;
                case RecoverableMuxerInfo.TYPE_SAMPLE_DURATION:
                  videoSampleDuration.add(info.getSampleDurations());
                  break;
                case RecoverableMuxerInfo.TYPE_SAMPLES_IN_CHUNKS:
                  videoSamplesInChunks.add(info.getSamplesInChunks());
                  break;
                case RecoverableMuxerInfo.TYPE_PCM_SAMPLES_IN_CHUNKS:
                  pCMSamplesInChunks.add(info.getSamplesInChunks());
                  break;
                case RecoverableMuxerInfo.TYPE_PCM_CHUNK_OFFSET:
                  pCMChunkOffset.add(info.getChunkOffset());
                  break;
                case RecoverableMuxerInfo.TYPE_AUDIO_CHUNK_OFFSET:
                  aduioChunkOffsets.add(info.getChunkOffset());
                  break;
                case RecoverableMuxerInfo.TYPE_SAMPLE_SIZE:
                  videoSampleSizes.add(info.getSampleSizes());
                  break;
                case RecoverableMuxerInfo.TYPE_AUDIO_SAMPLE_SIZE:
                  audioSampleSizes.add(info.getSampleSizes());
                  break;
                case RecoverableMuxerInfo.TYPE_AUDIO_SAMPLES_IN_CHUNKS:
                  audioSamplesInChunks.add(info.getSamplesInChunks());
                  break;
                case RecoverableMuxerInfo.TYPE_KEY_FRAME:
                  videoKeyFrame.add(info.getKeyframe());
                  break;
                case RecoverableMuxerInfo.TYPE_AUDIO_KEY_FRAME:
                  audioKeyFrame.add(info.getKeyframe());
                  break;
                case RecoverableMuxerInfo.TYPE_AUDIO_SAMPLE_DURATION:
                  audioSampleDuration.add(info.getSampleDurations());
                  break;
              }
            }
          } catch (IOException e) {
            e.printStackTrace();
          } finally {
            // The reader is closed even when reading throws.
            closeIn();
          }
        }

        // Fires on the recovery thread, also when the file was missing or empty and nothing was
        // read.
        if (onRecoverInfoListener != null) {
          onRecoverInfoListener.onReady();
        }
      }
    }).start();
  }

  @Override
  public void savePPS(byte[] pps) {
    // Base64 turns the raw bytes into a string that can be stored as a preference; getPPS reverses
    // it with the same flag.
    String pps64 = Base64.encodeToString(pps, Base64.DEFAULT);

    getSharedPreferences().edit().putString(PPS, pps64).apply();
  }

  @Override
  public void saveSPS(byte[] sps) {
    String sps64 = Base64.encodeToString(sps, Base64.DEFAULT);

    getSharedPreferences().edit().putString(SPS, sps64).apply();
  }

  /**
   * Callbacks from recoverMuxerInfo run on its worker thread, not on the caller's thread.
   */
  public interface OnRecoverInfoListener {
    void onProgress(int percent);

    void onError(String err);

    void onReady();
  }
}
