/*
 * Hosts the remote-resource pages as tabs over a pager. The own-resources tab is always present,
 * and a favourites tab and a class tab are added only on non-student devices. onCreateView reads
 * the logged-in user and builds the tabs, handing the selection and action listeners, which must
 * already be set, to every child page. A tab tap moves the pager and refreshes that page, and a
 * page change moves the tab highlight back.
 */
package com.lordanor.wkb.resources.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.TabAdapter;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.resources.callback.AdapterAttachable;
import com.lordanor.wkb.resources.callback.ResourceReadyListener;
import com.lordanor.wkb.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class PPTRemoteFragment extends Fragment {

    /**
     * fragment根视图
     */
    private View rootView;

    /**
     * 当前登录用户
     */
    private LoginUserBean userBean;

    /**
     * 标签页
     */
    private SegmentTabLayout tabLayout;

    /**
     * 滑动页
     */
    private CustomViewPager viewPager;

    /**
     * 适配器
     */
    private TabAdapter pagerAdapter;

    /**
     * 滑动页所对应的Fragment
     */
    private List<Fragment> pages;

    /**
     * resource mine fragment
     */
    private PPTMineFragment mineFragment;

    /**
     * resource favourite fragment
     */
    private PPTFavouriteFragment favouriteFragment;

    /**
     * resource class fragment
     */
    private PPTClassFragment classFragment;

    /**
     * 资源选择监听
     */
    private ResourceReadyListener selectListener;

    /**
     * Adapter监听
     */
    private AdapterAttachable actionListener;


    /**
     * 标签页监听
     */
    private OnTabSelectListener tabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            // Positions follow the order pages were added in setupTabs: 0 own, 1 favourites, 2
            // class. A position exists only when its tab was created, so the fragment behind any
            // tappable tab is non-null.
            switch (position) {
                case 0:
                    viewPager.setCurrentItem(position);
                    mineFragment.refresh();
                    break;
                case 1:
                    viewPager.setCurrentItem(position);
                    favouriteFragment.refresh();
                    break;
                case 2:
                    viewPager.setCurrentItem(position);
                    classFragment.refresh();
                    break;
            }
        }

        @Override
        public void onTabReselect(int position) {

        }
    };

    /**
     * 设置标签页
     */
    private void setupTabs() {
        // 标签文字
        List<String> tabNames = new ArrayList<>();
        // Titles and pages are filled in the same order, so tab i shows page i.
        tabNames.add(getString(R.string.my_res));

        // 所对应的fragments
        pages = new ArrayList<>();

        mineFragment = new PPTMineFragment();
        // Listeners reach the children only here, so setSelectListener and setActionListener must
        // be called before onCreateView; a later call does not reach pages already built.
        mineFragment.setListener(selectListener);
        mineFragment.setDataListener(actionListener);
        pages.add(mineFragment);

        if (!DeviceUtils.isStudent()) {
            tabNames.add(getString(R.string.my_favorite));

            // 收藏
            favouriteFragment = new PPTFavouriteFragment();
            favouriteFragment.setListener(selectListener);
            favouriteFragment.setDataListener(actionListener);
            pages.add(favouriteFragment);

            // 班级资源
            if ("50".equals(userBean.getUsertype())) {
                tabNames.add(getString(R.string.class_res));

                classFragment = new PPTClassFragment();
                classFragment.setListener(selectListener);
                classFragment.setDataListener(actionListener);
                pages.add(classFragment);
            } else if (!"1".equals(userBean.getSchid())) {
                tabNames.add(getString(R.string.class_group_res));

                // 班组资源
                classFragment = new PPTClassFragment();
                classFragment.setListener(selectListener);
                classFragment.setDataListener(actionListener);
                pages.add(classFragment);
            }
        }

        // 设置要显示的标签
        String[] titles = tabNames.toArray(new String[tabNames.size()]);
        tabLayout.setTabData(titles);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.res_remote_pager);

        // 设置适配器
        pagerAdapter = new TabAdapter(getActivity(), getChildFragmentManager(),
                pages, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setScrollable(false);

        // Tab taps drive the pager here, and the page listener below drives the tab.
        tabLayout.setOnTabSelectListener(tabSelectListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Pager切换监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Brings the tab highlight in line with the page now shown.
            tabLayout.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public void setActionListener(AdapterAttachable dataListener) {
        this.actionListener = dataListener;
    }

    public void setSelectListener(ResourceReadyListener listener) {
        this.selectListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载Fragment的布局
        rootView = inflater.inflate(R.layout.fragment_resource_remote, container, false);

        // 当前用户
        userBean = BaseApplication.getLoginUserBean();

        // 获取标签页
        tabLayout = (SegmentTabLayout) rootView.findViewById(R.id.res_remote_title);

        // 新建标签页
        setupTabs();

        return rootView;
    }

    /**
     * Blocks the calling thread for 10 ms, then refreshes only the own-resources page. Until
     * onCreateView has built the tabs, mineFragment is null and nothing is refreshed.
     */
    public void refresh() {
        try {
            Thread.sleep(10L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 刷新我的资源
        if (mineFragment != null) {
            this.mineFragment.refresh();
        }
    }
}
