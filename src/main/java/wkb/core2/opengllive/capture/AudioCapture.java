/*
 * Records microphone audio on a background thread and hands each read buffer to the listener, then
 * drains two mix buffers from the shared players and passes them on tagged 1 and 2. start wires
 * the mix buffers, allocates the read buffer and launches the thread; stop clears the running
 * flag, joins the thread and stops the recorder. While paused, reads continue but their data is
 * dropped.
 */
package wkb.core2.opengllive.capture;

import android.media.AudioRecord;

import app.stream2.CircularByteBuffer;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core.BoardController;
import app.audio.capture.AudioRecordFactory;

import wkb.core2.recorderutil2.AudioEncodeConfig;
import wkb.core2.recorderutil2.OnErrorListener;

public class AudioCapture {

	private AudioEncodeConfig mAudioEncodeConfig;
	private AudioRecord mAudioRecord;

	private byte[] mRecordBuffer;

	private Thread mRecordThread;

	private AtomicBoolean isRunning = new AtomicBoolean(false);
	private AtomicBoolean pause = new AtomicBoolean(false);

	private OnBufferAvailableListener onBufferAvailableListener;
	private OnErrorListener onErrorListener;
	private CircularByteBuffer audioOutputByteBuffer, videoOutputByteBuffer;

	public AudioCapture(){
		mAudioEncodeConfig = new AudioEncodeConfig();
	}

	private void prepare(){
		// Four bytes per unit of sample rate, so a rate of 44100 gives 176,400 bytes per read.
		mRecordBuffer = new byte[mAudioEncodeConfig.sampleRate*4];
	}

	public void contine(){
		if (isRunning.get()) {
			if (pause.get()) {
				pause.set(false);
			}
		}
	}

	/**
	 * Pause and resume only act while capture is running.
	 */
	public void pause(){
		if (isRunning.get()) {
			if (!pause.get()) {
				pause.set(true);
			}
		}
	}

	public void setOnBufferAvailableListener(OnBufferAvailableListener onBufferAvailableListener) {
		this.onBufferAvailableListener = onBufferAvailableListener;
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}

	public void start(){
		if(isRunning.get())return;
		audioOutputByteBuffer = BoardController.getInstance().getMp3Player().getOutputBuffer(1);
		if (onBufferAvailableListener != null) {
			// Ids 1 and 2 registered here match the tags used for the mix buffers in doCapture.
			onBufferAvailableListener.onMixAudioAdd(1, 44100);
		}
		videoOutputByteBuffer = BoardController.getInstance().getMediaPlayer().getOutputByteBuffer(1);
		if (onBufferAvailableListener != null) {
			onBufferAvailableListener.onMixAudioAdd(2, 44100);
		}
		prepare();
		mAudioRecord = AudioRecordFactory.getRecorder();
		// Without a recorder, isRunning stays false, so stop does nothing and start can be called
		// again.
		if (mAudioRecord == null) {
			return;
		}
		// A fresh flag means a new session never starts paused.
		pause = new AtomicBoolean(false);
		isRunning.set(true);
		mRecordThread = new Thread(new Runnable() {

			@Override
			public void run() {
				doCapture();
			}
		});
		mRecordThread.start();
	}

	public void stop(){
		if (!isRunning.get()) {
			return;
		}
		isRunning.set(false);
		try {
			// The recorder is stopped only after the capture thread has finished its last read.
			mRecordThread.join();
			mRecordThread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAudioRecord.stop();
	}

	private void doCapture(){

		mAudioRecord.startRecording();

		// If recording could not begin, the listener gets error code "2" and the thread exits.
		if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			if (onErrorListener != null) {
				onErrorListener.onError("2");
			}
			return;
		}

	    while (isRunning.get() && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
			int length = mAudioRecord.read(mRecordBuffer, 0, mRecordBuffer.length);
			// Empty or failed reads and paused rounds continue before the try block, so they skip
			// the 50 ms pacing.
			if (length <= 0) {
				continue;
			}

			long s = System.nanoTime();

			if (pause.get()) {
				continue;
			}

			try {
				if (onBufferAvailableListener != null) {
					// A full read passes the shared buffer itself; a short read passes a copy
					// trimmed to length.
					onBufferAvailableListener.onAudioBufferAvailable(length == mRecordBuffer.length
									? mRecordBuffer : Arrays.copyOf(mRecordBuffer, length),
							mAudioEncodeConfig.sampleRate, mAudioEncodeConfig.channnelCount);

					// 开启合音，则在此合并
					int available = audioOutputByteBuffer.available2();
					// Drains the count reported by available2 into a new array and forwards it
					// tagged 1; nothing is sent when that count is zero.
					if (available > 0) {
						byte[] mixAudioData = new byte[available];
						try {
							audioOutputByteBuffer.getInputStream().read(mixAudioData);
						} catch (IOException e) {
							e.printStackTrace();
						}
						onBufferAvailableListener.onMixAudioBufferAvailable(1, mixAudioData, 44100);
					}

					available = videoOutputByteBuffer.available2();
					if (available > 0) {
						byte[] mixAudioData = new byte[available];
						try {
							videoOutputByteBuffer.getInputStream().read(mixAudioData);
						} catch (IOException e) {
							e.printStackTrace();
						}
						onBufferAvailableListener.onMixAudioBufferAvailable(2, mixAudioData, 44100);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// 每轮至少间隔50毫秒
					long interval = (50L - (System.nanoTime() - s) / 1000000L);
					if (interval > 0)
						Thread.sleep(interval);

				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}
}
