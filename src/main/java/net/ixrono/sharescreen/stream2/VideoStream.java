/*
 * Encodes the screen as H.264. start needs a projection; it configures a surface-input encoder,
 * points a virtual display at that surface and starts a thread that drains the encoder into the
 * connector. The stream ends itself through notifyClosed when the projection stops or a send
 * fails. stop then calls release, which frees the display, the encoder and the surface.
 */
package net.ixrono.sharescreen.stream2;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import net.ixrono.sharescreen.common.StreamException;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Screen video: the MediaProjection draws into a virtual display whose surface feeds an H.264
 * encoder; the encoded stream goes to the connector as Annex-B bytes (start codes, SPS/PPS
 * first), in the order the encoder gives them.
 */
public class VideoStream extends MediaStream {
	private static final String TAG = "VideoStream";
	private static final String MIME = "video/avc";
	/**
	 * Also sets the repeat interval: 1000000 / 25 = 40000 µs.
	 */
	private static final int FRAME_RATE = 25;

	private final VideoStreamParams params;

	private MediaCodec codec;
	private VirtualDisplay display;
	private Surface inputSurface;

	public VideoStream(VideoStreamParams params, Connector connector) {
		super(connector);
		this.params = params;
	}

	@Override
	public void start() throws StreamException {
		if (params.mediaProjection == null) {
			throw new StreamException("no screen capture permission");
		}
		MediaFormat format = MediaFormat.createVideoFormat(MIME, params.width, params.height);
		// Input comes from a Surface drawn by the virtual display, not from byte buffers.
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		format.setInteger(MediaFormat.KEY_BIT_RATE, params.bitrate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
		// One key frame per second.
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		if (params.staticFrameRate) {
			// A still screen gives no new frames; repeating the last one keeps the rate steady.
			format.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, 1000000L / FRAME_RATE);
		}
		Surface surface;
		try {
			codec = MediaCodec.createEncoderByType(MIME);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			// MediaCodec allows createInputSurface only after configure and before start.
			surface = codec.createInputSurface();
			inputSurface = surface;
			codec.start();
		} catch (IOException | RuntimeException e) {
			// Frees whatever was created before the failure; display is still null at this point.
			release();
			throw new StreamException(e.getMessage());
		}
		int dpi = params.context.getResources().getDisplayMetrics().densityDpi;
		// Android 14 captures only with a callback registered; a stopped projection ends the stream.
		params.mediaProjection.registerCallback(new MediaProjection.Callback() {
			@Override
			public void onStop() {
				notifyClosed();
			}
		}, new Handler(Looper.getMainLooper()));
		// The display renders at the device screen's density straight into the encoder's input
		// surface.
		display = params.mediaProjection.createVirtualDisplay("ScreenShare", params.width, params.height, dpi,
				DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
		startThread(new Runnable() {
			@Override
			public void run() {
				drain();
			}
		}, TAG);
	}

	private void drain() {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		byte[] data = new byte[0];
		while (running) {
			int index;
			try {
				// The 10000 µs timeout means running is checked again at least every 10 ms.
				// Negative indices are status codes, not buffers, and are skipped.
				index = codec.dequeueOutputBuffer(info, 10000);
			} catch (IllegalStateException e) {
				// Once release has stopped the codec, dequeueing throws and the loop ends.
				break;
			}
			if (index < 0) {
				continue;
			}
			ByteBuffer buffer = codec.getOutputBuffer(index);
			if (buffer != null && info.size > 0) {
				// The copy array only grows and is reused. After frames of 12000 and then 3000
				// bytes, it stays 12000 bytes long.
				if (data.length < info.size) data = new byte[info.size];
				buffer.position(info.offset);
				// The codec config buffer holding SPS/PPS is copied and sent like any other
				// buffer.
				buffer.get(data, 0, info.size);
				try {
					connector.send(data, 0, info.size);
				} catch (IOException e) {
					Log.w(TAG, "send failed", e);
					// The output buffer is returned here because the break skips the release
					// below.
					codec.releaseOutputBuffer(index, false);
					notifyClosed();
					break;
				}
			}
			codec.releaseOutputBuffer(index, false);
		}
	}

	@Override
	protected void release() {
		// The display goes first so that it stops drawing into the surface before the encoder and
		// surface are freed.
		if (display != null) {
			display.release();
			display = null;
		}
		if (codec != null) {
			try {
				codec.stop();
			} catch (IllegalStateException ignored) {
			}
			codec.release();
			codec = null;
		}
		if (inputSurface != null) {
			inputSurface.release();
			inputSurface = null;
		}
	}
}
