/*
 * Layout that turns raw touch events into calls on two optional listeners. A down event goes first
 * to the continuous-click listener and then, with its coordinates, to the long-press listener.
 * Move and up events reach only the long-press listener. A listener that is null is skipped.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import net.calritix.listener.OnLongPressListener;

import wkb.core2.listener.OnContinuousClickListener;

public class FreeView extends LinearLayout {

    private OnLongPressListener onLongPressListener;
    private OnContinuousClickListener onContinuousClickListener;

    public FreeView(Context context) {
        this(context, null);
    }

    public FreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Other actions, such as cancel or secondary-pointer events, fall to default and notify
        // neither listener.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                if (onLongPressListener != null) onLongPressListener.onTouchMove(event.getX(), event.getY());
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                if (onContinuousClickListener != null) {
                    onContinuousClickListener.onTouchDown();
                }
                if (onLongPressListener != null) {
                    onLongPressListener.onTouchDown(event.getX(), event.getY());
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (onLongPressListener != null) onLongPressListener.onTouchUp(event.getX(), event.getY());
                break;
            }
            default:
                break;
        }
        // Returns true for every event, including down, so this view keeps receiving the rest of
        // the gesture.
        return true;
    }

    public void setOnContinuousClickListener(OnContinuousClickListener onContinuousClickListener) {
        this.onContinuousClickListener = onContinuousClickListener;
    }

    public void setOnLongPressListener(OnLongPressListener onLongPressListener) {
        this.onLongPressListener = onLongPressListener;
    }
}
