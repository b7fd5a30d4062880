/*
 * Abstract base view for a live test that tracks whether the test is running or ended, and
 * declares hooks for subclasses to cancel a count and to show the submit rate, either as a ready
 * string or from the total and answered counts.
 */
package com.lordanor.wkb.live.view;

import android.content.Context;
import android.view.ViewParent;

import com.lordanor.wkb.offline.view.BaseView;
import com.lordanor.wkb.offline.view.base.BaseFloatingView;
import com.lordanor.wkb.offline.view.base.BaseListFloatingView;

public abstract class BaseLiveTestView extends BaseView {
    public static final int STATE_TESTING = 0;
    public static final int STATE_END = 1;
    /**
     * Starts as STATE_TESTING; updateState stores any int without checking that it is one of the
     * two constants.
     */
    private int state = STATE_TESTING;


    public BaseLiveTestView(Context context) {
        super(context);
    }

    /**
     * Returns null when the direct parent is not a BaseListFloatingView.
     */
    protected BaseListFloatingView getParentContainer() {
        BaseListFloatingView container = null;
        ViewParent parent = getParent();
        if (parent instanceof BaseListFloatingView) {
            container = ((BaseListFloatingView) parent);
        }
        return container;
    }

    protected int getState() {
        return state;
    }

    protected void updateState(int state) {
        this.state = state;
    }

    protected abstract void cancelCount();

    /**
     * 更新答题人数率
     *
     * @param supportRate
     */
    protected abstract void updateSubmitRate(String supportRate);

    /**
     * 更新答题率
     *
     * @param total    共多少人
     * @param votedNum 答过题多少人
     */
    protected abstract void updateSubmitRate(int total, int votedNum);
}
