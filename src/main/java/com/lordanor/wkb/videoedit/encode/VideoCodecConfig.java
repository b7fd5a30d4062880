package com.lordanor.wkb.videoedit.encode;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Holds the H.264 encoder settings for a size and frame rate: input from a surface, a key frame
 * every second and about 4 bits per pixel per second.
 */
public class VideoCodecConfig {
    public final String mimeType;
    public final int width;
    public final int height;
    public final int frameRate;
    public final int bitrate;

    public VideoCodecConfig(int width, int height, int frameRate) {
        this.mimeType = "video/avc";
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = width * height * 4;
    }

    public MediaFormat toMediaFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        return format;
    }
}
