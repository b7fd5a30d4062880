/*
 * A compact audio-control view. show() sizes and places it from an MP3PlayerParams rectangle and
 * starts it suspended, and each tap on the control image switches between play() and pause(). Each
 * switch posts a message to ctrlHandler to swap the icon, passes params.tag to the
 * OnStateChangeListener, records the new State and drives the shared player from
 * Wkb.getUIMP3Player(). translate() maps the stored rectangle through a Matrix and writes the
 * result back into params, so show() must run before any playback or translate call.
 */
package wkb.core2.view;

import com.lordanor.wkb.R;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.DrawableIds;
import app.ViewIds;

import net.calritix.mp3player.MP3PlayerParams;

import wkb.core2.export.Wkb;

public class MiniMP3Player extends LinearLayout {

	private enum State {
		/**
		 * 播放中
		 */
		PLAYING,
		/**
		 * 暂停
		 */
		SUSPENDED,
	}

	private ImageView mCtrl;
	private MP3PlayerParams params;
	private State playerState;
	private OnStateChangeListener onStateChangeListener;
	private String viewTag;

	/**
	 * 播放控制
	 */
	private OnClickListener ctrlListener = new OnClickListener() {

		// The action comes from the recorded state, so a tap while PLAYING pauses and a tap while
		// SUSPENDED plays.
		@Override
		public void onClick(View v) {
			
			switch (playerState) {
			case PLAYING:
				pause();
				break;
			case SUSPENDED:
				play();
				break;
			}
		}
	};

	private Handler ctrlHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Message 0 sets the paused icon and 1 the playing icon; pause() sends 0, play() sends
			// 1, and other values change nothing.
			switch (msg.what) {
			case 0:
				// 暂停
				mCtrl.setImageResource(DrawableIds.media_pause_2);
				break;
			case 1:
				// 播放中
				mCtrl.setImageResource(DrawableIds.media_playing_2);
				break;
			}

			return false;
		}
	});

	public interface OnStateChangeListener {

		void onPlay(String tag);

		void onClose(String tag);

		void onStop(String tag);
	}

	public MiniMP3Player(Context context) {
		this(context, null);
	}

	public MiniMP3Player(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_minimp3, this, true);
		mCtrl = (ImageView) findViewById(ViewIds.ctrl);
		mCtrl.setOnClickListener(ctrlListener);
	}

	private void play() {
		
		ctrlHandler.sendEmptyMessage(1);
		onStateChangeListener.onPlay(params.tag);
		playerState = State.PLAYING;
		Wkb.getUIMP3Player().play(params.src);
	}

	/**
	 * The current layout params are cast to FrameLayout.LayoutParams, and the floats are truncated
	 * to whole pixels for layout while params keeps the exact values.
	 */
	private void resetUIParams(float left, float top, float width, float height) {

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.leftMargin = (int) left;
		lp.topMargin = (int) top;
		lp.width = (int) width;
		lp.height = (int) height;
		setLayoutParams(lp);

		// 同步坐标信息
		params.left = left;
		params.top = top;
		params.width = width;
		params.height = height;
	}
	
	public String getViewTag() {
		return viewTag;
	}

	public void pause() {

		ctrlHandler.sendEmptyMessage(0);
		onStateChangeListener.onStop(params.tag);
		playerState = State.SUSPENDED;
		Wkb.getUIMP3Player().pause();
	}

	public void setOnStateChangeListener(
			OnStateChangeListener onStateChangeListener) {
		this.onStateChangeListener = onStateChangeListener;
	}
	
	public void setViewTag(String tag) {
		viewTag = tag;
	}

	public void show(MP3PlayerParams params) {

		this.params = params;
		playerState = State.SUSPENDED;
		resetUIParams(params.left, params.top, params.width, params.height);
	}

	public void translate(Matrix matrix) {

		// The top-left and bottom-right corners are mapped and the size is rebuilt from their
		// difference: a 100x50 rect at 10,20 under a 2x scale gives corners 20,40 and 220,140, so
		// left 20, top 40, 200x100. The result goes back into params, so repeated calls compound.
		float left = params.left;
		float top = params.top;
		float[] pts = new float[] { left, top, left + params.width,
				top + params.height };
		float[] transPts = new float[pts.length];
		matrix.mapPoints(transPts, pts);
		resetUIParams(transPts[0], transPts[1], transPts[2] - transPts[0],
				transPts[3] - transPts[1]);
	}
}
