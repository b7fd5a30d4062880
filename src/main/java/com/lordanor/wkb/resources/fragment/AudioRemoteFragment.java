/*
 * Hosts the remote audio tabs: a segment tab bar over a pager whose pages are child fragments. The
 * fragments are built in the same order as the tab titles, so positions line up. The first tab
 * always shows the user's own resources. Outside restricted mode a favourites tab follows, and a
 * third tab of class or group resources is added depending on the user's type and school id. Tab
 * taps move the pager and refresh the chosen fragment, page changes move the tab bar back, and
 * refresh() reloads only the first tab.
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
import com.lordanor.wkb.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：音频资源——远程
 */
public class AudioRemoteFragment extends BaseFragment
{
    private View rootView;
    private SegmentTabLayout tabLayout;
    private CustomViewPager viewPager;
    private List<Fragment> fragments;
    private LoginUserBean loginUser;
    /**
     * The tab fragments are kept so that tab selection and refresh can call refresh on them.
     * favouriteFragment and classFragment stay null when their tabs are not built.
     */
    private AudioMineFragment mineFragment;
    private AudioFavouriteFragment favouriteFragment;
    private AudioClassFragment classFragment;
    private TabAdapter tabAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_audio_remote, container, false);
        // The user is read once here; its type and school id decide the third tab.
        loginUser = BaseApplication.getLoginUserBean();

        tabLayout = (SegmentTabLayout) rootView.findViewById(R.id.audio_remote_title);
        List<String> tabs = new ArrayList<String>();

        fragments = new ArrayList<>();
        // 我的资源
        tabs.add(getString(R.string.my_res));
        mineFragment = new AudioMineFragment();
        // The listeners set on this fragment are passed on here, so they must be set before its
        // view is created. Only the first tab gets the download listener.
        mineFragment.setEventListener(eventListener);
        mineFragment.setListener(listener);
        fragments.add(mineFragment);

        // Only "my resources" is shown in this mode
        if (!DeviceUtils.isRestrictedMode())
        {
            // 我的收藏
            tabs.add(getString(R.string.my_favorite));
            favouriteFragment = new AudioFavouriteFragment();
            favouriteFragment.setListener(listener);
            fragments.add(favouriteFragment);

            // Type "50" gets the class tab. Other types get the group tab unless the school id is
            // "1", in which case only two tabs exist.
            if ("50".equals(loginUser.getUsertype()))
            {
                tabs.add(getString(R.string.class_res));
                classFragment = new AudioClassFragment();
                classFragment.setListener(listener);
                fragments.add(classFragment);
            } else if (!"1".equals(loginUser.getSchid()))
            {
                tabs.add(getString(R.string.class_group_res));
                classFragment = new AudioClassFragment();
                classFragment.setListener(listener);
                fragments.add(classFragment);
            }
        }

        // The same title array feeds both the tab bar and the pager adapter, which keeps titles
        // and pages in the same order.
        String[] tabs_temp = new String[tabs.size()];
        tabs_temp = tabs.toArray(tabs_temp);
        tabLayout.setTabData(tabs_temp);

        viewPager = (CustomViewPager) rootView.findViewById(R.id.audio_remote_pager);
        tabAdapter = new TabAdapter(getActivity(), getChildFragmentManager(), fragments, tabs_temp);
        viewPager.setAdapter(tabAdapter);
        viewPager.setScrollable(false);

        // Listeners in both directions keep the tab bar and the pager on the same position.
        tabLayout.setOnTabSelectListener(tabSelectListener);
        viewPager.addOnPageChangeListener(pageChangeListener);

        return rootView;
    }

    /**
     * Blocks the calling thread for 10 ms before refreshing the first tab. Other tabs are
     * refreshed only when they are selected.
     */
    public void refresh()
    {
        try
        {
            Thread.sleep(10);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if (mineFragment != null)
        {
            mineFragment.refresh();
        }
    }

    private OnTabSelectListener tabSelectListener = new OnTabSelectListener()
    {
        @Override
        public void onTabSelect(int position)
        {
            // Each case also reloads the selected tab. Position 2 exists only when a class or
            // group tab was added, so classFragment is set whenever that case is reached. Other
            // positions do nothing.
            switch (position)
            {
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
        public void onTabReselect(int position)
        {

        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            // Keeps the tab bar in step when the page changes by other means than a tab tap.
            tabLayout.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    };
}
