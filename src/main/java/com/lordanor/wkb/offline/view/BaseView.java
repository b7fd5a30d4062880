/*
 * Abstract LinearLayout base for custom views; each subclass must implement close(), which
 * Countdown uses to cancel its timer and release its sound player.
 */
package com.lordanor.wkb.offline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class BaseView extends LinearLayout {
    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void close();
}
