/*
 * Abstract FrameLayout base for the timer faces. FloatingTimer keeps a list of these and sends
 * every state change and tick to each one through the two abstract methods, so all faces stay in
 * step.
 */
package com.lordanor.wkb.offline.view.timer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseTimerView extends FrameLayout {
    public BaseTimerView(Context context) {
        this(context, null);
    }

    public BaseTimerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseTimerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void changeState(FloatingTimer.State state);

    /**
     * Both arguments arrive already zero-padded to at least two digits, for example "02" and "05".
     */
    public abstract void updateTime(String min, String sec);
}
