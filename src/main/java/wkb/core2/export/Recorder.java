/*
 * Wraps a ProjectManager that records a view to a path with a cover bitmap, and gives it audio by
 * adding the index-1 output buffers of the board's MP3 player and media player as channels. start
 * starts the ProjectManager first, then registers each buffer and sets that player's index-1
 * output flag on. stop turns both flags off and removes both buffers before stopping the
 * ProjectManager. The duration and state getters read the ProjectManager directly.
 */
package wkb.core2.export;

import android.graphics.Bitmap;
import android.view.View;

import app.core.BoardController;
import app.core.capture.ProjectManager;
import app.stream2.CircularByteBuffer;

import net.calritix.mp3player.UIMP3Player;

public class Recorder {
	private ProjectManager viewRecorder = new ProjectManager();

	public void addAudioChannel(CircularByteBuffer channel) {
		viewRecorder.addChannel(channel);
	}

	public long getDuration() {
		return viewRecorder.getDuration();
	}

	public boolean isPause() {
		return viewRecorder.isPaused();
	}

	public boolean isRecording() {
		return viewRecorder.isRecording();
	}

	public void pause(boolean pause) {
		// Each player's index-1 flag is set to the opposite of pause, so pause(true) turns both
		// off and pause(false) turns them back on, before the ProjectManager itself is paused or
		// resumed.
		UIMP3Player mp3Player = BoardController.getInstance().getMp3Player();
		if (pause) {
			mp3Player.setOutputFlag(1, false);
			BoardController.getInstance().getMediaPlayer().setFlag(1, false);
		} else {
			mp3Player.setOutputFlag(1, true);
			BoardController.getInstance().getMediaPlayer().setFlag(1, true);
		}
		viewRecorder.setPaused(pause);
	}

	public void removeAudioChannel(CircularByteBuffer channel) {
		viewRecorder.removeChannel(channel);
	}

	public void start(View view, String path, Bitmap cover) {
		viewRecorder.start(view, path, cover);
		addAudioChannel(BoardController.getInstance().getMp3Player()
				.getOutputBuffer(1));
		BoardController.getInstance().getMp3Player().setOutputFlag(1, true);
		addAudioChannel(BoardController.getInstance().getMediaPlayer()
				.getOutputByteBuffer(1));
		BoardController.getInstance().getMediaPlayer().setFlag(1, true);
	}

	public void stop() {
		// MP3播放
		BoardController.getInstance().getMp3Player().setOutputFlag(1,false);
		removeAudioChannel(BoardController.getInstance().getMp3Player()
				.getOutputBuffer(1));
		// MP4播放
		BoardController.getInstance().getMediaPlayer().setFlag(1,false);
		removeAudioChannel(BoardController.getInstance().getMediaPlayer()
				.getOutputByteBuffer(1));
		viewRecorder.stop();
	}
}
