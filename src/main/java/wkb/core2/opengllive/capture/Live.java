/*
 * Ties screen and audio capture together: prepare stores crop parameters, start builds a Capture
 * and an AudioCapture sharing one listener and starts both, and stop stops whichever exist.
 */
package wkb.core2.opengllive.capture;

import android.media.projection.MediaProjection;

import wkb.core2.recorderutil2.CropParams;

public class Live {

	private Capture capturer;
	private OnBufferAvailableListener onBufferAvailableListener;
	private AudioCapture audioCapture;

	private CropParams cropParams;

	public Live(){
	}

	public void pauseVideo(){
		if (capturer != null) {
			capturer.pause();
		}
	}

	/**
	 * Must run before start, which passes these parameters to the new Capture.
	 */
	public void prepare(CropParams params){
		cropParams = params;
	}

	public void resumeVideo(){
		if (capturer != null) {
			capturer.resume();
		}
	}

	/**
	 * Has effect only after start, once a Capture exists.
	 */
	public void setCropPos(CropParams params) {
		if (capturer != null) {
			capturer.setCropPos(params);
		}
	}

	/**
	 * Read only in start, so setting it later does not reach capturers already running.
	 */
	public void setOnBufferAvailableListener(OnBufferAvailableListener onBufferAvailableListener) {
		this.onBufferAvailableListener = onBufferAvailableListener;
	}

	public void start(MediaProjection projection, int density){
		capturer = new Capture(cropParams);
		capturer.setOnBufferAvailableListener(onBufferAvailableListener);
		capturer.prepare(projection, density);
		capturer.start();


		audioCapture = new AudioCapture();
		audioCapture.setOnBufferAvailableListener(onBufferAvailableListener);
		audioCapture.start();


	}

	public void stop(){
		if (capturer != null) {
			capturer.stop();
		}
		if (audioCapture != null) {
			audioCapture.stop();
		}
	}
}
