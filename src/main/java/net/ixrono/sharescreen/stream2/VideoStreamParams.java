/*
 * Mutable video settings holding the capture context and projection, with defaults of 1280x720,
 * bitrate 2,097,152 and static frame rate on.
 */
package net.ixrono.sharescreen.stream2;

import android.content.Context;
import android.media.projection.MediaProjection;

public class VideoStreamParams {
	public Context context;
	public MediaProjection mediaProjection;
	public int width = 1280;
	public int height = 720;
	public int bitrate = 2 * 1024 * 1024;
	public boolean staticFrameRate = true;
}
