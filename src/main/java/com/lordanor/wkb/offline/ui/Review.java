/*
 * Shows a class's review pages for members and for groups in a pager linked to a two-segment tab
 * bar. initView reads the class id and interaction type from the intent and gives both to the two
 * fragments. It adds them in the same order as the tab titles, member then group, so tab index and
 * page index match. Choosing a tab moves the pager, and changing the page moves the tab, which
 * keeps the two in step. A result with request code 65529 refreshes both fragments.
 */
package com.lordanor.wkb.offline.ui;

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
import com.lordanor.wkb.offline.fragment.MemberFragment;
import com.lordanor.wkb.offline.fragment.ReviewGroupFragment;
import com.lordanor.wkb.offline.fragment.ReviewStudentFragment;
import com.lordanor.wkb.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class Review extends BaseActivity {

    private TextView mTitleBack;
    private SegmentTabLayout mTabLayout;
    private CustomViewPager mViewPager;
    private List<Fragment> mListFragment;
    private TabAdapter mTabAdapter;
    private ReviewStudentFragment reviewStudentFragment;
    private ReviewGroupFragment reviewGroupFragment;
    /**
     * Stays -1 when the intent has no "clsid" extra, and is passed to both fragments as is.
     */
    private int clazzId = -1;
    /**
     * Defaults to 0 when the intent has no "interationType" extra.
     */
    private int interationType;

    @Override
    protected int getLayoutId() {
        return R.layout.act_review;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
         //获取班级id
         clazzId = intent.getIntExtra("clsid", -1);
         interationType = intent.getIntExtra("interationType", 0);
    	mTitleBack = (TextView) mBaseView.findViewById(R.id.tbar_close);
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });

        mTabLayout = (SegmentTabLayout) mBaseView.findViewById(R.id.tbar_title);
        // The order of the titles must match the order of mListFragment, or tabs would open the
        // wrong page.
        final String [] titles = {getString(R.string.member), getString(R.string.group)};
        mTabLayout.setTabData(titles);
        mViewPager = (CustomViewPager) mBaseView.findViewById(R.id.vp_pager);
        //设置viewPager能否使用左右滑动的方式切换页面
        mViewPager.setScrollable(true);
        reviewStudentFragment=new ReviewStudentFragment();
        reviewStudentFragment.setClazzId(clazzId);
        reviewStudentFragment.setInterationType(interationType);
        reviewGroupFragment=new ReviewGroupFragment();
        reviewGroupFragment.setClazzId(clazzId);
        reviewGroupFragment.setInterationType(interationType);
        
        mListFragment = new ArrayList<>();
        // The index in this list is the page index: 0 is the student fragment and 1 is the group
        // fragment.
        mListFragment.add(reviewStudentFragment);
        mListFragment.add(reviewGroupFragment);
        mTabAdapter = new TabAdapter(this, getSupportFragmentManager(), mListFragment, titles);
        mViewPager.setAdapter(mTabAdapter);
        mTabLayout.setOnTabSelectListener(mOnTabSelectListener);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	super.onActivityResult(requestCode, resultCode, data);
    	// Both pages are cast to MemberFragment; a failed cast is caught and logged, and if the
    	// first cast fails the second page is not refreshed.
    	if (requestCode == 65529) {
    		try{
    			((MemberFragment)mListFragment.get(0)).refresh();
    			((MemberFragment)mListFragment.get(1)).refresh();
    		}catch(Exception ce){
    			ce.printStackTrace();
    		}
    	}
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private OnTabSelectListener mOnTabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            // With only two tabs, any other position is ignored.
            if (position == 0 || position == 1) {
                mViewPager.setCurrentItem(position);
            }
        }

        @Override public void onTabReselect(int position) {

        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int pos) {
            // Keeps the tab bar on the page reached by swiping, so the highlighted segment follows
            // the pager.
            mTabLayout.setCurrentTab(pos);
        }

        @Override
        public void onPageScrollStateChanged(int state) { }
    };
}
