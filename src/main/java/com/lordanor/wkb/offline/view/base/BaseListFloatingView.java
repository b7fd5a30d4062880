/*
 * Floating view that holds a list of candidate child views, filled by the subclass, and shows one
 * at a time. It can then move itself to the centre or to the bottom right.
 */
package com.lordanor.wkb.offline.view.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 封装一个FloatingView
 * <p/>
 *
 */

public abstract class BaseListFloatingView<T> extends BaseFloatingView {

    private List<T> stateViews = new ArrayList<>();

    public BaseListFloatingView(@NonNull Context context) {
        super(context);
        // Runs during construction, before the subclass's own field initialisers, so
        // implementations must not rely on the subclass's instance fields, which are still unset.
        addFloatingView(stateViews);
    }

    protected abstract void addFloatingView(List<T> list);

    public T getChildSateViewAt(int position) {
        if (this.stateViews != null) {
            return this.stateViews.get(position);
        }
        return null;
    }

    protected List<T> getStateViews() {
        return this.stateViews;
    }

    /**
     * 根据索引值, 显示不同的Child View
     *
     * @param position
     */
    public void showView(int position) {
        if (stateViews == null || stateViews.size() == 0) {
            return;
        }
        if (position > stateViews.size() - 1) {
            return;
        }
        // Items must be View instances; showing one removes whichever child was shown before.
        final View view = (View) stateViews.get(position);
        if (view == null) {
            return;
        }
        removeAllViews();
        addView(view);
    }

    public void showViewBottomRight(int postion) {
        // The view is shown first so the measurement inside the move uses the new child's size.
        showView(postion);
        moveToRightBottom();
    }

    public void showViewInCenter(int postion) {
        showView(postion);
        moveToCenter();
    }

}
