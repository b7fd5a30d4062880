/*
 * Plays an audio file by decoding it on an AsyncTask pool thread with MediaExtractor and
 * MediaCodec, writing the 16-bit PCM to an AudioTrack. It also hands the PCM to a PlayerListener
 * as 44.1 kHz stereo, resampled when the source differs. play, pause and stop drive a small state
 * machine on the caller's thread. They reach the decode loop only through the volatile paused and
 * stopRequested flags and the pendingSeekUs slot. Listener calls go straight through
 * CallbackHandler, not through messages, so those made inside decode run on the decode thread.
 */
package net.calritix.mp3player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import app.math.AudioBufferCalculator;
import app.stream2.CircularByteBuffer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicReference;

import net.sourceforge.resample.Resample;

public class Mp3Player {

	private MediaCodec codec;
	private MediaExtractor extractor;
	/**
	 * The no-argument Handler constructor binds to the constructing thread's Looper, so a player
	 * must be created on a thread that has one.
	 */
	private CallbackHandler handler = new CallbackHandler();
	private AudioTrack audioTrack;
	private int inputIndex;
	private String sourcePath;
	private PlayerListener listener;
	private PlayerState state = PlayerState.STOPPED;
	private volatile boolean paused = false;
	private int inputCount;
	private volatile boolean stopRequested = false;
	/**
	 * Holds at most one seek in microseconds; a newer seekTo overwrites an older one before the
	 * loop reads it.
	 */
	private final AtomicReference<Long> pendingSeekUs = new AtomicReference<Long>();
	private int volume = 200;
	private CircularByteBuffer resampleBuffer;
	private int[] resampleSizes;

	public enum PlayerState {

		PLAYING,
		STOPPED,
		PAUSING

	}

	private class CallbackHandler extends Handler{

		private void notifyComplete(Mp3Player player){

			if(listener != null){
				listener.onComplete(player);
			}

		}

		private void notifyError(Mp3Player player){

			if(listener != null){
				listener.onError(player);
			}

		}

		private void notifyPrepared(Mp3Player player){

			if(listener != null){
				listener.onPrepared(player);
			}

		}

		private void notifyStopped(Mp3Player player){

			if(listener != null){
				listener.onStopped(player);
			}

		}

		private void notifyPositionChanged(long ms){

			if(listener != null){
				listener.onPositionChanged(ms);
			}

		}

		private void notifyWriteData(byte[] buffer, int offset, int count){

			if(listener != null){
				listener.onPlayerWriteData(buffer, offset, count);
			}

		}

		private void notifyVolumeChanged(int volume) {

			if(listener != null){
				listener.onVolumeChanged(volume);
			}

		}

		@Override
		public void handleMessage(Message msg) {

		}

	}

	// Scales 16-bit little-endian PCM in place; a volume of 1000 leaves it unchanged
	private void applyVolume(byte[] buffer){

		if(volume == 1000){
			return;
		}

		// Example: the default volume 200 gives tan(0.2) ≈ 0.203, so a sample of 10000 becomes
		// 2027. Volume 1200 gives about 2.57, and a sample of 20000 would reach 51440 before being
		// clamped to 32767.
		double multiply = Math.tan((double)volume/1000);
		short[] samples = new short[buffer.length / 2];
		ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
		for(int k = 0; k < samples.length; k++){
			int scaled = (int)(samples[k] * multiply);
			if(scaled > Short.MAX_VALUE) scaled = Short.MAX_VALUE;
			if(scaled < Short.MIN_VALUE) scaled = Short.MIN_VALUE;
			samples[k] = (short)scaled;
		}
		ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(samples);

	}

	private void release(boolean releaseCodec){

		if(codec != null && releaseCodec){
			codec.stop();
			codec.release();
			codec = null;
		}

		if(audioTrack != null){
			audioTrack.flush();
			audioTrack.release();
			audioTrack = null;
		}

		if(resampleBuffer != null){
			resampleBuffer.clear();
			resampleBuffer = null;
		}

	}

	private void decode(){

		// The new extractor is assigned before the old one is released, so seekTo keeps seeing a
		// non-null extractor during the swap.
		MediaExtractor oldExtractor = extractor;
		extractor = new MediaExtractor();
		if(oldExtractor != null){
			oldExtractor.release();
		}
		try{
			extractor.setDataSource(sourcePath);
		}
		catch(Exception e){
			state = PlayerState.STOPPED;
			handler.notifyError(this);
			return;
		}
		MediaFormat format = extractor.getTrackFormat(0);
		String mime = format.getString("mime");
		try{
			codec = MediaCodec.createDecoderByType(mime);
		}
		catch(Exception e){
			e.printStackTrace();
			state = PlayerState.STOPPED;
			handler.notifyError(this);
			return;
		}
		codec.configure(format, null, null, 0);
		codec.start();
		ByteBuffer[] codecInputBuffers  = codec.getInputBuffers();
		ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
		int sampleRate = format.getInteger("sample-rate");
		int channelCount = format.getInteger("channel-count");
		int channelConfiguration = AudioFormat.CHANNEL_OUT_MONO;
		if(channelCount == 1){
			channelConfiguration = AudioFormat.CHANNEL_OUT_MONO;
		}
		else{
			channelConfiguration = AudioFormat.CHANNEL_OUT_STEREO;
		}
		// The AudioTrack plays the source rate and channel layout unchanged; resampling below
		// affects only the data sent to the listener.
		int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfiguration, AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfiguration, AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
		audioTrack.play();
		extractor.selectTrack(0);
		handler.notifyPrepared(this);
		// Output data is delivered as 44.1 kHz stereo; other formats are resampled
		Resample resample = null;
		if(sampleRate != 44100 || channelCount != 2){
			resample = new Resample(sampleRate, 44100, channelCount, 2);
		}
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int k = 0;
		int sawInputEOS = 0;
		boolean sawOutputEOS = false;
		// k counts passes since the last non-empty output buffer, so the loop also ends after 50
		// passes without decoded audio. Each pass waits up to 10 ms for input and 10 ms for
		// output.
		while(!sawOutputEOS  && k < 50 && !stopRequested) {

			// While paused the loop spins without incrementing k, so a long pause does not end
			// playback.
			if(paused){
				continue;
			}

			// getAndSet consumes the seek so it runs once. Flushing drops buffers queued before
			// the jump, and clearing sawInputEOS lets input resume after a seek back from the end.
			Long seek = pendingSeekUs.getAndSet(null);
			if(seek != null){
				extractor.seekTo(seek, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
				codec.flush();
				sawInputEOS = 0;
			}

			k++;
			if (sawInputEOS == 0) {
				inputIndex = codec.dequeueInputBuffer(10000);
				inputCount++;
				if (inputIndex >= 0) {
					long stamp;
					ByteBuffer dstBuf = codecInputBuffers[inputIndex];
					int sampleSize = extractor.readSampleData(dstBuf, 0);
					// A negative size from readSampleData marks the end of input, which is sent as
					// an empty buffer flagged END_OF_STREAM; the extractor is not advanced past
					// it.
					if (sampleSize < 0) {
						sampleSize = 0;
						stamp = 0;
						sawInputEOS = 1;
					} else {
						stamp = extractor.getSampleTime();
					}
					// The value reported is getSampleTime in microseconds, or 0 once input has
					// ended.
					handler.notifyPositionChanged(stamp);
					codec.queueInputBuffer(inputIndex, 0, sampleSize, stamp, sawInputEOS != 0 ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
					if (sawInputEOS == 0) {
						extractor.advance();
					}
				}
			}
			int outputIndex = codec.dequeueOutputBuffer(info, 10000);
			if (outputIndex >= 0) {
				if(info.size > 0){
					k = 0;
				}
				ByteBuffer buf = codecOutputBuffers[outputIndex];
				byte[] pcm = new byte[info.size];
				buf.get(pcm);
				buf.clear();
				if(pcm.length > 0){
					// Volume is applied before both the AudioTrack write and the listener
					// hand-off, so the listener receives scaled samples.
					applyVolume(pcm);
					// In stream mode this write blocks until the track has room, which paces
					// decoding to playback speed.
					audioTrack.write(pcm, 0, pcm.length);
					if(sampleRate != 44100 || channelCount != 2){
						if(resample != null){
							if(resampleBuffer == null){
								resampleBuffer = new CircularByteBuffer(2 << 19);
								// Chunk sizes are worked out once, from the first decoded buffer's
								// length. Index 0 is the input byte count per resample call and
								// index 1 is the output byte count.
								resampleSizes = AudioBufferCalculator.computeBufferParams(pcm.length, sampleRate, channelCount);
							}
							try {
								resampleBuffer.getOutputStream().write(pcm);
								// At most one chunk is resampled per decoded buffer, and only once
								// enough bytes have collected.
								if(resampleBuffer.available2() >= resampleSizes[0]){
									byte[] inBytes = new byte[resampleSizes[0]];
									resampleBuffer.getInputStream().read(inBytes);
									byte[] out = new byte[resampleSizes[1]];
									resample.resample(inBytes, out, inBytes.length);
									handler.notifyWriteData(out, 0, out.length);
								}
							} catch (IOException  e) {
								e.printStackTrace();
							}
						}
					}
					else{
						handler.notifyWriteData(pcm, 0, pcm.length);
					}
				}
				codec.releaseOutputBuffer(outputIndex, false);
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					sawOutputEOS = true;
				}
			} else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				codecOutputBuffers = codec.getOutputBuffers();
			}
		}
		// Released before the listener hears of the end, which may start the next decode at once.
		release(true);
		// If stop() already ran, state is STOPPED and this call does nothing, so the listener
		// hears only one of complete or stopped. An end-of-stream exit reports complete and a
		// 50-pass stall reports stopped.
		stop(sawOutputEOS);

	}

	public long getDuration(){
		// Valid only after decode has created an extractor; the value is in microseconds.
		return extractor.getTrackFormat(0).getLong("durationUs");
	}

	public void setVolume(int volume){

		// -1 restores the default 200 and tells the listener. Any other value is stored unchecked
		// and used from the next decoded buffer.
		if(volume == -1){
			handler.notifyVolumeChanged(200);
			this.volume = 200;
		}
		else{
			this.volume = volume;
		}

	}

	public void seekTo(long timeUs){
		// Seeks are accepted only once an extractor exists. The extractor is kept after decoding
		// ends, but play() clears any pending seek before starting again.
		if(extractor != null){
			pendingSeekUs.set(timeUs);
		}
	}

	public void setDataSource(String path){

		// stop only acts while PLAYING or PAUSING; the new path is read at the next play().
		if(!stopRequested){
			stop(false);
		}
		this.sourcePath = path;
		// Dropping the buffer also forces resampleSizes to be recomputed for the new file's
		// format.
		if(resampleBuffer != null){
			resampleBuffer.clear();
			resampleBuffer = null;
		}

	}

	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	public void stop(boolean playComplete) {

		switch(state){
			case PAUSING:
			case PLAYING:
				// The decode loop checks this flag on each pass and then reaches
				// stop(sawOutputEOS) itself, which finds STOPPED and does nothing.
				stopRequested = true;
				state = PlayerState.STOPPED;
				try{
					// Gives the decode loop time to leave before a following play() starts a new one.
					Thread.sleep(200);
				}
				catch(Exception e){
					e.printStackTrace();
				}
				if(playComplete){
					handler.notifyComplete(this);
				}
				else{
					handler.notifyStopped(this);
				}
				break;
		}

	}

	public PlayerState getState() {
		return state;
	}

	public int getVolume(){
		return volume;
	}

	public void pause() {

		switch(state){
		case PLAYING:
			paused = true;
			state = PlayerState.PAUSING;
			break;
		}

	}

	public void play() {

		switch(state){
		case STOPPED:
			stopRequested = false;
			paused = false;
			inputCount = 0;
			pendingSeekUs.set(null);
			// A STOPPED player starts a fresh decode task from the start of the file, with pause,
			// stop and pending seek reset first.
			new DecodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case PAUSING:
			paused = false;
			break;
		default:
			return;
		}
		state = PlayerState.PLAYING;

	}

	private class DecodeTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {

			try{
				decode();
			}
			catch(Exception e){
				e.printStackTrace();
				state = PlayerState.STOPPED;
				try{
					release(true);
				}
				catch(Exception e2){
					e2.printStackTrace();
				}
				handler.notifyError(Mp3Player.this);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

	}

}
