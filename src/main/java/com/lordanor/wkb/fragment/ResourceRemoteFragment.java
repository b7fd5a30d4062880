/*
 * Hosts the remote-resource tabs, a segmented tab bar over a pager of child fragments chosen from
 * the logged-in user's type and school id. Selecting a tab moves the pager and calls that tab's
 * refresh. Page changes move the tab highlight back, so the two stay in step. refresh reloads only
 * the own-resources tab, and only once that tab has been created.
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

public class ResourceRemoteFragment extends Fragment {
    private final String TAG = "ResourceRemoteFragment";
    private View mBaseView;
    private CustomViewPager mViewPager;
    private TabAdapter mFPAdapter;
    private SegmentTabLayout mTabLayout;
    /**
     * Read once in onCreateView; the tab set is built from it there and nowhere else.
     */
    private LoginUserBean mLoginUserBean;
    private List<Fragment> mListFragment;
    /**
     * Tab fragments by position: 0 is own resources, 1 favourites, 2 class or group resources.
     * mResourceClassFragment stays null when there are only two tabs.
     */
    private ResourceMineFragment mResourceMineFragment;
    private ResourceFavouriteFragment mResourceFavouriteFragment;
    private ResourceClassFragment mResourceClassFragment;


    @Nullable
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_resource_remote, container, false);
        mLoginUserBean = AppContext.getLoginUserBean();

        mTabLayout = (SegmentTabLayout) mBaseView.findViewById(R.id.res_remote_title);
        String[] mListTitle;
        mListFragment = new ArrayList<>();
        // User type 50 gets a third tab of class resources. Other users get a third tab of group
        // resources unless the school id is "1", in which case there are only two tabs. Both kinds
        // of third tab use ResourceClassFragment.
        if("50".equals(mLoginUserBean.getUsertype())){
            mListTitle = new String[]{"我的资源","我的收藏","班级资源"};
            mResourceMineFragment = new ResourceMineFragment();
            mResourceFavouriteFragment = new ResourceFavouriteFragment();
            mResourceClassFragment = new ResourceClassFragment();
            mListFragment.add(mResourceMineFragment);
            mListFragment.add(mResourceFavouriteFragment);
            mListFragment.add(mResourceClassFragment);
        }else{
            if("1".equals(mLoginUserBean.getSchid())){
                mListTitle = new String[]{"我的资源","我的收藏"};
                mResourceMineFragment = new ResourceMineFragment();
                mResourceFavouriteFragment = new ResourceFavouriteFragment();
                mListFragment.add(mResourceMineFragment);
                mListFragment.add(mResourceFavouriteFragment);
            }else {

                mListTitle = new String[]{"我的资源","我的收藏","教研组资源"};
                mResourceMineFragment = new ResourceMineFragment();
                mResourceFavouriteFragment = new ResourceFavouriteFragment();
                mResourceClassFragment = new ResourceClassFragment();
                mListFragment.add(mResourceMineFragment);
                mListFragment.add(mResourceFavouriteFragment);
                mListFragment.add(mResourceClassFragment);
            }
        }
        // Titles and fragments are added in the same order, so a tab index and a pager position
        // name the same fragment.
        mTabLayout.setTabData(mListTitle);
        mViewPager = (CustomViewPager)  mBaseView.findViewById(R.id.res_remote_pager);
        mFPAdapter = new TabAdapter(getActivity(),getChildFragmentManager(),mListFragment,mListTitle);
        mViewPager.setAdapter(mFPAdapter);
        mViewPager.setScrollable(false);
        mTabLayout.setOnTabSelectListener(mOnTabSelectListener);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        return mBaseView;
    }

    private OnTabSelectListener mOnTabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            // With only two tabs there is no position 2, so the class fragment that is null in
            // that case is not reached.
            switch (position){
                case 0:
                    mViewPager.setCurrentItem(position);
                    mResourceMineFragment.refresh();
                    break;
                case 1:
                    mViewPager.setCurrentItem(position);
                    mResourceFavouriteFragment.refresh();
                    break;
                case 2:
                    mViewPager.setCurrentItem(position);
                    mResourceClassFragment.refresh();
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
            // Keeps the tab bar's selection matching the pager's current page.
            mTabLayout.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public void refresh(){
        try{
            Thread.sleep(10);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Null until onCreateView has built the tabs, so a refresh before then does nothing.
        if(null!=mResourceMineFragment){
            mResourceMineFragment.refresh();
        }
    }

}
