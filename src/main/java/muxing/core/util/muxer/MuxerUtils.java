/*
 * Moves encoded samples from the callers' threads to a single writer thread. That thread passes
 * each sample to every added SequenceEncoderMp4. Samples pass through a blocking queue in arrival
 * order, and each one reaches the encoders in the order they were added. The writer thread ends on
 * the END marker that stop queues. stop then finishes and drops the encoders, and turns the first
 * I/O error into an exception.
 */
package muxing.core.util.muxer;

import android.media.MediaCodec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import muxing.mp4.sequence.encoder.SequenceEncoderMp4;

/**
 * Hands encoded samples to the added mp4 encoders on one writer thread, so the capture threads
 * never wait for file writes. One shared instance serves one recording at a time: addEncoder and
 * prepare before start; stop writes what is queued, finishes the encoders and forgets them.
 */
public class MuxerUtils {

    public static final int TRACK_VIDEO = 0;
    public static final int TRACK_AUDIO = 1;

    /**
     * The holder class builds the single instance on first use, and the JVM's class initialisation
     * makes that thread-safe.
     */
    public static class Companion {
        public static MuxerUtils getInstance() {
            return Holder.INSTANCE;
        }
    }

    private static class Holder {
        private static final MuxerUtils INSTANCE = new MuxerUtils();
    }

    public static class Sample {
        final int track;
        final ByteBuffer data;
        final MediaCodec.BufferInfo info;

        public Sample(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
            this.track = track;
            this.data = data;
            this.info = info;
        }
    }

    /**
     * Queued by stop as the last item; the writer compares it by identity, so no real sample can
     * match it.
     */
    private static final Sample END = new Sample(-1, null, null);

    /**
     * Copy-on-write, so addEncoder and the clear in stop do not disturb the writer thread's
     * iteration.
     */
    private final List<SequenceEncoderMp4> encoders = new CopyOnWriteArrayList<>();
    /**
     * Replaced by prepare; start hands the current queue to the writer thread.
     */
    private LinkedBlockingQueue<Sample> queue = new LinkedBlockingQueue<>();
    private Thread writer;
    private volatile boolean running;
    /**
     * Keeps the first IOException of a recording, from either the writer or finish; later ones are
     * only printed.
     */
    private volatile IOException failure;

    public void addEncoder(SequenceEncoderMp4 encoder) {
        encoders.add(encoder);
    }

    public void prepare() {
        queue = new LinkedBlockingQueue<>();
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        // Captured in a local, so the writer keeps reading this queue even if the field is
        // replaced later.
        final LinkedBlockingQueue<Sample> samples = queue;
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Sample sample;
                    try {
                        sample = samples.take();
                    } catch (InterruptedException e) {
                        break;
                    }
                    if (sample == END) {
                        break;
                    }
                    // A failing encoder stops neither the other encoders nor the loop; its error
                    // is kept for stop.
                    for (SequenceEncoderMp4 encoder : encoders) {
                        try {
                            // Any track other than TRACK_VIDEO is written as audio.
                            if (sample.track == TRACK_VIDEO) {
                                encoder.encodeVideo(sample.data, sample.info);
                            } else {
                                encoder.encodeAudio(sample.data, sample.info);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (failure == null) {
                                failure = e;
                            }
                        }
                    }
                }
            }
        }, "mp4-writer");
        writer.start();
    }

    public void write(Sample sample) {
        // Samples arriving before start or after stop are dropped without notice.
        if (running) {
            queue.offer(sample);
        }
    }

    /**
     * Blocks until every queued sample is written and the files are finished.
     * Throws IllegalStateException if a sample or a file could not be written.
     */
    public synchronized void stop() {
        if (running) {
            running = false;
            // END goes behind every sample already queued, so join returns only after all of them
            // are written.
            queue.offer(END);
            try {
                writer.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the encoders are still finished below.
                Thread.currentThread().interrupt();
            }
            writer = null;
        }
        for (SequenceEncoderMp4 encoder : encoders) {
            try {
                encoder.finish();
            } catch (IOException e) {
                e.printStackTrace();
                if (failure == null) {
                    failure = e;
                }
            }
        }
        // Encoders are forgotten even when one failed, so the next recording starts with none.
        encoders.clear();
        IOException error = failure;
        // Cleared before throwing, so a failed recording does not fail the next stop.
        failure = null;
        if (error != null) {
            throw new IllegalStateException("Recording could not be written", error);
        }
    }
}
