/*
 * Shows a time split across a minute and a second text view; the caller supplies an already
 * formatted string, and updateTime only splits it.
 */
package com.lordanor.wkb.offline.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;

/**
 * <p/>
 * 显示时间的自定义View
 * <p/>
 *
 */

public class TimingView extends FrameLayout {

    private TextView tv_second;
    private TextView tv_minute;

    public TimingView(Context context) {
        this(context, null);
    }

    public TimingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootView = layoutInflater.inflate(R.layout.view_timing, this);

        tv_second = (TextView) rootView.findViewById(R.id.tv_second);
        tv_minute = (TextView) rootView.findViewById(R.id.tv_minute);
    }

    /**
     * Expects a "minutes:seconds" string: "12:05" sets minute to "12" and second to "05". A string
     * with no colon leaves split1 with one element, so reading split1[1] throws
     * ArrayIndexOutOfBoundsException; anything after a second colon is ignored.
     */
    public void updateTime(String timeString) {
        String[] split1 = timeString.split(":");
        tv_minute.setText(split1[0]);
        tv_second.setText(split1[1]);
    }
}
