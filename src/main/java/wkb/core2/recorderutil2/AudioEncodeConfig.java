/*
 * Holds the AAC encoder settings (stereo, 64 kbps, 16384-byte max input) and a sample rate picked
 * by index through AudioRecordFactory. toFormat turns these settings into the MediaFormat that the
 * encoder is configured with. The framerate inherited from RecordConfig sets how big
 * AudioEncoder's capture buffer is.
 */
package wkb.core2.recorderutil2;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import app.audio.capture.AudioRecordFactory;

public class AudioEncodeConfig extends RecordConfig{
	
	public final String codecName = "";
	public final String mimeType = "audio/mp4a-latm";
	public final int channnelCount;
    public final int sampleRate;
    public final int bitrate ;
    public final int maxInputSize ;
    public final int samplesPerFrame ;
    
	public AudioEncodeConfig() {
		// With no argument, sample-rate index 1 is used.
		this(1);
	}

    public AudioEncodeConfig(int sampleRateIndex) {
		super();
		sampleRate = AudioRecordFactory.initSampleRate(sampleRateIndex);
		samplesPerFrame = 1024  * 4;
		channnelCount = 2;
		bitrate = 64000;
		maxInputSize = 16384;
		
	}

	/**
	 * Requests the AAC LC profile and copies the sample rate, channel count, bitrate and max input
	 * size into a new MediaFormat.
	 */
	public MediaFormat toFormat() {
		  MediaFormat format = MediaFormat.createAudioFormat(mimeType, sampleRate, channnelCount);
          format.setString(MediaFormat.KEY_MIME, mimeType);
          format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
          format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
          format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channnelCount);
          format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
          format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
                 
          return format;
	    }
	
	public String toString() {
        return "AudioEncodeConfig{}";
    }
}
