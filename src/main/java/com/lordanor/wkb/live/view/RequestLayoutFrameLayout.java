/*
 * FrameLayout whose layout and drawing passes can be switched off by a flag. While
 * setAllowRequestLayout(false) is in force, onLayout and onDraw return without calling the parent
 * versions, so children are not repositioned. Measuring always goes through to FrameLayout.
 */
package com.lordanor.wkb.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 可屏蔽布局与绘制的 FrameLayout
 */
public class RequestLayoutFrameLayout extends FrameLayout {

    /**
     * 是否允许重新布局
     */
    private boolean allowRequestLayout = true;
    private int widthMeasureSpec;
    private int heightMeasureSpec;

    public RequestLayoutFrameLayout(@NonNull Context context) {
        super(context);
    }

    public RequestLayoutFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RequestLayoutFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (allowRequestLayout) {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With the flag off, children keep the positions from the last allowed layout pass, even
        // if their measured sizes have changed.
        if (allowRequestLayout) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Only stores the flag and does not request a new layout, so turning it back on takes effect
     * at the next pass the framework runs.
     */
    public void setAllowRequestLayout(boolean allowRequestLayout) {
        this.allowRequestLayout = allowRequestLayout;
    }
}
