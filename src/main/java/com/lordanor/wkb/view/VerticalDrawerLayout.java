/*
 * Slides the last child down from above the top edge as a drawer over the other children, and
 * slides it back up on close or on a touch below it. The open flag holds the intended state.
 * openDrawerView sets it before animating and closeDrawer clears it. The end action of the close
 * animation checks the flag, so a reopen started during a close is not hidden when that close
 * ends.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout whose last child is a drawer that slides down from the top over the other children.
 * A touch outside the open drawer closes it.
 */
public class VerticalDrawerLayout extends FrameLayout {

    /**
     * Animation length in milliseconds, used for both directions.
     */
    private static final long DURATION = 250;

    private boolean open;

    public VerticalDrawerLayout(Context context) {
        super(context);
    }

    public VerticalDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View drawer() {
        // A drawer needs at least two children. With a single child every drawer call does
        // nothing.
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = drawer();
        if (drawer != null) {
            // INVISIBLE rather than GONE keeps the drawer laid out, so getHeight is known the
            // first time it opens.
            drawer.setVisibility(INVISIBLE);
        }
    }

    public void openDrawerView() {
        final View drawer = drawer();
        if (drawer == null) {
            return;
        }
        open = true;
        drawer.animate().cancel();
        // Always starts a full height above the top edge, so it slides the whole way in even when
        // it is reopened during a close.
        drawer.setTranslationY(-drawer.getHeight());
        drawer.setVisibility(VISIBLE);
        drawer.bringToFront();
        // withEndAction(null) makes sure the new slide carries no hiding end action.
        drawer.animate().translationY(0).setDuration(DURATION).withEndAction(null).start();
    }

    public void closeDrawer() {
        final View drawer = drawer();
        if (drawer == null || !open) {
            return;
        }
        open = false;
        drawer.animate().cancel();
        drawer.animate().translationY(-drawer.getHeight()).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Skipped when the drawer was reopened before the slide-up finished.
                if (!open) {
                    drawer.setVisibility(INVISIBLE);
                }
            }
        }).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View drawer = drawer();
        // The visible bottom of the drawer is its laid-out bottom plus its current translation. A
        // press below that line, even during an animation, closes the drawer and consumes the
        // gesture, so it never reaches the children.
        if (open && drawer != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && ev.getY() > drawer.getBottom() + drawer.getTranslationY()) {
            closeDrawer();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
