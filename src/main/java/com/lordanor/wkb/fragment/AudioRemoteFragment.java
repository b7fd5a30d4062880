/*
 * Hosts the remote audio lists as tabs over a pager, with the tab set chosen from the logged-in
 * user. onCreateView builds the child fragments and their titles, hands both lists to TabAdapter
 * in the same order, and links the tab strip and the pager so each follows the other. Selecting a
 * tab moves the pager and calls refresh on that tab's fragment. refresh on this fragment reloads
 * only the first tab.
 */
package com.lordanor.wkb.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.TabAdapter;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class AudioRemoteFragment extends Fragment {
    private final String TAG = "AudioRemoteFragment";
    private View mBaseView;
    private SegmentTabLayout mTabLayout;
    private CustomViewPager mViewPager;
    private TabAdapter mFPAdapter;
    private List<Fragment> mListFragment;
    /**
     * Read in onCreateView; its user type and school id fix the number of tabs.
     */
    private LoginUserBean mLoginUserBean;

    private AudioMineFragment mAudioMineFragment;
    private AudioFavouriteFragment mAudioFavouriteFragment;
    /**
     * Stays null in the two-tab case.
     */
    private AudioClassFragment mAudioClassFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_audio_remote, container, false);
        mLoginUserBean = AppContext.getLoginUserBean();
        mTabLayout = (SegmentTabLayout) mBaseView.findViewById(R.id.audio_remote_title);
        mListFragment = new ArrayList<>();
        String[] mListTitle;
        // User type "50" and the final else both build three tabs with the class fragment third;
        // only a school id of "1" gives two tabs. The third title differs between the two
        // three-tab branches.
        if ("50".equals(mLoginUserBean.getUsertype())) {
            String[] list = {"我的资源", "我的收藏", "班级资源"};
            mListTitle = list;
            mAudioMineFragment = new AudioMineFragment();
            mAudioFavouriteFragment = new AudioFavouriteFragment();
            mAudioClassFragment = new AudioClassFragment();
            mListFragment.add(mAudioMineFragment);
            mListFragment.add(mAudioFavouriteFragment);
            mListFragment.add(mAudioClassFragment);
        } else if("1".equals(mLoginUserBean.getSchid())){
            String[] list = {"我的资源", "我的收藏"};
            mListTitle = list;
            mAudioMineFragment = new AudioMineFragment();
            mAudioFavouriteFragment = new AudioFavouriteFragment();
            mListFragment.add(mAudioMineFragment);
            mListFragment.add(mAudioFavouriteFragment);
        } else {
            String[] list = {"我的资源", "我的收藏", "教研组资源"};
            mListTitle = list;
            mAudioMineFragment = new AudioMineFragment();
            mAudioFavouriteFragment = new AudioFavouriteFragment();
            mAudioClassFragment = new AudioClassFragment();
            mListFragment.add(mAudioMineFragment);
            mListFragment.add(mAudioFavouriteFragment);
            mListFragment.add(mAudioClassFragment);
        }
        // Titles and fragments are index-aligned, so tab position N maps to pager page N.
        mTabLayout.setTabData(mListTitle);
        mViewPager = (CustomViewPager) mBaseView.findViewById(R.id.audio_remote_pager);
        mFPAdapter = new TabAdapter(getActivity(), getChildFragmentManager(), mListFragment, mListTitle);
        mViewPager.setAdapter(mFPAdapter);
        mViewPager.setScrollable(false);

        mTabLayout.setOnTabSelectListener(mOnTabSelectListener);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        return mBaseView;
    }

    /**
     * Blocks the calling thread for 10 ms, then refreshes the first tab if onCreateView has
     * created it. AudioMineFragment.refresh uses its list view directly, so that child's view must
     * already exist.
     */
    public void refresh() {
        try {
            Thread.sleep(10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mAudioMineFragment != null) {
            mAudioMineFragment.refresh();
        }
    }

    private OnTabSelectListener mOnTabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            // Case 2 is reached only with three tabs, where mAudioClassFragment is set; each case
            // moves the pager and then calls that child's refresh.
            switch (position) {
                case 0:
                    mViewPager.setCurrentItem(position);
                    mAudioMineFragment.refresh();
                    break;
                case 1:
                    mViewPager.setCurrentItem(position);
                    mAudioFavouriteFragment.refresh();
                    break;
                case 2:
                    mViewPager.setCurrentItem(position);
                    mAudioClassFragment.refresh();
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
            mTabLayout.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
