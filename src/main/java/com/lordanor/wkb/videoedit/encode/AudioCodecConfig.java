/*
 * Holds the settings for an AAC-LC audio encoder and turns them into a MediaFormat. The MIME type,
 * bitrate and max input size are fixed in the constructor, while sample rate and channel count
 * come from the caller.
 */
package com.lordanor.wkb.videoedit.encode;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public class AudioCodecConfig {
    public final String mimeType;
    public final int sampleRate;
    public final int channelCount;
    public final int bitrate;
    public final int maxInputSize;

    public AudioCodecConfig(int sampleRate, int channelCount) {
        this.mimeType = "audio/mp4a-latm";
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        // 64 * 1000 gives 64000 bits per second, and 8 * 1024 gives an 8192-byte input limit.
        this.bitrate = 64 * 1000;
        this.maxInputSize = 8 * 1024;
    }

    /**
     * createAudioFormat already sets MIME, rate and channels, so the setters below restate them
     * and add the AAC LC profile and bitrate; maxInputSize is not put into the format.
     */
    public MediaFormat toMediaFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
        format.setString(MediaFormat.KEY_MIME, mimeType);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

        return format;
    }

    @Override
    public String toString() {
        return "AudioEncodeConfig{" +
                "mimeType=" + mimeType +
                ", sampleRate=" + sampleRate +
                ", channnelCount=" + channelCount +
                ", bitrate=" + bitrate +
                ", maxInputSize=" + maxInputSize +
                '}';
    }

}
