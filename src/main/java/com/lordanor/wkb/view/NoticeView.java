/*
 * Shows or hides a one-line notice bar. showNotice fills the inflated text view and makes the bar
 * visible, hideNotice takes it out of layout, and showUploadNotice picks between them from a
 * count.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.interf.UploadNoticeListener;
import com.lordanor.wkb.interf.UploadNoticeView;
import com.lordanor.wkb.util.DeviceUtils;

/**
 * 通知.
 */
public class NoticeView extends LinearLayout implements UploadNoticeListener, UploadNoticeView {

    TextView mTextView;
    int value;

    public NoticeView(Context context) {
        this(context, null);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_notice_bar_, this, true);
        mTextView = (TextView) findViewById(R.id.weike_storenotice);
    }

    @Override
    public int classHashCode() {
        // Hash of a fixed class-name string, so the value is the same for every instance and every
        // run.
        return "com.lordanor.wkb.view.NoticeView".hashCode();
    }

    public void hideNotice() {
        setVisibility(GONE);
    }

    public void showNotice(String content) {
        mTextView.setText(content);
        setVisibility(VISIBLE);
    }

    @Override
    public void showUploadNotice(int newValue) {
        // Zero and negative counts both hide the bar. A positive count is formatted into the
        // chosen message.
        if (newValue > 0) {
            // The message resource is chosen by DeviceUtils.isPlatformTwo().
            showNotice(String.format(getContext().getString(DeviceUtils.isPlatformTwo() ? R.string.not_upload_video_tip_vvschool : R.string.not_upload_video_tip), newValue));
        } else {
            hideNotice();
        }
    }
}
