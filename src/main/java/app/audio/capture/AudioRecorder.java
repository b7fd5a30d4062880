/*
 * Captures microphone PCM on a background thread and hands it to a listener as timestamped frames.
 * start obtains a recorder from AudioRecordFactory, enables AudioEffects on its session and runs
 * recordLoop on a new thread. stop halts the recorder, which ends the loop, then joins the thread
 * and releases the mixer, effects and recorder. frameListener must be set before start, because
 * the loop calls it without a null check.
 */
package app.audio.capture;

import android.media.AudioRecord;

import app.audio.AudioEffects;
import sound.pipeline.capture.mixer.ChannelMixer;
import app.stream2.CircularByteBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioRecorder {
    private byte[] buffer = new byte[8192];
    private long baseNanoTime;
    private Thread thread;
    public  AudioFrameListener frameListener;
    private volatile boolean paused;

    private ChannelMixer denoiser = new ChannelMixer();
    private AudioEffects echoCanceller = new AudioEffects();

    private AudioRecord recorder;

    private void recordLoop() {
        recorder.startRecording();

        // The loop exits once stop() takes the recorder out of the recording state.
        while (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            // Taken before the blocking read, so it marks when the read began.
            long timestamp = System.nanoTime();
            int length = recorder.read(buffer, 0, buffer.length);
            // The array returned by the mixer replaces the field and is reused for the next read.
            buffer = denoiser.mixInto(buffer);

            AudioFrame frame = new AudioFrame();
            frame.data = ByteBuffer.allocateDirect(8192);
            // Each frame gets its own direct copy, so the next read cannot overwrite data a
            // listener still holds; put leaves the position at the end, so it is rewound
            // afterwards.
            frame.data.put(buffer);
            ((Buffer) frame.data).position(0);
            frame.length = length;
            // Relative to setBaseNanoTime, e.g. a base of 1000000 and a reading of 1500000 give
            // 500000 ns.
            frame.timestamp = timestamp - baseNanoTime;

            // While paused, data is still read and dropped, so the recorder keeps draining.
            if (!paused) {
                frameListener.onFrame(frame);
            }
        }
    }
    public void start() {
        recorder = AudioRecordFactory.getRecorder();
        if (recorder == null) {
            return;
        }
        echoCanceller.enableEffects(recorder.getAudioSessionId());

        paused = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                recordLoop();
            }
        });
        thread.start();
    }
    public void setBaseNanoTime(long baseNanoTime) {
        this.baseNanoTime = baseNanoTime;
    }
    public void addFilter(CircularByteBuffer cbb) {
        denoiser.addSource(cbb);
    }
    public void setPaused(boolean value) {
        paused = value;
    }
    public void stop() {
        recorder.stop();

        try {
            // Waits for recordLoop to finish before releasing the mixer and recorder it uses.
            thread.join();
            if (denoiser != null) {
                denoiser.releaseAll();
            }
            echoCanceller.release();
            recorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void removeFilter(CircularByteBuffer cbb) {
        denoiser.removeSource(cbb);
    }
}
