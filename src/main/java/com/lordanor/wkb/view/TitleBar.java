/*
 * A title bar inflated from one layout with a close icon, a left icon, left text, a centred title
 * and right text. Setters pass text, colours, click listeners and visibility straight to these
 * child views. A touch-down on the title is reported to an optional OnContinuousClickListener
 * without consuming the event.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;

import wkb.core2.listener.OnContinuousClickListener;

public class TitleBar extends LinearLayout {

    private TextView mTitle, mLeftText, mRightText;
    private ImageView mClose, mLeftIcon;
    private View mBaseView;
    /**
     * Stays null until setOnContinuousClickListener is called; while it is null, touches on the
     * title do nothing extra.
     */
    private OnContinuousClickListener mOnContinuousClickListener = null;


    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mBaseView = LayoutInflater.from(context).inflate(R.layout.view_titlebar_, this, true);
        mClose = (ImageView) mBaseView.findViewById(R.id.title_close);
        mLeftIcon = (ImageView) mBaseView.findViewById(R.id.title_left_icon);
        mLeftText = (TextView) mBaseView.findViewById(R.id.title_left);
        mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitle = (TextView) mBaseView.findViewById(R.id.title_center);
        // Text sizes use SP, so the title and side texts follow the user's font scale, with the
        // title 2sp larger.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mRightText = (TextView) mBaseView.findViewById(R.id.title_right);
        mRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        mTitle.setOnTouchListener(onTouchListener);
    }

    /**
     * Only ACTION_DOWN is passed on, as onTouchDown, so each press counts once however long it
     * lasts.
     */
    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && mOnContinuousClickListener != null) {
                mOnContinuousClickListener.onTouchDown();
            }
            // Returning false leaves the touch unconsumed, so click listeners on the title still
            // get it.
            return false;
        }
    };

    /**
     * INVISIBLE keeps the right text's space in the layout, whereas showRightText(false) uses GONE
     * and frees it.
     */
    public void hideRightText() {
        mRightText.setVisibility(View.INVISIBLE);
    }

    public void setCloseOnClickListener(OnClickListener listener) {
        mClose.setOnClickListener(listener);
    }

    public void setLeftColor(int color) {
        mLeftText.setTextColor(color);
    }

    public void setLeftIconOnClickListener(OnClickListener listener) {
        mLeftIcon.setOnClickListener(listener);
    }

    public void setLeftText(String text) {
        mLeftText.setText(text);
    }

    public void setLeftTextOnClickListener(OnClickListener listener) {
        mLeftText.setOnClickListener(listener);
    }

    /**
     * 设置标题栏连续点击事件
     */
    public void setOnContinuousClickListener(OnContinuousClickListener listener) {
        mOnContinuousClickListener = listener;
    }

    /**
     * Has the same effect as setRightTextColor.
     */
    public void setRightColor(int color) {
        mRightText.setTextColor(color);
    }

    public void setRightText(String text) {
        mRightText.setText(text);
    }

    public void setRightTextColor(int color) {
        mRightText.setTextColor(color);
    }

    public void setRightTextOnClickListener(OnClickListener listener) {
        mRightText.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void showClose() {
        mClose.setVisibility(View.VISIBLE);
    }

    public void showLeftIcon() {
        mLeftIcon.setVisibility(View.VISIBLE);
    }

    public void showLeftText() {
        mLeftText.setVisibility(View.VISIBLE);
    }

    public void showRightText() {
        showRightText(true);
    }

    public void showRightText(boolean show) {
        mRightText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

}
