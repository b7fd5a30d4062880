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
	private final AudioConnector connector;
	private AudioRecord recorder;
	private Thread thread;
	private volatile boolean running;

	public AudioStream(AudioChannel channel, AudioConnector connector) {
		this.channel = channel;
		this.connector = connector;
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
		running = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] block = new byte[2048];
				while (running) {
					int read = recorder.read(block, 0, block.length);
					if (read <= 0) {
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
						if (running) {
							running = false;
							notifyClosed();
						}
					}
				}
			}
		}, TAG);
		thread.start();
	}

	@Override
	public void stop() {
		running = false;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		thread = null;
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (IllegalStateException ignored) {
			}
			recorder.release();
			recorder = null;
		}
		connector.close();
	}
}
