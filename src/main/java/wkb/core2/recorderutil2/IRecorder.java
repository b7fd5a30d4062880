/*
 * Contract for a recorder. It is prepared with a MediaProjection, a video config and a sample-rate
 * index, then started with an output path and watermark. It offers pause, resume, stop, cropping
 * and duration queries.
 */
package wkb.core2.recorderutil2;

import android.media.projection.MediaProjection;

import wkb.core2.export.Watermark;

public interface IRecorder {
	int RECORD_DEFAULT = 0;
	int RECORD_RECOVERABLE = 1;
	
	boolean isRunning();
	
	boolean pause();
	
	boolean contine();
	
	void prepare(MediaProjection mMediaProjection, VideoEncodeConfig videoEncodeConfig, int sampleRateIndex);
	
	void start(String path, Watermark watermark);
	
	long getDuration();
	
	void setOnErrorListener(OnErrorListener onErrorListener);
	
	void videoPause();

	boolean isPause();
	
	void videoContinue();
	
	void crop(boolean crop);
	
	int getIndex();
	
	void stop();
}
