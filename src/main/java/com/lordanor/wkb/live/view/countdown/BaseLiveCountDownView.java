/*
 * Contract for the countdown panels that LiveFloatingCountDown drives in step: each receives the
 * timer state, the switch between counting and finished pages, the digit colour and the minute and
 * second text.
 */
package com.lordanor.wkb.live.view.countdown;

import android.content.Context;

import com.lordanor.wkb.offline.view.BaseView;

/**
 * 直播倒计时
 */

public abstract class BaseLiveCountDownView extends BaseView {


    public BaseLiveCountDownView(Context context) {
        super(context);
    }

    public abstract void changeState(LiveFloatingCountDown.State state);

    /**
     * 更新显示页面
     *
     * @param isPlaying true:计时页面 false:结束页面
     */
    public abstract void updatePage(boolean isPlaying);

    /**
     * 设置倒计时数字的字体颜色
     */
    public abstract void updateTextColor(int color);

    /**
     * 更新时间
     */
    public abstract void updateTime(String min, String sec);

}
