// Stand-in for UniversalVideoView's UniversalMediaController (com.universalvideoview, not on Maven
// Central): the control layer over the video, holding the child views its layout gives it; a tap on
// the video shows or hides it.
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UniversalMediaController extends FrameLayout {
    public UniversalMediaController(Context context) {
        super(context);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void toggle() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
