/*
 * Holds the shared top bar of the upload screens: a left button, a title and an optional right
 * button, inflated from a layout and set up through setBarActions. The buttons report the given
 * view name to the inherited view-change listener, the left one as a close and the right one as a
 * step back.
 */
package com.lordanor.wkb.library.wxupload.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.TextViewPro;

public class TobView extends BaseView {
    private TextViewPro leftButton;
    private TextView titleView;
    private TextViewPro rightButton;

    public TobView(Context context) {
        this(context, null);
    }

    public TobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View topBar = inflate(getContext(), R.layout.wx_videoupload_top, this);
        leftButton = (TextViewPro) topBar.findViewById(R.id.tbar_left);
        titleView = (TextView) topBar.findViewById(R.id.tbar_title);
        rightButton = (TextViewPro) topBar.findViewById(R.id.tbar_right);
    }

    public void setBarTexts(String viewName, String left, String title) {
        // Same as setBarActions with no right button.
        setBarActions(viewName, left, title, null);
    }

    public void setBarActions(String viewName, String left, String title, String right) {
        leftButton.setText(left);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after the bar is
                // configured, and clicks are ignored while it is null.
                if (viewChangeListener != null) {
                    viewChangeListener.onViewClose(viewName);
                }
            }
        });

        titleView.setText(title);

        // With no right text, the right button keeps whatever text and listener it already had.
        if (right == null) {
            return;
        }

        rightButton.setText(right);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewChangeListener != null) {
                    viewChangeListener.onViewPrevious(viewName);
                }
            }
        });
    }
}
