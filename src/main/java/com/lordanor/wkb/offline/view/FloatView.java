/*
 * Drives a draggable floating panel that is inflated into a wrapper and positioned by the left and
 * top margins of its FrameLayout params. One of showTitleBar, hideTitleBar or showNone must run
 * before addView or close. Each of them picks which of three layout variants is visible and points
 * mWrapper at that variant's content container. Dragging shifts the margins on every move event
 * and clamps them to the base container on release. Clicking the expand control only reports the
 * toggled state to an OnPanelChangeListener, and panelStatus changes only when the caller then
 * calls expand() or collapse().
 */
package com.lordanor.wkb.offline.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.offline.listener.OnCloseListener;
import com.lordanor.wkb.view.WkbWrapper;

import net.calritix.button.CustomButton;

import wkb.core2.export.Wkb;

public class FloatView {

    /**
     * Values passed to OnPanelChangeListener.onChange and stored in panelStatus; a new panel
     * starts as COLLAPSE.
     */
    public static final int EXPAND = 1;
    public static final int COLLAPSE = 2;

    private View mBaseView;
    private ImageView expand;
    private CustomButton expand2;
    private LinearLayout mViewNoTitleBar, mViewDefault, mViewNone;
    /**
     * Content container of the active layout variant; null until showTitleBar, hideTitleBar or
     * showNone assigns it, and addView and close use it without a null check.
     */
    private LinearLayout mWrapper;
    private OnCloseListener onCloseListener;
    private int panelStatus = COLLAPSE;
    private OnPanelChangeListener onPanelChangeListener;
    /**
     * When set, it replaces the default close() on either close button, so the click handler then
     * never calls close() itself.
     */
    private View.OnClickListener onCloseClickListener;

    public FloatView(WkbWrapper wrapper) {
        // Inflated without a parent, so the root takes its layout params from the addView call
        // below; those must stay FrameLayout.LayoutParams because every positioning method casts
        // to that type and keeps the position in leftMargin and topMargin.
        mBaseView = LayoutInflater.from(wrapper.getContext()).inflate(R.layout.float_view, null);
        wrapper.addView(mBaseView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        expand = (ImageView) mBaseView.findViewById(R.id.float_view_expand);
        expand.setOnClickListener(onClickListener);
        expand2 = (CustomButton) mBaseView.findViewById(R.id.float_view_expand_2);
        expand2.setOnClickListener(onClickListener);
        mViewNoTitleBar = (LinearLayout) mBaseView.findViewById(R.id.float_view_notitlebar);
        mViewDefault = (LinearLayout) mBaseView.findViewById(R.id.float_view_default);
        mViewNone = (LinearLayout) mBaseView.findViewById(R.id.float_view_none);
        mBaseView.setOnTouchListener(onTouchListener);
    }

    public interface OnPanelChangeListener {
        void onChange(int op);
    }

    private void changePanel(int op) {
        if (onPanelChangeListener != null) {
            onPanelChangeListener.onChange(op);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.float_view_close:
                case R.id.float_view_close_2:
                    if (onCloseClickListener != null) {
                        onCloseClickListener.onClick(view);
                    } else {
                        close();
                    }
                    break;

                case R.id.float_view_expand:
                case R.id.float_view_expand_2:
                    // Toggles from the current panelStatus: COLLAPSE asks for EXPAND, anything
                    // else asks for COLLAPSE. Without a listener the click has no effect.
                    int op = panelStatus == COLLAPSE ? EXPAND : COLLAPSE;
                    changePanel(op);
                    break;
                default:
                    break;
            }


        }
    };


    /**
     * mLastDown* hold the first pointer's position at ACTION_DOWN and mLastTouch* its position at
     * the previous event, both in the view's own coordinates.
     */
    private float mLastDownX, mLastDownY, mLastTouchX, mLastTouchY;
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            final float x = event.getX(0);
            final float y = event.getY(0);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastTouchX = x;
                    mLastTouchY = y;
                    mLastDownX = x;
                    mLastDownY = y;
                    break;

                case MotionEvent.ACTION_MOVE:
                    final float dx = x - mLastTouchX;
                    final float dy = y - mLastTouchY;
                    // move() reads mLastTouchX before it is updated below, so the margin shifts by
                    // the pointer's offset from the down point: with down at x=50 and a move to
                    // x=55, it adds 50 + 5 - 50 = 5.
                    move(dx, dy);
                    mLastTouchX = x;
                    mLastTouchY = y;
                    break;

                case MotionEvent.ACTION_UP:
                    // Clamping happens only on release, so the panel can be dragged past the edges
                    // while the finger is down.
                    checkBorder();
                    break;
            }
            // Consuming every event, ACTION_DOWN included, is what keeps the MOVE and UP events of
            // the gesture coming to this view.
            return true;
        }
    };

    /**
     * 添加一个子视图
     *
     * @param view
     */
    public void addView(BaseView view) {
        // Holds at most one child: any previous child is removed, without its close() being
        // called, before the new one is added.
        mWrapper.removeAllViews();
        mWrapper.addView(view);
    }

    /**
     * 子 view 数量
     *
     * @return
     */
    public int childCount() {
        if (mWrapper == null) {
            return 0;
        }
        return mWrapper.getChildCount();
    }

    public void close() {
        mBaseView.setVisibility(View.GONE);
        // Only the first child is closed; the cast relies on addView accepting only BaseView.
        if (mWrapper.getChildCount() > 0) {
            BaseView baseView = (BaseView) mWrapper.getChildAt(0);
            baseView.close();
        }
        mWrapper.removeAllViews();
        if (onCloseListener != null) {
            onCloseListener.onClose(null);
        }
    }

    public void collapse() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Scales from zero up to the natural size over 100 ms while the posted move() re-anchors
        // the panel at the bottom-right corner.
        ObjectAnimator animatorYX = ObjectAnimator.ofFloat(mBaseView, "scaleX", 0f, 1f);
        ObjectAnimator animatorYY = ObjectAnimator.ofFloat(mBaseView, "scaleY", 0f, 1f);
        // 设置动画持续时长
        animatorSet.setDuration(100);
        animatorSet.play(animatorYX).with(animatorYY);
        animatorSet.start();
        move();
        expand.setImageResource(R.drawable.expand);
        // panelStatus decides which op the next expand-button click reports.
        panelStatus = COLLAPSE;
    }

    private void checkBorder() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBaseView.getLayoutParams();
        // Largest margins that keep the whole view inside the base container, using the
        // unconstrained measured size: container width 1000 and view width 200 give right = 800,
        // so a leftMargin of 900 becomes 800 and -30 becomes 0.
        float right = Wkb.getBaseContainerWidth() - getViewWidth(mBaseView);
        float bottom = Wkb.getBaseContainerHeight() - getViewHeight(mBaseView);
        float x = lp.leftMargin;
        float y = lp.topMargin;
        if (x < 0) {
            x = 0;
        }
        // Tested after the lower bound, so when the view is wider than the container (right
        // negative) the margin ends at right, not 0.
        if (x > right) {
            x = right;
        }
        if (y < 0) {
            y = 0;
        }
        if (y > bottom) {
            y = bottom;
        }
        lp.leftMargin = (int) x;
        lp.topMargin = (int) y;
        mBaseView.setLayoutParams(lp);
    }

    public Context context() {
        return mBaseView.getContext();
    }

    private int getViewHeight(View view) {
        // UNSPECIFIED specs measure the content's natural size, ignoring scaleX/scaleY and any
        // size the parent imposed; getViewWidth below measures the same way.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    private int getViewWidth(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    public void expand() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Factor that makes the scaled height 80% of the screen height: a 400 px view on a 1000 px
        // screen gives 0.8 * 1000 / 400 = 2. getHeight() is 0 before the first layout, and the
        // float division then gives Infinity.
        float times = Wkb.getScreenHeight() * 0.8f / mBaseView.getHeight();
        // Centres the unscaled bounds in the base container; scaling grows around the default
        // pivot at the view's centre, so the enlarged panel stays centred.
        moveTo((Wkb.getBaseContainerWidth() - mBaseView.getWidth()) / 2, (Wkb.getBaseContainerHeight() - mBaseView.getHeight()) / 2);
        ObjectAnimator animatorYX = ObjectAnimator.ofFloat(mBaseView, "scaleX", 0f, times);
        ObjectAnimator animatorYY = ObjectAnimator.ofFloat(mBaseView, "scaleY", 0f, times);
        // 设置动画持续时长
        animatorSet.setDuration(100);
        animatorSet.play(animatorYX).with(animatorYY);
        animatorSet.start();
        expand.setImageResource(R.drawable.collapse);
        panelStatus = EXPAND;
    }

    public void hide() {
        mBaseView.setVisibility(View.GONE);
    }

    /**
     * 隐藏标题
     */
    public void hideTitleBar() {
        // Each of the three mode methods shows one variant, hides the other two and repoints
        // mWrapper; a child added earlier stays in the old container.
        mViewDefault.setVisibility(View.GONE);
        mViewNone.setVisibility(View.GONE);
        mViewNoTitleBar.setVisibility(View.VISIBLE);
        mWrapper = (LinearLayout) mBaseView.findViewById(R.id.float_view_wrapper_2);
        // Only this mode and showTitleBar look up and wire a close button; showNone wires none.
        ImageView close = (ImageView) mBaseView.findViewById(R.id.float_view_close_2);
        close.setOnClickListener(onClickListener);
    }

    /**
     * 移动到右下角, 边距为 60
     */
    private void move() {
        if (mBaseView == null) {
            return;
        }
        // Posted to the view's message queue, so the sizes and margins are read later on the UI
        // thread rather than during the calling method.
        mBaseView.post(new Runnable() {
            @Override
            public void run() {
                float screenWidth = Wkb.getScreenWidth();
                float screenHeight = Wkb.getScreenHeight();
                float containerWidth = Wkb.getCanvasContainerWidth();
                float containerHeight = Wkb.getCanvasContainerHeight();
                float viewWidth = getViewWidth(mBaseView);
                float viewHeight = getViewHeight(mBaseView);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBaseView.getLayoutParams();
                float top = lp.topMargin;
                float left = lp.leftMargin;

                // Target left is the canvas container's right edge, taking that container as
                // centred on screen, minus the view width and a 60 px gap; dx is the distance from
                // the current margin. Screen 1920, canvas 1600, view 300: 160 + 1600 - 300 - 60 =
                // 1400.
                float dx = (screenWidth - containerWidth) / 2 + containerWidth - viewWidth - 60f - left;
                float dy = (screenHeight - containerHeight) / 2 + containerHeight - viewHeight - 60f - top;
                // left + dx is just the target; checkBorder then clamps it to the base container,
                // whose size is read separately from the canvas container's.
                moveTo((int) (left + dx), (int) (top + dy));
                checkBorder();
            }
        });
    }

    /**
     * 移动到指定的 margin 位置
     */
    private void moveTo(int x, int y) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBaseView.getLayoutParams();
        lp.leftMargin = x;
        lp.topMargin = y;
        mBaseView.setLayoutParams(lp);
    }

    private void move(float x, float y) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBaseView.getLayoutParams();
        // Each term is truncated to int separately before the sum is added to the margin.
        lp.leftMargin += (int) mLastTouchX + (int) x - (int) mLastDownX;
        lp.topMargin += (int) mLastTouchY + (int) y - (int) mLastDownY;
        mBaseView.setLayoutParams(lp);
    }

    public void setExpandActionText(String actionText) {
        if (expand2 != null) {
            expand2.setText(actionText);
        }
    }

    public void setOnCloseClickListener(View.OnClickListener onCloseClickListener) {
        this.onCloseClickListener = onCloseClickListener;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public void setOnPanelChangeListener(OnPanelChangeListener onPanelChangeListener) {
        this.onPanelChangeListener = onPanelChangeListener;
    }

    public void setTitle(String title) {
        TextView titleView = (TextView) mBaseView.findViewById(R.id.float_view_title);
        titleView.setText(title);
    }

    public void show() {
        mBaseView.setVisibility(View.VISIBLE);
        // Re-anchors at the bottom-right corner each time the panel is shown.
        move();
    }

    /**
     * 展开按钮显示/隐藏
     *
     * @param visible 隐藏则赋值为 false, 显示为 true
     */
    public void showExpand(boolean visible) {
        if (expand != null) {
            // INVISIBLE keeps the button's space in the layout, so neighbouring views do not
            // shift.
            expand.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 没有标题
     */
    public void showNone() {
        mViewDefault.setVisibility(View.GONE);
        mViewNone.setVisibility(View.VISIBLE);
        mViewNoTitleBar.setVisibility(View.GONE);
        mWrapper = (LinearLayout) mBaseView.findViewById(R.id.float_view_wrapper3);
    }

    /**
     * 显示标题栏
     */

    public void showTitleBar() {
        mViewDefault.setVisibility(View.VISIBLE);
        mViewNone.setVisibility(View.GONE);
        mViewNoTitleBar.setVisibility(View.GONE);
        mWrapper = (LinearLayout) mBaseView.findViewById(R.id.float_view_wrapper);
        ImageView close = (ImageView) mBaseView.findViewById(R.id.float_view_close);
        close.setOnClickListener(onClickListener);
    }
}
