/*
 * Shows the grade picker as four groups of option cells built from uploadInfo.gradeMap. Tapping a
 * cell toggles that grade in uploadInfo.info.grades and toggles its highlight. As with the other
 * pages, setUploadInfoUtil and setOnViewChangeListener must come before init. init sets the load
 * callback, triggers loading and then highlights grades already chosen.
 */
package com.lordanor.wkb.library.wxupload.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.library.wxupload.media.Option;
import com.lordanor.wkb.view.AutoNewLineLayout;

public class GradesView extends BaseView {
    private View rootView;

    public GradesView(Context context) {
        this(context, null);
    }

    public GradesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LinearLayout.inflate(getContext(), R.layout.wx_videoupload_grades, this);
        // Consume touches so they don't reach the views underneath
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void loadData() {
        if (uploadInfo.gradeMap == null) {
            getUploadInfo();
        } else {
            loadCallback.onLoaded(true);
        }
    }

    private void fillGrades() {
        AutoNewLineLayout layout1 = findViewById(R.id.grade1);
        AutoNewLineLayout layout2 = findViewById(R.id.grade2);
        AutoNewLineLayout layout3 = findViewById(R.id.grade3);
        AutoNewLineLayout layout4 = findViewById(R.id.grade4);

        // Toggles on the cell's text. When no grade of that name is in info.grades, a new Option
        // with id 0 is added and the cell is highlighted. Otherwise the matching entry is removed
        // and the default style restored.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView selectView = (TextView) v;
                String gradeName = selectView.getText().toString();
                Option selectGrade = uploadInfo.findByName(uploadInfo.info.grades, gradeName);
                if (selectGrade == null) {
                    uploadInfo.info.grades.add(new Option(0, gradeName));
                    selectView.setBackgroundResource(R.drawable.upload_select_option_selected);
                    selectView.setTextColor(Color.WHITE);
                } else {
                    uploadInfo.info.grades.remove(selectGrade);
                    selectView.setBackgroundResource(R.drawable.upload_select_option);
                    selectView.setTextColor(getResources().getColor(R.color.theme2_darkgrey));
                }
            }
        };

        // Each of the four fixed gradeMap keys feeds its own layout, grade1 through grade4.
        addOptions(uploadInfo.gradeMap.get("基教"), layout1, clickListener);

        addOptions(uploadInfo.gradeMap.get("职教"), layout2, clickListener);

        addOptions(uploadInfo.gradeMap.get("高教"), layout3, clickListener);

        addOptions(uploadInfo.gradeMap.get("其他"), layout4, clickListener);
    }

    public void init() {
        TobView tobView = rootView.findViewById(R.id.upload_top);
        tobView.setOnViewChangeListener(viewChangeListener);
        tobView.setBarTexts("grades_view", "返回", "选择年级");

        // Set before loadData, which may call it at once when gradeMap is already present.
        loadCallback = new LoadCallback() {
            @Override
            public void onLoaded(boolean finish) {
                if (finish) {
                    fillGrades();
                }
            }
        };

        loadData();

        // Cells are tagged with option names, so each saved grade is matched by name. Grades with
        // no cell among the views present at this point are skipped.
        if (uploadInfo.info.grades.size() > 0) {
            for (Option option : uploadInfo.info.grades) {
                TextView selectView = rootView.findViewWithTag(option.name);
                if (selectView != null) {
                    selectView.setBackgroundResource(R.drawable.upload_select_option_selected);
                    selectView.setTextColor(Color.WHITE);
                }
            }
        }
    }
}
