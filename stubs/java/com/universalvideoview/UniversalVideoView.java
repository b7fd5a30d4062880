// Stand-in for UniversalVideoView (com.universalvideoview, not on Maven Central): the platform
// VideoView, with the library's controller and full-screen switch.
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

public class UniversalVideoView extends VideoView {

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(android.media.MediaPlayer mediaPlayer);

        void onStart(android.media.MediaPlayer mediaPlayer);

        void onBufferingStart(android.media.MediaPlayer mediaPlayer);

        void onBufferingEnd(android.media.MediaPlayer mediaPlayer);
    }

    private UniversalMediaController controller;

    public UniversalVideoView(Context context) {
        super(context);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaController(UniversalMediaController controller) {
        this.controller = controller;
    }

    /** true stretches the view over its parent. */
    public void setFullscreen(boolean fullscreen) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // false does nothing in this stub, while UniversalVideoView leaves full screen again when
        // it is passed false.
        if (lp == null || !fullscreen) return;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && controller != null) controller.toggle();
        return true;
    }
}
