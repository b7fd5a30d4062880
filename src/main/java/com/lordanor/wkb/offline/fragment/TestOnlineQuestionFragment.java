/*
 * Shows a titled pager of LEVEL question pages that steps through levels one at a time instead of
 * by swiping. The pages are created after the views, reusing any fragments the child manager
 * already holds. action moves one level forward, passing a keyword and kind id to the next page,
 * or one level back. interceptBack uses it, so the back key pops a level before leaving.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.CustomViewPager;
import com.lordanor.wkb.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

// 在线试题
public class TestOnlineQuestionFragment extends TestFragment {

    public static final String TAG = "TestOnlineQuestion";
    /**
     * Number of pages created; curPosition indexes into them.
     */
    private static final int LEVEL = 2;
    private int type;
    private TitleBar tb;
    private CustomViewPager vp;
    private List<BaseFileFragment> fragments;
    private String keyword;
    private String questkindid;
    private int curPosition = 0;

    private void findView(View v) {
        tb = (TitleBar) v.findViewById(R.id.tb);
        vp = (CustomViewPager) v.findViewById(R.id.vp);
    }

    private void getIntentData() {
        Bundle bundle = getArguments();
        type = bundle.getInt("type");
    }

    private void initFragment() {
        fragments = new ArrayList<>();
        for (int i = 0; i < LEVEL; i++) {
            // The tag matches FragmentPagerAdapter's default
            // "android:switcher:<viewId>:<position>", so after recreation the existing child
            // fragments are reused instead of duplicated. This needs vp, which is why findView
            // runs first.
            Fragment old = getChildFragmentManager().findFragmentByTag("android:switcher:" + vp.getId() + ":" + i);
            fragments.add(old instanceof BaseFileFragment ? (BaseFileFragment) old : TestQuestionFragment.newInstance(i, type));
        }
        // Only the starting page gets the values from setParams, so they must be set before the
        // view is created to take effect.
        fragments.get(curPosition).setParams(keyword, questkindid);
    }

    private void initHeader() {
        tb.setTitle(getString(R.string.test_online_question));
        tb.showLeftText();
        tb.setLeftText(getString(R.string.back));
        tb.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
    }

    private void initViewPager() {
        vp.setScrollable(false);
        vp.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        vp.setOffscreenPageLimit(fragments.size());
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.i(TAG, "onPageSelected=" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public static TestOnlineQuestionFragment newInstance(int type) {
        TestOnlineQuestionFragment fragment = new TestOnlineQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With sub true it steps back, returning false at the first page so the caller can handle it.
     * Otherwise it steps forward and updates the new page; for example, from page 0, action("k",
     * "7", false) updates page 1 and shows it.
     */
    public boolean action(String keyword, String questKindId, boolean sub) {
        if (sub) {
            if (curPosition == 0) {
                return false;
            } else {
                curPosition--;
            }
        } else {
            curPosition++;
            fragments.get(curPosition).update(keyword, questKindId);
        }
        vp.setCurrentItem(curPosition);
        return true;
    }

    @Override
    public boolean interceptBack() {
        // Beyond the first page, back goes up one level and is consumed; on the first page the
        // parent decides.
        if (curPosition != 0) {
            return action("", "", true);
        }
        return super.interceptBack();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_test_online_with_folder, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView must come first because initFragment reads vp's id, and initFragment must
        // precede initViewPager, which reads fragments.
        findView(view);
        initHeader();
        getIntentData();
        initFragment();
        initViewPager();
    }

    public void setParams(String keyword, String questkindid) {
        this.keyword = keyword;
        this.questkindid = questkindid;
    }
}
