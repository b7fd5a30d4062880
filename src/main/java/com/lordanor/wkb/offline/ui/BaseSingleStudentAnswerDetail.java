/*
 * An abstract activity that shows one student's answer detail. initView first reads the username,
 * userid, paperid and recordid extras from the launching intent, defaulting the numbers to 0. It
 * then sets up the title bar with a close button and a title formatted with the username, and
 * finally adds the subclass-supplied fragment to R.id.fl_frg. That order matters, because both
 * later steps read the fields filled by getIntentData.
 */
package com.lordanor.wkb.offline.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import butterknife.Bind;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.view.TitleBar;

public abstract class BaseSingleStudentAnswerDetail extends BaseActivity {
    @Bind(R.id.tb)
    TitleBar tb;
    /**
     * 学生名字
     */
    private String username;

    /**
     * 用户id
     */
    private int userid;

    /**
     * 试卷id
     */
    private long paperid;
    /**
     * 记录id
     */
    private long recordid;

    @Override
    protected int getLayoutId() {
        return R.layout.act_single_student_answer_detail;
    }

    @Override
    public void initView() {
        super.initView();
        getIntentData();
        initTb();
        showFrg();
    }

    /**
     * 展示fragment
     */
    private void showFrg() {
        // When the container already holds a fragment, for example one restored by the
        // FragmentManager after recreation, no second copy is added.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_frg) != null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Subclasses receive the intent values as read, so a missing extra arrives as 0.
        Fragment frg = getFragment(userid, paperid, recordid);
        ft.add(R.id.fl_frg, frg);
        ft.show(frg);
        ft.commit();
    }

    protected abstract Fragment getFragment(int userid, long paperid, long recordid);

    private void initTb() {
        tb.setLeftText(getString(R.string.close));
        tb.setTitle(String.format(getString(R.string.someone_answer_detail), username));
        tb.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void getIntentData() {
        Intent intent = getIntent();
        username = intent.getStringExtra("username");
        userid = intent.getIntExtra("userid", 0);
        paperid = intent.getLongExtra("paperid", 0);
        recordid = intent.getLongExtra("recordid", 0);
    }
}
