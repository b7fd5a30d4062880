/*
 * Shows a single play/pause icon and tracks whether audio is playing or suspended. Each tap
 * toggles that state, swaps the icon through a Handler and reports play or pause to the
 * PlayerListener. show stores the source and sets the suspended state that the click handler
 * switches on, so it has to run before the first tap.
 */
package net.calritix.widgets.anthology;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.dialog.DrawableIds;

public class Player extends LinearLayout {

    private String src;

    private enum State {
        PLAYING, SUSPENDED
    }

    private ImageView mCtrl;

    private PlayerListener playerListener;

    /**
     * Null until show is first called.
     */
    private State playerState;

    public Player(Context context) {
        this(context, null);
    }

    public Player(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtrl = new ImageView(getContext());
        mCtrl.setImageResource(DrawableIds.media_play_new);
        addView(mCtrl, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Set on the Player itself, so taps anywhere on the layout toggle playback, not only taps
        // on the icon.
        setOnClickListener(ctrlListener);
    }

    private OnClickListener ctrlListener = new OnClickListener() {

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
    // Message 0 shows the play icon, message 1 the pause icon.
    private Handler ctrlHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                mCtrl.setImageResource(DrawableIds.media_play_new);
                break;
            case 1:
                mCtrl.setImageResource(DrawableIds.media_pause_new);
                break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    private void play() {
        // The icon change is queued on the Handler, while the state and the listener call change
        // right away.
        ctrlHandler.sendEmptyMessage(1);
        playerState = State.PLAYING;
        if (playerListener != null) {
            playerListener.play(src);
        }
    }

    public void pause() {
        ctrlHandler.sendEmptyMessage(0);
        playerState = State.SUSPENDED;
        if (playerListener != null) {
            playerListener.pause();
        }
    }

    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public interface PlayerListener {
        void play(String src);

        void pause();
    }

    public void show(String src) {
        this.src = src;
        // Leaves the icon unchanged; AnthologyView calls pause just before this, which sets the
        // play icon.
        playerState = State.SUSPENDED;
    }

}
