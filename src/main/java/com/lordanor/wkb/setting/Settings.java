/*
 * Hosts a three-page settings screen, with a vertical tab strip driving a ViewPager. initView
 * fixes the orientation from the device, then builds a title list and a fragment list in the same
 * order. It passes both lists to MoTabAdapter and then links the tab layout to the pager. The
 * title bar's back text and the hardware back key both close the activity. A continuous-click
 * listener on the title bar calls Wkb.onewaymovement(true).
 */
package com.lordanor.wkb.setting;

import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.setting.adapter.MoTabAdapter;
import com.lordanor.wkb.setting.fragment.MoAccountFragment;
import com.lordanor.wkb.fragment.MoSettingsFragment;
import com.lordanor.wkb.setting.fragment.MoWritingboardFragment;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.view.CustomViewPager;
import com.lordanor.wkb.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.verticaltablayout.VerticalTabLayout;

import wkb.core2.export.Wkb;
import wkb.core2.listener.OnContinuousClickListener;

/**
 * 设置界面.
 */
public class Settings extends BaseActivity {

    /**
     * Parallel with mListFragment: index i in each list describes the same page, and the adapter
     * takes its page count from this list.
     */
    private List<String> mListTitle;
    private List<Fragment> mListFragment;

    private MoSettingsFragment mSettingsFragment;
    private MoWritingboardFragment mMoWritingboardFragment;
    private MoAccountFragment mMoAccountFragment;

    private VerticalTabLayout mTabLayout;
    private CustomViewPager mViewPager;
    private MoTabAdapter moTabAdapter;

    /**
     * initView looks up tab_settings_menu, vp_settings_pager and tbar by id, so this layout must
     * contain all three.
     */
    @Override protected int getLayoutId() {
        return R.layout.act_moresettings;
    }

    @Override public void initView() {
        //竖屏设备用竖屏显示,否则横屏
        setRequestedOrientation(DeviceUtils.isPortrait() ?
                                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mTabLayout = mBaseView.findViewById(R.id.tab_settings_menu);
        mViewPager = mBaseView.findViewById(R.id.vp_settings_pager);
        initTbar();
        // Title order must match the fragment order below: whiteboard goes with
        // MoSettingsFragment, tablet with MoWritingboardFragment, and account manager with
        // MoAccountFragment.
        mListTitle = new ArrayList<>();
        mListTitle.add(getString(R.string.whiteboard));
        mListTitle.add(getString(R.string.tablet));
        mListTitle.add(getString(R.string.accountmanager));
        hideBottomUIMenu();
        // 初始化Fragment设置
        mSettingsFragment = new MoSettingsFragment();
        mMoWritingboardFragment = new MoWritingboardFragment();
        mMoAccountFragment = new MoAccountFragment();

        mListFragment = new ArrayList<>();
        mListFragment.add(mSettingsFragment);
        mListFragment.add(mMoWritingboardFragment);
        mListFragment.add(mMoAccountFragment);
        moTabAdapter =
                new MoTabAdapter(this, getSupportFragmentManager(), mListFragment, mListTitle);
        // The adapter is set before setupWithViewPager, so the pager already has its pages and
        // titles when the tabs are linked to it.
        mViewPager.setAdapter(moTabAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTbar() {
        TitleBar tbar = mBaseView.findViewById(R.id.tbar);
        tbar.setTitle(getString(R.string.more_setting));
        tbar.setLeftText(getString(R.string.back));
        tbar.showLeftText();
        // Tapping the left "back" text closes the activity directly.
        tbar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
        // The listener is built with 5. Only the count callback does anything: it calls
        // Wkb.onewaymovement(true). The coordinate callback is empty.
        tbar.setOnContinuousClickListener(new OnContinuousClickListener(5) {
            @Override public void onContinuousClick(float xDown, float yDown) {

            }

            @Override public void onContinuousClick(int count) {
                Wkb.onewaymovement(true);
            }
        });
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The back key is consumed here by finishing and returning true, so the default back-key
     * handling in the superclass is not started. Every other key goes to the superclass.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override public void onPause() {
        super.onPause();
    }

}
