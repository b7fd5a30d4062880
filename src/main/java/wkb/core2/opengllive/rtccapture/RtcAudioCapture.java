/*
 * Pulls audio from two circular byte buffers, taken from the board's MP3 player and media player,
 * and hands it to an OnRtcBufferAvailableListener about every 200 ms. start switches on output
 * slot 1 of both players, registers both buffers as sources of a ChannelMixer and starts a thread
 * that runs doCapture. stop undoes these steps and joins the thread. When both buffers hold data
 * the mixer fills the chunk; otherwise the one buffer that has data is read directly. pause and
 * contine flip a flag that the loop checks before doing any work.
 */
package wkb.core2.opengllive.rtccapture;

import sound.pipeline.capture.mixer.ChannelMixer;
import app.stream2.CircularByteBuffer;
import app.core.BoardController;

import java.util.concurrent.atomic.AtomicBoolean;

public class RtcAudioCapture {
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    private AtomicBoolean pause = new AtomicBoolean(false);
    private ChannelMixer audioChannel;
    private byte[] mBuffer;
    private Thread mRecordThread;
    private OnRtcBufferAvailableListener onBufferAvailableListener;
    private CircularByteBuffer audioOutputByteBuffer;
    private CircularByteBuffer videoOutputByteBuffer;

    public RtcAudioCapture() {
        audioChannel = new ChannelMixer();
        mBuffer = new byte[882 * 4];
    }


    /**
     * Loops until isRunning is cleared. Nothing is read while no listener is set, so the data
     * stays in the buffers.
     */
    private void doCapture() {
        while (isRunning.get()) {
            long recordTime = System.nanoTime();
            if (pause.get()) {
                continue;
            }
            try {
                if (onBufferAvailableListener != null) {
                    int jpgAvailable = audioOutputByteBuffer.available2();
                    int mediaAvailable = videoOutputByteBuffer.available2();
                    if (jpgAvailable > 0 || mediaAvailable > 0) {
                        // The chunk size follows what is available. With 3528 bytes in the MP3
                        // buffer and 1764 in the media buffer, a 1764-byte array is mixed. With
                        // 3528 and 0, the MP3 buffer alone fills a 3528-byte array.
                        byte[] buffer = jpgAvailable > 0 && mediaAvailable > 0 ? new byte[Math.min(jpgAvailable, mediaAvailable)] : jpgAvailable > 0 ? new byte[jpgAvailable] : new byte[mediaAvailable];
                        if (jpgAvailable > 0 && mediaAvailable > 0) {
                            // 两路都有数据时混音
                            audioChannel.mixInto(buffer);
                        } else if (jpgAvailable > 0) {
                            audioOutputByteBuffer.getInputStream().read(buffer);
                        } else {
                            videoOutputByteBuffer.getInputStream().read(buffer);
                        }

                        onBufferAvailableListener.onAudioBufferAvailable(buffer, 44100, 2);
                    }
                }
            } catch (Exception e) {
                // The exception is printed and the loop goes on, so one failed read does not end
                // capture.
                e.printStackTrace();
            } finally {
                // 每轮间隔200毫秒
                long delay = 200 - (System.nanoTime() - recordTime) / 1000000;
                // The elapsed milliseconds are subtracted so that rounds start 200 ms apart: a
                // round that took 30 ms sleeps 170 ms, and one that took over 200 ms does not
                // sleep.
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void addAudioChannel(CircularByteBuffer inputStream) {
        audioChannel.addSource(inputStream);
    }

    /**
     * Takes effect only while running and paused; otherwise it returns without change.
     */
    public void contine() {
        if (!isRunning.get() || !pause.get()) {
            return;
        }
        pause.set(false);
    }

    public void pause() {
        if (!isRunning.get() || pause.get()) {
            return;
        }
        pause.set(true);
    }

    public void removeAudioChannel(CircularByteBuffer inputStream) {
        audioChannel.removeSource(inputStream);
    }

    public void setOnBufferAvailableListener(OnRtcBufferAvailableListener l) {
        this.onBufferAvailableListener = l;
    }

    /**
     * Does nothing if already running.
     */
    public void start() {
        if (isRunning.get()) {
            return;
        }

        // Both players are asked for output buffer 1 and switched on for it before the buffers are
        // added as mixer sources.
        audioOutputByteBuffer = BoardController.getInstance().getMp3Player().getOutputBuffer(1);

        BoardController.getInstance().getMp3Player().setOutputFlag(1, true);

        videoOutputByteBuffer = BoardController.getInstance().getMediaPlayer().getOutputByteBuffer(1);
        BoardController.getInstance().getMediaPlayer().setFlag(1, true);

        addAudioChannel(audioOutputByteBuffer);
        addAudioChannel(videoOutputByteBuffer);

        // The pause flag is replaced with a fresh false one, so a pause left over from an earlier
        // run does not carry over.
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

    /**
     * The listener is cleared first, so the loop stops delivering before the players and mixer are
     * detached. The join then waits for the current round to finish, including its sleep of up to
     * 200 ms.
     */
    public void stop() {
        if (!isRunning.get()) {
            return;
        }
        onBufferAvailableListener = null;
        BoardController.getInstance().getMp3Player().setOutputFlag(1, false);
        removeAudioChannel(audioOutputByteBuffer);

        BoardController.getInstance().getMediaPlayer().setFlag(1, false);
        removeAudioChannel(videoOutputByteBuffer);

        isRunning.set(false);
        try {
            mRecordThread.join();
            mRecordThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
