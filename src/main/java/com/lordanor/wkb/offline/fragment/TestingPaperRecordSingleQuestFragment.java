/*
 * Shows the parent's questions one per page in a ViewPager, each page a detail fragment given its
 * question and a one-based number. The first page shown is the parent's index. Each page change
 * updates the previous and next arrows and asks the parent to refresh its count label and options,
 * which read getCurrentIndex. Font size changes from the parent are passed to every page, and the
 * title bar's back button goes to the parent's interceptBack.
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
import android.widget.ImageView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class TestingPaperRecordSingleQuestFragment extends TestFragment {
    private static final String TAG = " TestingSingle";
    private TitleBar tb;
    private ViewPager vp;
    /**
     * One detail fragment per question, in list order; null when the parent has no questions or
     * the pages are not built yet.
     */
    private List<TestQuestDetailFragment> fragment;
    private ImageView iv_pre, iv_next;

    public static TestingPaperRecordSingleQuestFragment newInstance() {
        TestingPaperRecordSingleQuestFragment fragment = new TestingPaperRecordSingleQuestFragment();
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_testing_paper_record_single_quest, null);
    }

    /**
     * initVp needs the views from findView and the parent's question list.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        initTitle();
        initVp();
    }

    private void initTitle() {
        tb.setTitle(getString(R.string.test_question_detail));
        //设置返回按钮的字体和文本
        tb.setLeftText(getString(R.string.back));
        tb.showLeftText();
        //设置监听事件
        tb.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parent handles back: it removes this fragment and restores the grid's bottom
                // bar.
                getParentFrg().interceptBack();
            }
        });
    }

    /** 设置子界面的fontsize */
    public void setFontSize(float fontsize) {
        // Before initVp builds the pages the list is null, so the size is dropped.
        if (fragment == null) {
            return;
        }
        for (TestQuestDetailFragment f : fragment) {
            f.setFontSize(fontsize);
        }
    }

    private void initVp() {
        fragment = getFragment();
        // With no questions no adapter is set, and the pager stays empty.
        if (fragment != null && fragment.size() != 0) {
            // Returns the prebuilt fragments by position instead of making new ones.
            vp.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int i) {
                    return fragment.get(i);
                }

                @Override
                public int getCount() {
                    return fragment.size();
                }
            });
            // 对右上角的数据进行更新
            vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    Log.i(TAG, "onPageSelected=" + position);
                    updateArrowShow(position, fragment.size());
                    getParentFrg().updateSingleAnswerNum();
                    getParentFrg().updateOptions();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Keeps every page's view alive, instead of the default of one neighbour on each side.
            vp.setOffscreenPageLimit(fragment.size());
            // Posted so the jump to the parent's index happens after the pager is laid out, and
            // false skips the scroll animation. The arrows and options are set for that index
            // right away, because when the index is 0 the pager is already there and
            // onPageSelected does not fire.
            vp.post(new Runnable() {
                @Override
                public void run() {
                    vp.setCurrentItem(getParentFrg().getIndex(), false);
                }
            });
            updateArrowShow(getParentFrg().getIndex(), fragment.size());
            getParentFrg().updateOptions();
        }
    }

    private List<TestQuestDetailFragment> getFragment() {
        // Returns null for a null or empty list. Otherwise question i gets the number i + 1, so
        // the third question, at i = 2, is shown as 3.
        List<TeachQuestion> params = getParentFrg().getParams();
        if (params != null && params.size() != 0) {
            List<TestQuestDetailFragment> fs = new ArrayList<>();
            for (int i = 0; i < params.size(); i++) {
                TestQuestDetailFragment f = (TestQuestDetailFragment) TestQuestDetailFragment.newInstance();
                f.setTeachQuestion(params.get(i));
                f.setParams(i + 1);
                fs.add(f);
            }
            return fs;
        } else {
            return null;
        }
    }

    private void findView(View view) {
        tb = (TitleBar) view.findViewById(R.id.tb);
        vp = (ViewPager) view.findViewById(R.id.vp);
        iv_pre = (ImageView) view.findViewById(R.id.iv_pre);
        iv_next = (ImageView) view.findViewById(R.id.iv_next);
        // Step one page forward or back. The arrows are hidden at the ends, so these steps stay in
        // range.
        iv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vp.setCurrentItem(vp.getCurrentItem() + 1);
            }
        });
        iv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vp.setCurrentItem(vp.getCurrentItem() - 1);
            }
        });
    }

    public TestingPaperFragment getParentFrg() {
        return (TestingPaperFragment) getParentFragment();
    }

    public int getCurrentIndex() {
        // 0 before the view exists.
        return vp == null ? 0 : vp.getCurrentItem();
    }

    /**
     * 更新箭头显示或者隐藏
     */
    private void updateArrowShow(int cur, int total) {
        // Previous is hidden on the first page and next on the last. With a total of 5 and cur 4,
        // previous shows and next hides; with a single page, both hide.
        if (cur == 0) {
            if (iv_pre != null) {
                iv_pre.setVisibility(View.GONE);
            }
        } else {
            if (iv_pre != null) {
                iv_pre.setVisibility(View.VISIBLE);
            }
        }
        if (cur == total - 1) {
            if (iv_next != null) {
                iv_next.setVisibility(View.GONE);
            }
        } else {
            if (iv_next != null) {
                iv_next.setVisibility(View.VISIBLE);
            }
        }
    }
}
