/*
 * Shows a settings screen with a vertical tab strip bound to a pager of four pages: options,
 * writing board, feedback and about. initView builds a title list and a fragment list in matching
 * order and passes both to MoTabAdapter. Only then does it attach the tab strip to the pager. The
 * title bar's close text and the back key both finish the activity directly, without any animation
 * or result.
 */
package com.lordanor.wkb.ui;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.fragment.MoFeedbackFragment;
import com.lordanor.wkb.fragment.MoSettingsFragment;
import com.lordanor.wkb.setting.adapter.MoTabAdapter;
import com.lordanor.wkb.setting.fragment.MoAboutFragment;
import com.lordanor.wkb.setting.fragment.MoWritingboardFragment;
import com.lordanor.wkb.view.CustomViewPager;
import com.lordanor.wkb.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.verticaltablayout.VerticalTabLayout;

public class MoreSettingsActivity extends BaseActivity {

    private VerticalTabLayout mTabLayout;
    private MoAboutFragment mAboutFragment;
    private MoWritingboardFragment mMoWritingboardFragment;
    private MoFeedbackFragment mFeedbackFragment;
    private MoSettingsFragment mSettingsFragment;
    /**
     * Fragments and titles form parallel lists, and the item at index i pairs with the title at
     * the same index.
     */
    private List<Fragment> mListFragment;
    private List<String> mListTitle;
    private CustomViewPager mViewPager;
    private MoTabAdapter moTabAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_moresettings;
    }

    @Override
    public void initView() {
        mTabLayout = (VerticalTabLayout) mBaseView.findViewById(R.id.tab_settings_menu);
        mViewPager = (CustomViewPager) mBaseView.findViewById(R.id.vp_settings_pager);
        // The title bar is set up first; it does not depend on the lists built below.
        initTbar();
        // Title order must match the fragment order added below: options, writing board, feedback,
        // about.
        mListTitle = new ArrayList<>();
        mListTitle.add("选项");
        mListTitle.add("数位板");
        mListTitle.add("反馈");
        mListTitle.add("关于");
        // Called on every screen size here, while Project calls it only on screens of 7 inches or
        // less.
        hideBottomUIMenu();

        mAboutFragment = new MoAboutFragment();
        mMoWritingboardFragment = new MoWritingboardFragment();
        mFeedbackFragment = new MoFeedbackFragment();
        mSettingsFragment = new MoSettingsFragment();

        mListFragment = new ArrayList<>();
        mListFragment.add(mSettingsFragment);
        mListFragment.add(mMoWritingboardFragment);
        mListFragment.add(mFeedbackFragment);
        mListFragment.add(mAboutFragment);


        // The adapter receives both parallel lists, so their sizes and order must stay aligned.
        moTabAdapter = new MoTabAdapter(this, getSupportFragmentManager(), mListFragment, mListTitle);

        mViewPager.setAdapter(moTabAdapter);
        // Tabs are built from the adapter, so setupWithViewPager has to come after setAdapter.
        mTabLayout.setupWithViewPager(mViewPager);

        // All page change callbacks are empty; page selection has no side effects.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void initTbar() {
        TitleBar mTbar = (TitleBar) mBaseView.findViewById(R.id.tbar);
        // The left text acts as the close button for this screen.
        mTbar.setTitle("功能设置");
        mTbar.setLeftText("关闭");
        mTbar.showLeftText();
        mTbar.setLeftTextOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes without setting a result.
                finish();
            }
        });
    }

    /**
     * onPause and onBackPressed only delegate to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes at once and is consumed, so the superclass never sees it.
                finish();
                handled = true;
                break;
        }

        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
