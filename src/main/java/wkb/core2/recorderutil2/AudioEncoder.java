/*
 * Records PCM from an AudioRecord on a dedicated thread and mixes in any registered
 * CircularByteBuffer sources through ChannelMixer. It encodes the result with a MediaCodec and
 * hands each encoded buffer and format change to an AudioEncoderDelegate. start gets the recorder,
 * prepares the codec and launches the thread. stop clears isRunning and joins that thread before
 * it releases the codec and stops the recorder. Timestamps come from the shared TimerService.
 * While paused, captured frames are thrown away but the recorder keeps running.
 */
package wkb.core2.recorderutil2;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaFormat;

import app.audio.capture.AudioRecordFactory;
import app.stream2.CircularByteBuffer;
import sound.pipeline.capture.mixer.ChannelMixer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioEncoder {
	private Thread mRecordThread;
	private byte[] mRecordBuffer;
	
    private OnErrorListener onErrorListener;
    
    private MediaCodec mAudioCodec;
    private AudioEncodeConfig mAudioEncodeConfig;
    private BufferInfo mAudioBufferInfo;
    
	private AudioRecord mAudioRecord;
    /**
     * Last timestamp handed to the delegate. start resets it to 0 so each run begins fresh.
     */
    private long mLastPresentationTimeUs;
    private AudioEncoderDelegate mAudioEncoderDelegate;
    private int audioSource;
    
    private ChannelMixer audioChannel;
    private TimerService timerService;
    private AtomicBoolean isRunning;
    private AtomicBoolean pause;
    
    
	public AudioEncoder(AudioEncodeConfig encodeConfig,
                        TimerService timerService, int audioSource) {
		super();
		mAudioEncodeConfig = encodeConfig;
		audioChannel = new ChannelMixer();
		this.timerService = timerService;
		isRunning = new AtomicBoolean(false);
		pause = new AtomicBoolean(false);
        this.audioSource = audioSource;
    }
	
	/**
	 * Runs on the capture thread, and each encode and drain happens synchronously inside this
	 * loop. Until stop joins the thread, the codec is only touched here. Empty reads and paused
	 * frames are skipped without being encoded.
	 */
	private void doCapture() {
        mAudioRecord.startRecording();
        if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            if (onErrorListener != null)
            	onErrorListener.onError(MessageCode.AUDIORECORDER_ERROR);
            return;
        }
        int length;
        while (isRunning.get() && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
        	length = mAudioRecord.read(mRecordBuffer, 0, mRecordBuffer.length);
        	if (length <= 0) {
        		continue;
        	}
            if (pause.get()) {
                continue;
            }
            // The mixer's returned array replaces the buffer. The byte count from the read is
            // still what gets queued.
            mRecordBuffer = audioChannel.mixInto(mRecordBuffer);
            encodeAudio(mRecordBuffer, length, timerService.getTimeNs());
        }
    }
	
	/**
	 * Pulls output with a 10 ms wait. INFO_TRY_AGAIN_LATER ends the drain, and a buffers-changed
	 * signal refetches the output array. A format change goes to the delegate, and other negative
	 * codes are skipped.
	 */
	private void drainEncoder() {
		MediaFormat format = null;
        drain: while (true) {
        	ByteBuffer[] encodedBuffers = mAudioCodec.getOutputBuffers();
        	while (true) {
        		int encodeStatus = mAudioCodec.dequeueOutputBuffer(mAudioBufferInfo, 10000);
        		if (encodeStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
        			break drain;
                }
        		if (encodeStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    break;
                }
        		if (encodeStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    format = mAudioCodec.getOutputFormat();
                    saveAVCDecoderConfigurationRecord(format);
                    continue;
                }
        		if (encodeStatus < 0) {
        			continue;
                }
        		ByteBuffer encodedData = encodedBuffers[encodeStatus];
        		// Flag value 2 is BUFFER_FLAG_CODEC_CONFIG. Config buffers and empty buffers are
        		// not forwarded, but they are still released below.
        		if (mAudioBufferInfo.flags != 2 && mAudioBufferInfo.size != 0) {
        			encodedData.position(mAudioBufferInfo.offset);
        			encodedData.limit(mAudioBufferInfo.offset + mAudioBufferInfo.size);
        			saveRealData(mAudioBufferInfo, encodedData);
        		}
        		mAudioCodec.releaseOutputBuffer(encodeStatus, false);
        		if ((mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                    return;
        	}
        }
	}
	
	/**
	 * The source is mixed into every buffer captured after this call.
	 */
	public void addAudioChannel(CircularByteBuffer audioBuffer) {
		audioChannel.addSource(audioBuffer);
	}
	
	/**
     * Starts AudioRecord capture and the MediaCodec encoder.
     * Does nothing if already running or if no AudioRecord could be obtained.
     */
    public void start() {
    	 if (isRunning.get())  {
             return;
         }
     	 mAudioRecord = AudioRecordFactory.obtainRecorder(audioSource);
         if (mAudioRecord == null) {
             return;
         }
         mLastPresentationTimeUs = 0;
         // A new flag means a pause left over from an earlier run does not carry into this one.
         pause = new AtomicBoolean(false);
         // Set before the thread starts so the capture loop's first check passes.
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
    	if (!isRunning.get()) {
            return;
        }
        isRunning.set(false);
        try {
            // Joining first ensures the capture thread has stopped calling encodeAudio before the
            // codec is released.
            mRecordThread.join();
            mRecordThread = null;
        } catch (Exception e) {
        	e.printStackTrace();
		}
        if (mAudioCodec != null) {
        	mAudioCodec.stop();
        	mAudioCodec.release();
        	mAudioCodec = null;
        }
        mAudioRecord.stop();
        if (audioChannel != null)
            audioChannel.releaseAll();
    }
    
	private void encodeAudio(byte[] fillBuffer, int buffersize, long time) {
		System.nanoTime();
		ByteBuffer[] inBuffers = mAudioCodec.getInputBuffers();
		// A timeout of -1 blocks until an input buffer is free.
		int inBufferIndex = mAudioCodec.dequeueInputBuffer(-1);
		
	            ByteBuffer inBuffer = inBuffers[inBufferIndex];
	            inBuffer.clear();
	            // The whole array is copied in, but only buffersize bytes are queued.
	            inBuffer.put(fillBuffer);
	            inBuffer.position(0);
	            // Nanoseconds become microseconds, so 1,500,000,000 ns is queued as 1,500,000 µs.
	            mAudioCodec.queueInputBuffer(
	                inBufferIndex, 
	                0, 
	                buffersize, 
	                time / 1000,
	                0
	            );
		 drainEncoder();
	}
    
	/**
	 * Resumes only if the encoder is running and currently paused.
	 */
	public void contine() {
        if (isRunning.get() && pause.get()) {
            pause.set(false);
        }
    }
	
	private void prepareAudioEncoder() {
	        try {
	            // The buffer holds sampleRate × channels / framerate bytes, so 44100 Hz, 2
	            // channels and the default framerate of 16 give 5512 bytes.
	            mRecordBuffer = new byte[mAudioEncodeConfig.sampleRate * mAudioEncodeConfig.channnelCount / mAudioEncodeConfig.framerate];
	            mAudioBufferInfo = new BufferInfo();
	            mAudioCodec = MediaCodec.createEncoderByType(mAudioEncodeConfig.mimeType);
	            mAudioCodec.configure(mAudioEncodeConfig.toFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
	            mAudioCodec.start();
	        } catch (IOException e) {
				e.printStackTrace();
			}
	    }
	 
	private void saveAVCDecoderConfigurationRecord(MediaFormat format) {
        if (mAudioEncoderDelegate != null) {
        	mAudioEncoderDelegate.onAudioFormatChanged(format);
        }
    }
	
    /**
     * Has an effect only while running. The recorder stays open and doCapture drops the frames.
     */
    public void pause() {
        if (isRunning.get() && !pause.get()) {
            pause.set(true);
        }
    }
    
    public void removeAudioChannel(CircularByteBuffer audioBuffer) {
        audioChannel.removeSource(audioBuffer);
    }
	
	/**
	 * Without a delegate, encoded data is dropped.
	 */
	private void saveRealData(BufferInfo realDataBufferInfo, ByteBuffer realData) {
		if (mAudioEncoderDelegate != null) {
            long last = mLastPresentationTimeUs;
            // keep presentation timestamps from going backwards
            if (realDataBufferInfo.presentationTimeUs < last) {
            	// For example, with last = 100000 and an incoming 90000, the timestamp becomes
            	// 123219 and the stored last value moves to match.
            	realDataBufferInfo.presentationTimeUs = mLastPresentationTimeUs += 23219L;
            }
            mAudioEncoderDelegate.onAudioBufferAvailable(realData, realDataBufferInfo);
            // Records what the delegate actually got, including any adjusted value.
            mLastPresentationTimeUs = realDataBufferInfo.presentationTimeUs;
        }
    }
	
	public void setAudioEncoderDelegate(AudioEncoderDelegate audioEncoderDelegate) {
        mAudioEncoderDelegate = audioEncoderDelegate;
    }
	
	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}
	
}
