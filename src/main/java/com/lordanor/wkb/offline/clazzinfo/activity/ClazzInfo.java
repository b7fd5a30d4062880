/*
 * Shows one class, looked up by the id passed in the starting intent, as two swipeable pages:
 * members first, then groups. The segment tabs and the pager are kept in step by two listeners,
 * and each one moves the other when the user taps a tab or swipes. The refresh button and
 * successful results from the group screens show a wait dialog and ask a fragment to resync. Each
 * fragment closes the dialog through hideWDialog when its sync ends, whether it succeeds or fails.
 */
package com.lordanor.wkb.offline.clazzinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.TabAdapter;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.db.bean.TeachUserClazz;
import com.lordanor.wkb.db.dao.TeachUserClazzDaoHelper;
import com.lordanor.wkb.offline.clazzinfo.fragment.ClassInfoGroupFragment;
import com.lordanor.wkb.offline.clazzinfo.fragment.ClassInfoStuFragment;
import com.lordanor.wkb.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class ClazzInfo extends BaseActivity {
    private TextView mTitleBack;
    private TextView tbar_refresh;
    private SegmentTabLayout mTabLayout;
    private CustomViewPager mViewPager;
    private TabAdapter mTabAdapter;
    private ClassInfoStuFragment classInfoStuFragment;
    private ClassInfoGroupFragment classInfoGroupFragment;
    private List<Fragment> mListFragment;

    private int clsid;
    private int crid;

    @Override
    protected int getLayoutId() {
        return R.layout.act_clazz_info_new;
    }

    /**
     * Public so the fragments can close the wait dialog opened here once their sync finishes or
     * fails.
     */
    public void hideWDialog() {
        hideWaitDialog("");
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        // -1 marks a missing class id and stops the setup below; a missing crid defaults to 0,
        // which the fragments treat as having none.
        clsid = intent.getIntExtra("clsid", -1);
        crid = intent.getIntExtra("crid", 0);

        // With no class id, or with no stored class for it below, the screen keeps its bare layout
        // with no tabs or pages.
        if (clsid == -1) {
            return;
        }

        mTitleBack = (TextView) mBaseView.findViewById(R.id.tbar_close);
        TextView tv_title = (TextView) mBaseView.findViewById(R.id.clazz_name);
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClazzInfo.this.finish();
            }
        });

        TeachUserClazz clazz = TeachUserClazzDaoHelper.getInstance().queryByClsid(clsid);
        if (clazz == null) return;

        String createFlag = clazz.getCreateflag();
        // The title is the name followed by the id in brackets, e.g. name Math and id A1 give
        // "Math (A1)".
        tv_title.setText(String.format("%s (%s)", clazz.getClassname(), clazz.getClassid()));

        tbar_refresh = (TextView) mBaseView.findViewById(R.id.tbar_refresh);
        mTabLayout = (SegmentTabLayout) mBaseView.findViewById(R.id.tbar_title);
        // The tab order must match the fragment list order below, since page index 0 means members
        // and 1 means groups throughout this class.
        String tabs[] = new String[]{
                getString(R.string.member),
                getString(R.string.group)
        };
        mTabLayout.setTabData(tabs);
        mViewPager = (CustomViewPager) mBaseView.findViewById(R.id.vp_pager);
        mViewPager.setScrollable(true);

        classInfoStuFragment = ClassInfoStuFragment.newInstance(clsid, crid);
        // The create flag read from the stored class is handed only to the group page.
        classInfoGroupFragment = ClassInfoGroupFragment.newInstance(clsid, crid, createFlag);

        mListFragment = new ArrayList<>();
        mListFragment.add(classInfoStuFragment);
        mListFragment.add(classInfoGroupFragment);

        mTabAdapter = new TabAdapter(
                this,
                getSupportFragmentManager(),
                mListFragment,
                tabs
        );

        mViewPager.setAdapter(mTabAdapter);

        mTabLayout.setOnTabSelectListener(mOnTabSelectListener);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        tbar_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWaitDialog();
                // Only the page in view is resynced, and its reload hides the wait dialog shown
                // just above.
                int currItem = mViewPager.getCurrentItem();
                if (currItem == 0) {
                    classInfoStuFragment.reload();
                } else if (currItem == 1) {
                    classInfoGroupFragment.reload();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 新建分组或分组详情返回后刷新分组
        if ((requestCode == 500 || requestCode == 600)
                && resultCode == RESULT_OK) {
            // The group fragment starts those screens through this activity, so their results
            // arrive here rather than in the fragment; a cancelled result causes no resync.
            showWaitDialog();
            classInfoGroupFragment.reload();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A tap on either tab moves the pager; any other position is ignored, which matches the two
     * pages.
     */
    private OnTabSelectListener mOnTabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            switch (position) {
                case 0:
                case 1:
                    mViewPager.setCurrentItem(position);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTabReselect(int position) {
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // A swipe moves the tab highlight, so both controls show the same page.
            mTabLayout.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
