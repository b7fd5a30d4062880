/*
 * Abstract base for the race views: it fixes the four display states and the three callbacks the
 * race container pushes into each view, namely device status, a newly arrived runner, and the case
 * where no card in the class is bound.
 */
package com.lordanor.wkb.offline.view.race;

import android.content.Context;
import android.view.ViewParent;

import com.lordanor.wkb.offline.view.BaseView;
import com.lordanor.wkb.offline.view.base.BaseFloatingView;
import com.lordanor.wkb.offline.view.base.BaseListFloatingView;

/**
 * Describe： 各种视图的基类
 */

public abstract class BaseRaceView extends BaseView {

    /**
     * State codes shared by subclasses; BigRaceView switches on them in changeState.
     */
    public static final int STATE_CONNECTING = 0;
    public static final int STATE_PREPARED = 1;
    public static final int STATE_RACING = 2;
    public static final int STATE_ERROR = 3;

    public BaseRaceView(Context context) {
        super(context);
    }

    /**
     * 获得父窗体
     */
    protected BaseListFloatingView getParentContainer() {
        ViewParent viewParent = getParent();
        // Returns null when the view is detached or its parent is not a floating container.
        if (viewParent instanceof BaseFloatingView) {
            return (BaseListFloatingView) viewParent;
        }
        return null;
    }

    /**
     * 设备状态
     *
     * @param state 0 未连接 1已连接
     */
    protected abstract void checkDevice(String state);

    /**
     * 刷新参赛用户信息
     *
     * @param cardId   卡号
     * @param avatarUrl 图片url地址
     * @param username 用户名
     */
    protected abstract void updateRaceMember(String cardId, String avatarUrl, String username);

    /**
     * 这个班所有的手环 还没一个绑定
     */
    protected abstract void classNoCardBind();

}
