/*
 * Hosts two SelectMemberGroupFragment instances in the fl_select_member and fl_select_group
 * containers under a title bar whose left text closes the screen. Both fragments get the class id
 * and interaction type from the intent and differ only in their string argument, "1" or "2".
 * initView reads the intent before initFragment, because the fragments are built from those two
 * fields.
 */
package com.lordanor.wkb.offline.ui;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.offline.fragment.SelectMemberGroupFragment;
import com.lordanor.wkb.view.TitleBar;

public class Selection extends BaseActivity {

    private TitleBar mTbar;
    /**
     * Stays -1 when the intent carries no "clsid" extra.
     */
    private int clazzId=-1;
    private int interationType;

    private void findView() {
        mTbar = (TitleBar) findViewById(R.id.tbar);
    }

    /**
     * Intent传递给SelectMemberGroupFragment参数
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // 获取班级id
        clazzId = intent.getIntExtra("clsid", -1);
        interationType = intent.getIntExtra("interationType", 0);
    }

    /**
     * 初始化选择成员、选择分组
     */
    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Each container gets its own instance; only the second argument differs between the two.
        ft.add(R.id.fl_select_member, SelectMemberGroupFragment.newInstance(interationType, "1", clazzId));
        ft.add(R.id.fl_select_group, SelectMemberGroupFragment.newInstance(interationType, "2", clazzId));
        // commit schedules the transaction, so the fragments are attached on a later pass of the
        // main thread, not at this point.
        ft.commit();
    }

    private void initTbar() {
        mTbar.setTitle(getString(R.string.selection_member_or_group));
        mTbar.setLeftText(getString(R.string.close));
        mTbar.showLeftText();
        mTbar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_selection;
    }

    @Override
    public void initView() {
        findView();
        initTbar();
        // Must run before initFragment, which reads clazzId and interationType when creating the
        // fragments.
        getIntentData();
        initFragment();
    }

}
