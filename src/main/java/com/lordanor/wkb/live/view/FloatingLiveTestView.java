/*
 * Hosts a floating widget that switches between two live-test views and passes their events
 * outward. addFloatingView fills the base class's state list with the full view first and the mini
 * view second. Each view's collapse or expand tap asks the base class to show the other entry. End
 * and close taps go to the single OnElementClickLister field, together with the tapping view's
 * current state. State, submit-rate and timer calls are fanned out to every view in the list, so
 * both views receive the same updates.
 */
package com.lordanor.wkb.live.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.lordanor.wkb.offline.view.base.BaseListFloatingView;

import java.util.List;

/**
 * 用于显示即时测试的悬浮小球
 */
public class FloatingLiveTestView extends BaseListFloatingView<BaseLiveTestView> {

    public FloatingLiveTestView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void addFloatingView(List<BaseLiveTestView> stateViews) {
        BaseLiveTestView liveTestView = getLiveTestView();
        BaseLiveTestView miniLiveTestView = getMiniLiveTestView();
        stateViews.add(liveTestView);
        stateViews.add(miniLiveTestView);
    }


    /**
     * 获取显示正常状态的
     */
    private BaseLiveTestView getLiveTestView() {
        final LiveTestView liveTestView = new LiveTestView(getContext());
        liveTestView.setOnElementClickListener(new LiveTestView.OnElementClickListener() {
            @Override
            public void onCollapse(View v) {
                // Passes 1, the mini view's position in the list, so collapsing the full view
                // brings up the mini one.
                showViewBottomRight(1);
            }

            @Override
            public void onEnd(View v) {
                if (onElementClickLister != null) {
                    // Ending the test is reported as onNext and carries the full view's state at
                    // the moment of the tap.
                    onElementClickLister.onNext(v, liveTestView.getState());
                }
            }

            @Override
            public void onClose(View v) {
                if (onElementClickLister != null) {
                    onElementClickLister.onClose(v, liveTestView.getState());
                }
            }
        });
        return liveTestView;
    }

    /**
     * 获取显示收起状态的
     */
    private BaseLiveTestView getMiniLiveTestView() {
        final MiniLiveTestView miniLiveTestView = new MiniLiveTestView(getContext());
        miniLiveTestView.setOnElementClickListener(new MiniLiveTestView.OnElementClickListener() {
            @Override
            public void onExpand(View v) {
                // Passes 0, the full view's position, so expanding reverses the collapse.
                showViewBottomRight(0);
            }

            @Override
            public void onClose(View v) {
                if (onElementClickLister != null) {
                    onElementClickLister.onClose(v, miniLiveTestView.getState());
                }
            }
        });
        return miniLiveTestView;
    }

    @Override
    public void hide() {
        super.hide();
    }

    /**
     * 移动到右下角
     *
     * @param x 相对父类的位置
     * @param y 相对父类的位置
     */
    public void moveToRightBottom(float x, float y) {
        float width = getViewWidth(this);
        float height = getViewHeight(this);
        Log.i("ddd", "width=" + width + "width=" + height);

        // Treats (x, y) as the point where the widget's bottom-right corner should go, so shifting
        // left and up by the widget's own size gives the top-left corner. Example: x=1000 and
        // y=800 with a 200x150 widget gives moveTo(800, 650). The int cast drops any fraction, and
        // checkBorder runs only after the move.
        x -= width;
        y -= height;
        moveTo((int) x, (int) y);
        checkBorder();
    }

    /**
     * 设置点击监听
     */
    private OnElementClickLister onElementClickLister;

    public void setOnElementClickLister(OnElementClickLister onElementClickLister) {
        this.onElementClickLister = onElementClickLister;
    }

    public interface OnElementClickLister {

        /**
         * 下一步
         */
        void onNext(View view, int state);

        /**
         * 关闭
         */
        void onClose(View view, int state);
    }

    /**
     * Switches to the given state view first, then places the widget so its bottom-right corner
     * lands on (x, y).
     */
    public void showViewBottomRight(int state, float x, float y) {
        showView(state);
        moveToRightBottom(x, y);
    }

    /**
     * 更新状态
     */
    public void updateState(int state) {
        // A null list makes the call a no-op, and null entries are skipped one by one; the other
        // broadcast methods below follow the same rule.
        List<BaseLiveTestView> stateViews = getStateViews();
        if (stateViews == null) {
            return;
        }
        for (int i = 0; i < stateViews.size(); i++) {
            BaseLiveTestView testView = stateViews.get(i);
            if (testView != null) {
                testView.updateState(state);
            }
        }
    }

    public void updateSubmitRate(int post, int total) {
        List<BaseLiveTestView> stateViews = getStateViews();
        if (stateViews == null) {
            return;
        }
        for (int i = 0; i < stateViews.size(); i++) {
            BaseLiveTestView testView = stateViews.get(i);
            if (testView != null) {
                testView.updateSubmitRate(post, total);
            }
        }
    }

    public void updateSubmitRate(String text) {
        List<BaseLiveTestView> stateViews = getStateViews();
        if (stateViews == null) {
            return;
        }
        for (int i = 0; i < stateViews.size(); i++) {
            BaseLiveTestView testView = stateViews.get(i);
            if (testView != null) {
                testView.updateSubmitRate(text);
            }
        }
    }

    /**
     * Each view runs its own timer, so both must be told to stop.
     */
    public void cancelCount() {
        List<BaseLiveTestView> stateViews = getStateViews();
        if (stateViews == null) {
            return;
        }
        for (int i = 0; i < stateViews.size(); i++) {
            BaseLiveTestView testView = stateViews.get(i);
            if (testView != null) {
                testView.cancelCount();
            }
        }
    }
}
