/*
 * Runs the basic info step of the upload form: a cover thumbnail picker, title and description
 * fields, and grade and subject fields that open their own pickers. The host must call
 * setUploadInfoUtil and setOnViewChangeListener before init, because init reads the shared
 * VideoUploadInfo and the bar's listener forwards every close, next and previous event to the
 * host. Grade and subject text is filled once data is ready. That happens at once when gradeMap is
 * already loaded, or after the BaseView request completes.
 */
package com.lordanor.wkb.library.wxupload.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lordanor.wkb.R;
import com.lordanor.wkb.library.wxupload.WxVideoUpload;

import app.math.KeyboardUtils;

public class BaseInfoView extends BaseView {
    private View rootView;
    private ThumbsView coverThumbs;
    private EditText titleEdit;
    private EditText descEdit;
    private EditText gradeEdit;
    private EditText subjectEdit;
    /**
     * Sits between the top bar and the host listener; close and next pass straight through.
     */
    protected WxVideoUpload.ViewChangeListener uploadListener = new WxVideoUpload.ViewChangeListener() {
        @Override
        public void onViewClose(String from) {
            viewChangeListener.onViewClose(from);
        }

        @Override
        public void onViewNext(String from) {
            viewChangeListener.onViewNext(from);
        }

        @Override
        public void onViewPrevious(String from) {
            // Keep the entered title and description before leaving this view
            uploadInfo.info.title = titleEdit.getText().toString();
            uploadInfo.info.describe = descEdit.getText().toString();
            viewChangeListener.onViewPrevious(from);
        }
    };

    public BaseInfoView(Context context) {
        this(context, null);
    }

    public BaseInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LinearLayout.inflate(getContext(), R.layout.wx_videoupload_baseinfo, this);
    }

    private void loadData() {
        if (uploadInfo.gradeMap == null) {
            getUploadInfo();
        } else {
            loadCallback.onLoaded(true);
        }
    }

    public void init() {
        TobView tobView = rootView.findViewById(R.id.upload_top);
        tobView.setOnViewChangeListener(uploadListener);
        tobView.setBarActions("base_info_view", "关闭", "上传", "下一步");

        coverThumbs = rootView.findViewById(R.id.upload_cover);
        coverThumbs.setUploadInfoUtil(uploadInfo);
        coverThumbs.loadThumbs();

        titleEdit = rootView.findViewById(R.id.uploadvideo_title);
        titleEdit.setText(uploadInfo.info.title);
        descEdit = rootView.findViewById(R.id.uploadvideo_desc);
        descEdit.setText(uploadInfo.info.describe);

        gradeEdit = rootView.findViewById(R.id.uploadvideo_grade);
        // Focusing the grade field opens the grades picker instead of letting the user type, so
        // the field acts as a button. The other fields lose focus and the keyboard is hidden. The
        // subject field below does the same for subjects_view.
        gradeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleEdit.clearFocus();
                    descEdit.clearFocus();
                    viewChangeListener.onViewNext("grades_view");
                    KeyboardUtils.hideKeyboard(gradeEdit);
                }
            }
        });

        subjectEdit = rootView.findViewById(R.id.uploadvideo_subject);
        subjectEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleEdit.clearFocus();
                    descEdit.clearFocus();
                    viewChangeListener.onViewNext("subjects_view");
                    KeyboardUtils.hideKeyboard(subjectEdit);
                }
            }
        });

        // Must be assigned before loadData, because loadData may call it synchronously when
        // gradeMap is already set. Also, getUploadInfo forwards to whatever this field holds when
        // the request finishes.
        loadCallback = new LoadCallback() {
            @Override
            public void onLoaded(boolean finish) {
                if (finish) {
                    showGradeAndSubject();
                }
            }
        };

        loadData();
    }

    /**
     * Asks the thumbnail strip to save the chosen frame, records the returned path in
     * uploadInfo.coverPath and also returns it.
     */
    public String getCoverPath() {
        uploadInfo.coverPath = coverThumbs.saveSelectedThumb();
        return uploadInfo.coverPath;
    }

    /**
     * Rewrites both fields from uploadInfo, replacing whatever text they held.
     */
    public void showGradeAndSubject() {
        gradeEdit.setText(uploadInfo.gradeNamesText());
        subjectEdit.setText(uploadInfo.getSubjectName());
    }
}
