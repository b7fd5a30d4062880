/*
 * Captures PCM with an AudioRecord on its own thread, mixes in any added CircularByteBuffer
 * sources, and feeds the result to an AAC encoder stamped with the shared timer's time. Encoded
 * frames come back through the encode listener, have their timestamps kept from going backwards,
 * and go to the delegate; a format change reaches the delegate as onAudioFormatChanged. start
 * builds a fresh recorder and encoder and launches the thread. stop joins that thread before
 * closing the codec, so no encode is in flight when the codec is released.
 */
package wkb.core2.recorderutil2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import sound.pipeline.capture.mixer.ChannelMixer;
import app.stream2.CircularByteBuffer;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import app.audio.capture.AudioRecordFactory;

/**
 * AudioEncoder is a wrapper around hardware AAC encoder and AudioRecord.
 * <p/>
 * 录音数据先与添加的音频通道混音，再进行AAC编码
 */
public class RecoverableAudioEncoder {

    private Thread mRecordThread;

    private byte[] mRecordBuffer;

    /**
     * 音频录制器
     */
    private AudioRecord mAudioRecord;

    /**
     * 用于编码音频
     */
    private RecoverableAACEncode aacEncode;

    /**
     * 上一个pts
     */
    private long mLastPresentationTimeUs;

    /**
     * 音频编码信息回调
     */
    private AudioEncoderDelegate mAudioEncoderDelegate;

    /**
     * 音频源
     */
    private int audioSource;

    private TimerService timerService;

    /**
     * aac编码回调接口
     */
    private RecoverableAACEncode.OnEncodeListener onEncodeListener = new RecoverableAACEncode.OnEncodeListener() {
        // This listener runs on the capture thread, so the delegate's callbacks do too.
        @Override
        public void onEncode(MediaCodec.BufferInfo bufferInfo, ByteBuffer outputBufferAvailable) {
            saveRealData(bufferInfo, outputBufferAvailable);
        }

        @Override
        public void onFormatChange() {
            // The delegate is passed null rather than the codec's format.
            saveAVCDecoderConfigurationRecord(null);
        }
    };

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    private ChannelMixer audioChannel = new ChannelMixer();

    private OnErrorListener onErrorListener;

    public RecoverableAudioEncoder(AudioEncodeConfig config, TimerService ts, int source) {
        audioSource = source;
        timerService = ts;
    }

    private AtomicBoolean isRunning = new AtomicBoolean(false);
    private AtomicBoolean pause = new AtomicBoolean(false);

    public void setAudioEncoderDelegate(AudioEncoderDelegate listener) {
        mAudioEncoderDelegate = listener;
    }

    /**
     * 初始化录音缓冲区和AAC编码器
     */
    private void prepareAudioEncoder() {

        // The size is the minimum for 44100 Hz stereo 16-bit, which matches the encoder's default
        // rate and channel count since config is not called.
        mRecordBuffer = new byte[
                AudioRecord.getMinBufferSize(//获取最小录音缓冲区大小
                        44100,//声音的采样率
                        AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT)];//采样精度，PCM_16标示用16比特表示一个采样点。

        // 初始化音频编码器
        aacEncode = new RecoverableAACEncode();
        aacEncode.prepare();

    }

    @SuppressWarnings("ConstantConditions")
    private void saveAVCDecoderConfigurationRecord(MediaFormat format) {

        if (mAudioEncoderDelegate != null) {
            mAudioEncoderDelegate.onAudioFormatChanged(format);
        }

    }

    public void addAudioChannel(CircularByteBuffer audioChannel) {
        this.audioChannel.addSource(audioChannel);
    }

    public void removeAudioChannel(CircularByteBuffer audioChannel) {
        this.audioChannel.removeSource(audioChannel);
    }

    private void doCapture() {

        //开始录制，记得使用完后调用stop()
        mAudioRecord.startRecording();

        // If recording does not start, the error is reported and the thread ends, but isRunning
        // stays true until stop.
        if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            if (onErrorListener != null) {
                onErrorListener.onError(MessageCode.AUDIORECORDER_ERROR);
            }
            return;
        }

        while (isRunning.get() == true) {
            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {//录音状态
                int length = mAudioRecord.read(mRecordBuffer, 0, mRecordBuffer.length);
                Log.d("123", "------doCapture, length:" + length);
                // Zero or negative read results, which include AudioRecord error codes, are
                // skipped.
                if (length <= 0) {
                    continue;
                }

                // While paused, audio is still read but discarded, so nothing is encoded for that
                // span.
                if(! pause.get()) {
                    //获取混音之后的数据
                    byte[] data = length == mRecordBuffer.length
                            ? mRecordBuffer : Arrays.copyOf(mRecordBuffer, length);
                    // Short reads were trimmed to the bytes actually read; the mixed result is
                    // encoded with the timer's time in nanoseconds.
                    data = audioChannel.mixInto(data);
                    aacEncode.offerEncoder(
                            data,
                            onEncodeListener,
                            timerService.getTimeNs()
                    );
                }
            }
        }
    }

    //修正回退的时间戳后回调编码数据
    private void saveRealData(MediaCodec.BufferInfo bufferInfo, ByteBuffer aacBuffer) {
        Log.d("123", "-----saveRealData");
        if (mAudioEncoderDelegate != null) {
            // A timestamp earlier than the last one becomes last plus one 1024-sample frame at
            // 44100 Hz, 23219 µs after integer division; e.g. last 500000 and incoming 480000 give
            // 523219. The last value is tracked only while a delegate is set.
            if (bufferInfo.presentationTimeUs < mLastPresentationTimeUs) {
                bufferInfo.presentationTimeUs = mLastPresentationTimeUs +
                        1024 * 1000000L / 44100;
            }

            mAudioEncoderDelegate.onAudioBufferAvailable(aacBuffer, bufferInfo);

            mLastPresentationTimeUs = bufferInfo.presentationTimeUs;
        }
    }

    public void start() {

        if (isRunning.get() == true) {
            return;
        }

        mAudioRecord = AudioRecordFactory.obtainRecorder(audioSource);
        // If no recorder can be obtained, start returns silently with isRunning still false.
        if (null == mAudioRecord) {
            return;
        }

        mLastPresentationTimeUs = 0;

        // Each session gets a new pause flag, so it starts unpaused.
        pause = new AtomicBoolean(false);

        // isRunning is set before the thread starts, else the capture loop would exit at once.
        isRunning.set(true);

        prepareAudioEncoder();

        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                doCapture();
            }
        });
        mRecordThread.start();
    }

    public void stop() {

        if (isRunning.get() == false) {
            return;
        }

        isRunning.set(false); //通知读写线程

        try {
            // Joining first ensures the capture thread has left offerEncoder before the recorder
            // and codec are stopped.
            mRecordThread.join();
            mRecordThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        mAudioRecord.stop(); //结束录制

        if(null != aacEncode) {
            aacEncode.close();
        }

        if(null != audioChannel) {
            // All mixed sources are released, so channels must be added again for the next start.
            audioChannel.releaseAll();
        }
    }

    /**
     * pause and contine change only the flag read by the capture loop; reading continues.
     */
    public void pause() {
        if(isRunning.get() == true
                && pause.get() == false) {
            pause.set(true);
        }
    }

    public void contine() {

        if(isRunning.get() == true
                && pause.get() == true) {
            pause.set(false);
        }
    }
}
