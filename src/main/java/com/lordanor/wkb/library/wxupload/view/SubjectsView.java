/*
 * Shows a full-screen picker of subject labels for the upload flow. setupViews wires the top bar,
 * installs a load callback and then fills two label groups from the shared upload info, fetching
 * it first when the subject map is absent. Tapping a label highlights only that label, stores it
 * as the chosen subject and asks the view-change listener to close this view. A subject chosen
 * earlier is highlighted again when the view is set up.
 */
package com.lordanor.wkb.library.wxupload.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.library.wxupload.media.Option;
import com.lordanor.wkb.view.AutoNewLineLayout;

/**
 * 选择学科视图
 */
public class SubjectsView extends BaseView {

    private View contentView;

    public SubjectsView(Context context) {
        this(context, null);
    }

    public SubjectsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentView = inflate(getContext(), R.layout.wx_videoupload_subjects, this);
        // Consuming every touch on the inflated content keeps taps from falling through to views
        // beneath this picker.
        contentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void refreshSubjects() {
        // When the map is already loaded, the callback fires at once and binds the options within
        // this same call.
        if (uploadInfo.subjectMap == null) {
            getUploadInfo();
        } else {
            loadCallback.onLoaded(true);
        }
    }

    private void bindSubjectOptions() {
        final AutoNewLineLayout container1 = (AutoNewLineLayout) findViewById(R.id.upload_subjects);
        final AutoNewLineLayout container2 = (AutoNewLineLayout) findViewById(R.id.upload_subjects_custom);

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both groups are reset so that exactly one label across them stays highlighted.
                resetOptionStyles((AutoNewLineLayout) findViewById(R.id.upload_subjects));
                resetOptionStyles((AutoNewLineLayout) findViewById(R.id.upload_subjects_custom));

                v.setBackgroundResource(R.drawable.upload_select_option_selected);
                ((TextView) v).setTextColor(Color.WHITE);

                String val = ((TextView)v).getText().toString();
                // The id is fixed at 0, so only the label text identifies the chosen subject.
                uploadInfo.info.subject = new Option(0, val);

                viewChangeListener.onViewClose("subjects_view");
            }
        };

        addOptions(uploadInfo.subjectMap.get("基础"), container1, listener);
        addOptions(uploadInfo.subjectMap.get("自定"), container2, listener);
    }

    public void setupViews() {
        TobView tob = (TobView) contentView.findViewById(R.id.upload_top);
        tob.setOnViewChangeListener(viewChangeListener);
        tob.setBarTexts("subjects_view", "返回", "选择学科");

        // Must be assigned before refreshSubjects, which can invoke it synchronously.
        loadCallback = new LoadCallback() {
            @Override
            public void onLoaded(boolean status) {
                if (status) {
                    bindSubjectOptions();
                }
            }
        };

        refreshSubjects();

        Option sel = uploadInfo.info.subject;
        if (sel != null) {
            // If no view carries the saved name as its tag, nothing is highlighted.
            TextView option = (TextView) contentView.findViewWithTag(sel.name);
            if (option != null) {
                option.setBackgroundResource(R.drawable.upload_select_option_selected);
                option.setTextColor(Color.WHITE);
            }
        }
    }
}
