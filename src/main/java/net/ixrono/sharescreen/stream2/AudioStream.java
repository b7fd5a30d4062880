package net.ixrono.sharescreen.stream2;

import android.media.AudioRecord;
import android.util.Log;

import app.audio.capture.AudioRecordFactory;

import net.ixrono.sharescreen.common.StreamException;
import net.ixrono.utils.audioutils.AudioChannel;

import java.io.IOException;

/**
 * Microphone audio with the channel's sources mixed in, sent as raw 16-bit little-endian PCM
 * (the rate and channels AudioRecordFactory settles on), one block per send.
 */
public class AudioStream extends MediaStream {
	private static final String TAG = "AudioStream";

	private final AudioChannel channel;
	private AudioRecord recorder;

	public AudioStream(AudioChannel channel, AudioConnector connector) {
		super(connector);
		this.channel = channel;
	}

	/**
	 * Mixes the sources into one recorded block; the returned array is what is sent.
	 */
	protected byte[] mix(byte[] pcm) {
		return channel.getMixAudioData(pcm);
	}

	@Override
	public void start() throws StreamException {
		recorder = AudioRecordFactory.getRecorder();
		if (recorder == null) {
			throw new StreamException("no microphone");
		}
		recorder.startRecording();
		startThread(new Runnable() {
			@Override
			public void run() {
				byte[] block = new byte[2048];
				while (running) {
					int read = recorder.read(block, 0, block.length);
					if (read < 0) {
						// The microphone failed: the loop ends and the share goes on without sound.
						Log.w(TAG, "read failed: " + read);
						break;
					}
					if (read == 0) {
						continue;
					}
					byte[] out = mix(block);
					if (out == null) {
						out = block;
					}
					try {
						connector.send(out, 0, read);
					} catch (IOException e) {
						Log.w(TAG, "send failed", e);
						notifyClosed();
					}
				}
			}
		}, TAG);
	}

	@Override
	protected void release() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (IllegalStateException ignored) {
			}
			recorder.release();
			recorder = null;
		}
	}
}
