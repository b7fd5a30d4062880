/*
 * Hosts a two-page micro-lesson library screen. A segment tab bar in the title switches a
 * non-swipeable pager between a local list fragment at index 0 and a remote list fragment at index
 * 1. Page changes are echoed back to the tab bar so the two stay in step. Results from activities
 * started for result return through onActivityResult: a successful login leads into the upload
 * screen, and the local fragment is refreshed after an upload, after a server status update and on
 * code 8001. A 3010 result also sets the matching stored lesson's upload flag to "0" before the
 * refresh.
 */
package com.lordanor.wkb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.TabAdapter;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.fragment.LibraryLocalFragment2;
import com.lordanor.wkb.library.fragment.LibraryRemoteFragment;
import com.lordanor.wkb.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import app.math.StringUtils;

/**
 * 微课库
 * 包含 本地 远程
 */
public class Library extends BaseActivity {

    private final String TAG = Library.class.getSimpleName();

    // ViewPager组件
    private CustomViewPager mViewPager;

    /**
     * Kept as a field, not only in the fragment list, because onActivityResult calls its refresh()
     * for results 1050, 3010 and 8001.
     */
    private LibraryLocalFragment2 mLocalFragment;

    private LibraryRemoteFragment mRemoteFragment;

    // Fragment列表
    private List<Fragment> mListFragment;

    // Fragment Adapter
    private TabAdapter mFPAdapter;

    // TabLayout
    private SegmentTabLayout mTabLayout;

    private TextView mTitleBack;


    @Override
    protected int getLayoutId() {
        return R.layout.act_library;
    }

    @Override
    public void initView() {
        //返回图标
        mTitleBack = (TextView) mBaseView.findViewById(R.id.tbar_close);
        mTitleBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTabLayout = (SegmentTabLayout) mBaseView.findViewById(R.id.tbar_title);
        // The title order here must match the order the fragments are added below, since tab
        // position n selects pager item n.
        String[] mListTitle = {AppContext.context().getString(R.string.library_title_local),
                AppContext.context().getString(R.string.library_title_remote)};
        mTabLayout.setTabData(mListTitle);

        mViewPager = (CustomViewPager) mBaseView.findViewById(R.id.vp_pager);
        // 禁止滑动
        mViewPager.setScrollable(false);

        mLocalFragment = new LibraryLocalFragment2();
        mRemoteFragment = new LibraryRemoteFragment();

        mListFragment = new ArrayList<Fragment>();

        mListFragment.add(mLocalFragment);
        mListFragment.add(mRemoteFragment);

        // The adapter gets the same title array as the tab bar together with the two-element
        // fragment list.
        mFPAdapter = new TabAdapter(this, getSupportFragmentManager(), mListFragment, mListTitle);
        mViewPager.setAdapter(mFPAdapter);
        //点击Tab按钮
        mTabLayout.setOnTabSelectListener(mOnTabSelectListener);
        //Viewpager翻页时同步Tab
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    private OnTabSelectListener mOnTabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            // Both cases do the same thing, and any position other than 0 or 1 leaves the pager
            // where it is.
            switch (position) {
                case 0:
                    mViewPager.setCurrentItem(position);
                    break;
                case 1:
                    mViewPager.setCurrentItem(position);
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
            // This also fires after a tab tap, which sets the tab bar to the tab that is already
            // selected.
            mTabLayout.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For 1040 and 3010 a null result Intent or missing extras throws here and is only
        // printed, so that result is dropped without a refresh.
        try {
            Bundle extras = data != null ? data.getExtras() : null;
            switch (requestCode) {
                case 1040:
                    // 登录成功后进入上传界面
                    int isLogin = extras.getInt("result");
                    long weikeId = extras.getLong("LoginParams");
                    if (isLogin == 1) {
                        Intent intent = new Intent(AppContext.context(), VideoUpload.class);
                        intent.putExtra("WeikeId", weikeId);
                        startActivityForResult(intent, 1050);
                    }
                    break;
                case 1050:
                    // After the upload screen closes, the local list is refreshed whatever its
                    // result code or data.
                    mLocalFragment.refresh();
                    break;
                case 3010:
                    // An empty or missing id skips both the status update and the refresh.
                    String resId = extras.getString("result");
                    if (!StringUtils.isEmpty(resId)) {
                        //根据服务器返回的ID更新状态
                        updateUploadStatus(resId);
                        mLocalFragment.refresh();
                    }
                    break;
                case 8001:
                    mLocalFragment.refresh();
                    break;
            }

        } catch (Exception re) {
            re.printStackTrace();
        }
    }

    /**
     * 更新上传状态
     *
     * @param resId 服务器返回的资源ID
     */
    private void updateUploadStatus(String resId) {
        // Loads every stored lesson and scans them in order. Only the first lesson whose non-empty
        // resid equals resId is changed and written back, and if none matches nothing is changed.
        // For example, when two rows share the same resid, the second one is left untouched.
        List<WeikeBean> weikeList = WeikeBeanDaoHelper.getInstance().getAllData();
        for (WeikeBean wk : weikeList) {
            if (!StringUtils.isEmpty(wk.getResid()) && wk.getResid().equals(resId)) {
                wk.setIsUploaded("0");
                WeikeBeanDaoHelper.getInstance().update(wk);
                break;
            }
        }
    }
}
