/*
 * Serves as the shared base for the upload pages: it holds the host listener, the shared
 * VideoUploadInfo and a per-page load callback, and builds the tappable option grids used by the
 * pickers. Subclasses set loadCallback in their init and then fetch data through getUploadInfo,
 * which routes the request result to that callback.
 */
package com.lordanor.wkb.library.wxupload.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.library.wxupload.WxVideoUpload;
import com.lordanor.wkb.library.wxupload.media.Option;
import com.lordanor.wkb.library.wxupload.media.VideoUploadInfo;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.AutoNewLineLayout;

import java.util.List;

public class BaseView extends LinearLayout {
    protected WxVideoUpload.ViewChangeListener viewChangeListener;
    protected LoadCallback loadCallback;
    protected VideoUploadInfo uploadInfo;

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Restores every child to the unselected background and grey text; each child must be a
     * TextView, as addOptions creates.
     */
    protected void resetOptionStyles(AutoNewLineLayout autoNewLineLayout) {
        for (int i = 0, len = autoNewLineLayout.getChildCount(); i < len; i++) {
            autoNewLineLayout.getChildAt(i).setBackgroundResource(R.drawable.upload_select_option);
            ((TextView) autoNewLineLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.theme2_darkgrey));
        }
    }

    /**
     * Appends one TextView per option, tagged and labelled with the option name so it can later be
     * found with findViewWithTag.
     */
    protected void addOptions(List<Option> optionList, AutoNewLineLayout autoNewLineLayout, OnClickListener clickListener) {
        for (int i = 0; i < optionList.size(); i++) {
            TextView selectView = new TextView(autoNewLineLayout.getContext());
            // Four options per row, separated by a 1dp margin
            MarginLayoutParams layoutParams = new MarginLayoutParams((int) (uploadInfo.type / 4 - ScreenUtils2.dipToPx(1.0F)), (int) ScreenUtils2.dipToPx(36.0F));
            // Indexes 0, 4, 8 and so on start a row and get no left margin, while the rest get
            // 1dp. Example: with uploadInfo.type 1080 and 1dp as 3px, each cell is 1080/4 - 3 =
            // 267px wide.
            if (i % 4 != 0) {
                layoutParams.leftMargin = (int) ScreenUtils2.dipToPx(1.0F);
            }
            layoutParams.topMargin = (int) ScreenUtils2.dipToPx(1.0F);
            selectView.setLayoutParams(layoutParams);
            selectView.setGravity(Gravity.CENTER);
            selectView.setTextColor(getResources().getColor(R.color.theme2_darkgrey));
            selectView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            selectView.setBackgroundResource(R.drawable.upload_select_option);
            selectView.setTag(optionList.get(i).name);
            selectView.setText(optionList.get(i).name);
            selectView.setOnClickListener(clickListener);
            autoNewLineLayout.addView(selectView);
        }
    }

    protected void getUploadInfo() {
        // The loadCallback field is read when the request reports back, not when it starts, so the
        // page's current callback receives the result.
        uploadInfo.requestInfo(new LoadCallback() {
            @Override
            public void onLoaded(boolean finish) {
                loadCallback.onLoaded(finish);
            }
        });
    }

    public void setOnViewChangeListener(WxVideoUpload.ViewChangeListener viewChangeListener) {
        this.viewChangeListener = viewChangeListener;
    }

    public void setUploadInfoUtil(VideoUploadInfo uploadInfo) {
        this.uploadInfo = uploadInfo;
    }

    public interface LoadCallback {
        void onLoaded(boolean finish);
    }
}
