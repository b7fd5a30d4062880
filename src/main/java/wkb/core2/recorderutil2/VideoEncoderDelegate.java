package wkb.core2.recorderutil2;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Both callbacks run on the encoding thread. The buffer goes back to the codec as soon as
 * onVideoBufferAvailable returns.
 */
public interface VideoEncoderDelegate {
	void onVideoFormatChanged(MediaFormat format);
	void onVideoBufferAvailable(ByteBuffer buffer, MediaCodec.BufferInfo info);
}
