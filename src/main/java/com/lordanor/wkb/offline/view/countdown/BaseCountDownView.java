/*
 * Abstract countdown face that the floating controller drives through four calls: timer state,
 * counting or end page, digit colour, and minute and second text.
 */
package com.lordanor.wkb.offline.view.countdown;

import android.content.Context;

import com.lordanor.wkb.offline.view.BaseView;

public abstract class BaseCountDownView extends BaseView
{

    public BaseCountDownView(Context context)
    {
        super(context);
    }

    public abstract void changeState(FloatingCountDown.State state);

    public abstract void updatePage(boolean isEnd);

    public abstract void updateTextColor(int color);

    public abstract void updateTime(String min, String sec);
}
