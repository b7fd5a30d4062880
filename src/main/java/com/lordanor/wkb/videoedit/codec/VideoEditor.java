/*
 * Turns a clip, a file, several files, several clips, or files framed by still images into one
 * queue of video sources and one of audio sources. It also sums the expected duration in
 * microseconds and hands everything to startEncoding. startEncoding builds a Muxer and two encode
 * threads that share one TimeRange; audio starts at once, and video starts only after the muxer
 * reports ready. The threads report through stepListener, which merges their done flags into
 * doneMask. Everything reaches the caller's listener via handler, with progress scaled by
 * durationUs.
 */
package com.lordanor.wkb.videoedit.codec;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.lordanor.wkb.videoedit.codec.source.AudioSource;
import com.lordanor.wkb.videoedit.codec.source.BitmapSource;
import com.lordanor.wkb.videoedit.codec.source.SampleSource;
import com.lordanor.wkb.videoedit.codec.source.SilentAudioSource;
import com.lordanor.wkb.videoedit.codec.source.VideoSource;
import com.lordanor.wkb.videoedit.codec.media.MediaUtils;
import com.lordanor.wkb.videoedit.codec.media.OutputSink;
import com.lordanor.wkb.videoedit.codec.media.TimeRange;
import com.lordanor.wkb.videoedit.codec.segment.ClipInfo;

import java.io.IOException;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class VideoEditor {
    private VideoEncodeThread videoThread;
    private AudioEncodeThread audioThread;
    private Muxer muxer;
    private ProgressListener progressListener;
    /**
     * durationUs is the divisor for progress, and startTimeMs is the base for the elapsed time
     * sent with it.
     */
    private long durationUs, startTimeMs;
    /**
     * The values are decimal: video adds 1, audio adds 10, and 11 means both tracks are done. A
     * failed track sets it to -1, which no later step changes.
     */
    private volatile int doneMask = 0; // video 1, audio 10

    /**
     * Resets doneMask so a new run does not inherit 11 or -1 from an earlier one. It wires the
     * muxer's ready callback and starts only the audio thread; the video thread waits in
     * videoThread until handler message 1 starts it. Both threads get the same TimeRange instance.
     */
    private void startEncoding(Queue<SampleSource> videoSource, MediaFormat videoFormat,
                               Queue<SampleSource> audioSource, MediaFormat audioFormat,
                               OutputSink outputSink, String outputPath) throws IOException {
        // muxer
        doneMask = 0;
        muxer = new Muxer();
        muxer.setOutputPath(outputPath);
        muxer.setReadyListener(readyListener);

        TimeRange timeRange = new TimeRange();
        // audio
        audioThread = new AudioEncodeThread(audioSource, muxer, timeRange);
        audioThread.setProgressListener(stepListener);
        audioThread.setFormat(audioFormat);
        audioThread.start();
        // video
        videoThread = new VideoEncodeThread(videoSource, muxer, timeRange);
        videoThread.setProgressListener(stepListener);
        videoThread.setFormat(videoFormat);
        videoThread.setOutputSink(outputSink);
        // the video thread is started once the muxer is ready
        startTimeMs = SystemClock.elapsedRealtime();
    }

    public long getDuration() {
        return durationUs;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void encodeClip(ClipInfo clip, String outputPath) throws IOException {
        // The duration comes from the clip bounds. For example, startUs 2,000,000 and endUs
        // 7,000,000 give 5,000,000.
        durationUs = clip.endUs - clip.startUs;
        // video source
        MediaFormat videoFormat = MediaUtils.getTrackFormat(clip.path, "video/avc");
        Queue<SampleSource> vSource = new LinkedBlockingQueue<>();
        vSource.add(new VideoSource(clip.path, clip.startUs, clip.endUs));
        // audio source
        MediaFormat audioFormat = MediaUtils.getTrackFormat(clip.path, "audio/mp4a-latm");
        AudioSource source = new AudioSource(clip.path, clip.startUs, clip.endUs);
        Queue<SampleSource> aSource = new LinkedBlockingQueue<>();
        aSource.add(source);

        // There is no output sink, so no image overlay is drawn.
        startEncoding(vSource, videoFormat, aSource, audioFormat, null, outputPath);
    }

    public void encodeFile(String file, String outputPath, OutputSink outputSink) throws IOException {
        // video source
        MediaFormat videoFormat = MediaUtils.getTrackFormat(file, "video/avc");
        // Here the duration is read from the video track's format, whereas encodeFiles reads the
        // audio track's.
        durationUs = videoFormat.getLong(MediaFormat.KEY_DURATION);
        Queue<SampleSource> vSource = new LinkedBlockingQueue<>();
        vSource.add(new VideoSource(file, 0, durationUs));
        // audio source
        MediaFormat audioFormat = MediaUtils.getTrackFormat(file, "audio/mp4a-latm");
        AudioSource source = new AudioSource(file, 0, durationUs);
        Queue<SampleSource> aSource = new LinkedBlockingQueue<>();
        aSource.add(source);
        // outputSink is passed on so that VideoEncodeThread draws its bitmap over the video.
        startEncoding(vSource, videoFormat, aSource, audioFormat, outputSink, outputPath);
    }


    public void encodeFiles(List<String> files, String outputPath) throws IOException {
        durationUs = 0;
        Queue<SampleSource> vSource = new LinkedBlockingQueue<>();
        Queue<SampleSource> aSource = new LinkedBlockingQueue<>();
        MediaFormat videoFormat = null;
        MediaFormat audioFormat = null;
        // Each pass overwrites both formats, so the encoders are configured from the last file in
        // the list.
        for (String file : files) {
            // video source
            videoFormat = MediaUtils.getTrackFormat(file, "video/avc");
            audioFormat = MediaUtils.getTrackFormat(file, "audio/mp4a-latm");
            // durationUs is reset above and summed over the files.
            long duration = audioFormat.getLong(MediaFormat.KEY_DURATION);
            durationUs += duration;
            // sources
            vSource.add(new VideoSource(file, 0, duration));
            aSource.add(new AudioSource(file, 0, duration));
        }
        startEncoding(vSource, videoFormat, aSource, audioFormat, null, outputPath);
    }

    public void encodeWithImages(List<String> files, String outputPath, Bitmap startImg,
                                 long startTimeSec, Bitmap endImg, long endTimeSec) throws IOException {
        durationUs = 0;
        Queue<SampleSource> vSource = new LinkedBlockingQueue<>();
        Queue<SampleSource> aSource = new LinkedBlockingQueue<>();

        // Seconds are converted to microseconds. For example, startTimeSec 3 and endTimeSec 2 add
        // 5,000,000 before any file is counted.
        durationUs += startTimeSec * 1000000;
        durationUs += endTimeSec * 1000000;

        // still image with silent audio before the clips
        if (startTimeSec > 0) {
            long duration = startTimeSec * 1000000;
            BitmapSource bitmapSource = new BitmapSource(null, 0, duration);
            bitmapSource.setBitmap(startImg);
            vSource.add(bitmapSource);
            SilentAudioSource audioSource = new SilentAudioSource(null, 0, duration);
            aSource.add(audioSource);
        }

        // clips
        MediaFormat videoFormat = null,
                audioFormat = null;
        // As in encodeFiles, the encoders are configured from the last file's formats, including
        // for the still-image spans.
        for (String file : files) {
            // video source
            videoFormat = MediaUtils.getTrackFormat(file, "video/avc");
            audioFormat = MediaUtils.getTrackFormat(file, "audio/mp4a-latm");
            long duration = audioFormat.getLong(MediaFormat.KEY_DURATION);
            durationUs += duration;
            // sources
            vSource.add(new VideoSource(file, 0, duration));
            aSource.add(new AudioSource(file, 0, duration));
        }

        // still image with silent audio after the clips
        if (endTimeSec > 0) {
            long duration = endTimeSec * 1000000;
            BitmapSource bitmapSource = new BitmapSource(null, 0, duration);
            bitmapSource.setBitmap(endImg);
            vSource.add(bitmapSource);
            SilentAudioSource audioSource = new SilentAudioSource(null, 0, duration);
            aSource.add(audioSource);
        }

        startEncoding(vSource, videoFormat, aSource, audioFormat, null, outputPath);
    }


    /**
     * 根据起始时间来裁剪剪视频片段，然后合并
     *
     * @param clips      视频片段列表
     * @param outputPath 输出文件
     */
    public void encodeClips(List<ClipInfo> clips, String outputPath) throws IOException {
        durationUs = 0;
        Queue<SampleSource> vSource = new LinkedBlockingQueue<>();
        Queue<SampleSource> aSource = new LinkedBlockingQueue<>();
        // Formats come from the first clip only. An empty list throws IndexOutOfBoundsException
        // here, before any thread starts.
        MediaFormat videoFormat = MediaUtils.getTrackFormat(clips.get(0).path, "video/avc");
        MediaFormat audioFormat = MediaUtils.getTrackFormat(clips.get(0).path, "audio/mp4a-latm");
        // durationUs is the sum of the clip lengths. For example, clips spanning 0 to 3,000,000
        // and 10,000,000 to 12,000,000 give 5,000,000.
        for (ClipInfo clip : clips) {
            // video source
            vSource.add(new VideoSource(clip.path, clip.startUs, clip.endUs));
            // audio source
            aSource.add(new AudioSource(clip.path, clip.startUs, clip.endUs));
            // duration
            durationUs += clip.endUs - clip.startUs;
        }
        startEncoding(vSource, videoFormat, aSource, audioFormat, null, outputPath);
    }

    /**
     * handler was built with Handler(Callback) when VideoEditor was constructed, so it runs on
     * that thread's looper. Types: 1 starts video, 2 signals completion (value 11) or failure
     * (value -1), 3 reports progress.
     */
    private void postMessage(int type, float val) {
        // obtainMessage takes a pooled Message bound to handler, and getData creates the message's
        // Bundle if it has none.
        Message msg = handler.obtainMessage();
        Bundle b = msg.getData();
        b.putInt("type", type);
        b.putFloat("value", val);
        handler.sendMessage(msg);
    }

    /**
     * Returning false passes the message on to Handler's own handleMessage as well, which does
     * nothing by default.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle b = msg.getData();
            int type = b.getInt("type");
            float val = b.getFloat("value");
            switch (type) {
                case 1:
                    videoThread.start();
                    break;
                case 2:
                    if (progressListener != null)
                        progressListener.onStepDone((int) val);
                    break;
                case 3:
                    // Progress from a track still running after the other failed is dropped.
                    if (progressListener != null && doneMask >= 0) {
                        // This is float division: val 5,000,000 over durationUs 20,000,000 gives
                        // 0.25. If durationUs is 0, it yields infinity or NaN rather than
                        // throwing.
                        float progress = val / durationUs;
                        long endTime = SystemClock.elapsedRealtime();
                        // The second argument is the number of milliseconds since startEncoding,
                        // for example 12,000 after twelve seconds.
                        progressListener.onProgress(progress, endTime - startTimeMs);
                    }
                    break;
            }
            return false;
        }
    });

    private Muxer.ReadyListener readyListener = new Muxer.ReadyListener() {
        @Override
        public void onReady() {
            // The video start is routed through handler, so videoThread.start runs on the
            // handler's thread.
            postMessage(1, 0);
        }
    };

    private ProgressListener stepListener = new ProgressListener() {
        @Override
        public synchronized void onStepDone(int step) {
            // Called from both encode threads. The last track to finish brings the mask to 11. Once
            // a track has failed, or both are done, nothing more is reported.
            if (doneMask < 0 || doneMask == 11) return;
            // This is a bitwise OR. Because 1 and 10 share no bits, 0|1|10 and 0|10|1 both give
            // 11. -1 has every bit set, so any value ORed with it stays -1.
            doneMask |= step;
            if (doneMask == 11) {
                // The muxer is finished on the encode thread whose step completed the mask, before
                // the caller is told.
                muxer.finish();
                postMessage(2, 11);
            } else if (step < 0) {
                postMessage(2, -1);
            }
        }

        @Override
        public void onProgress(float progress, long costMs) {
            // costMs is dropped because the handler computes the elapsed time itself. Only the
            // audio thread calls this.
            postMessage(3, progress);
        }
    };
}
