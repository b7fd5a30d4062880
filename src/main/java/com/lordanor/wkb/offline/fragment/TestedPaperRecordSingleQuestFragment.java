/*
 * Pages through the parent's test records one at a time in a ViewPager. Each page is a
 * TestedPaperAnswerStatisticsDetailFragment given the record id, its position, its question type
 * and the total count. The pager opens at the parent's index. Previous and next arrows move one
 * page, and updateArrowShow hides them at the ends. The title bar's back text asks the parent to
 * close this view. Its right text passes the current page, paper id, records and the paper's
 * questions to test.showTestedPaperQuestDetail.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.TeachQuestionDaoHelper;
import com.lordanor.wkb.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class TestedPaperRecordSingleQuestFragment extends TestFragment {
    private TitleBar tb;
    private ViewPager vp;
    private ImageView iv_pre, iv_next;

    private void findView(View view) {
        tb = (TitleBar) view.findViewById(R.id.tb);
        vp = (ViewPager) view.findViewById(R.id.vp);
        iv_pre = (ImageView) view.findViewById(R.id.iv_pre);
        iv_next = (ImageView) view.findViewById(R.id.iv_next);

        iv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next arrow is hidden on the last page, so this normally moves within range.
                vp.setCurrentItem(vp.getCurrentItem() + 1);
            }
        });

        iv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp.setCurrentItem(vp.getCurrentItem() - 1);
            }
        });

    }

    private List<Fragment> getFragment() {
        TestedPaperRecordFragment testedPaperRecordFragment = getParentFrg();
        List<TestRecord> list = testedPaperRecordFragment.getParams();
        // With no records, initVp leaves the pager without an adapter and the arrows untouched.
        if (list == null || list.size() == 0) return null;
        List<Fragment> fragments = new ArrayList<>();
        for (int temp = 0; temp < list.size(); temp++) {
            TestedPaperAnswerStatisticsDetailFragment answerStatisticsDetailFragment = TestedPaperAnswerStatisticsDetailFragment.newInstance();
            TestRecord record = list.get(temp);
            // Each record's question type is looked up by its quest id, one query per record.
            String type = TeachQuestionDaoHelper.getInstance().queryTypeByQuestId(record.getQuestid());
            answerStatisticsDetailFragment.setRecordid(record.getId());
            // For the third of 8 records this passes position 2, the looked-up type and total 8.
            answerStatisticsDetailFragment.setQuestIndexAndType(temp, type, list.size());
            fragments.add(answerStatisticsDetailFragment);
        }
        return fragments;
    }

    private void initTitle() {
        tb.setTitle(getString(R.string.test_answer_detail));
        tb.setLeftText(getString(R.string.back));
        tb.showLeftText();
        tb.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent's curType is single while this is shown, so interceptBack removes
                // this view and switches back to the grid.
                getParentFrg().interceptBack();
            }
        });

        tb.setRightText(getString(R.string.test_see_question));
        tb.showRightText();
        tb.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (test != null) {
                    // getQuestionsInPaper queries the helper again on each click.
                    test.showTestedPaperQuestDetail(vp.getCurrentItem(), getParentFrg().getPaperid(), getParentFrg().getParams(), getParentFrg().getQuestionsInPaper());
                }
            }
        });
    }

    private void initVp() {
        final List<Fragment> fragment = getFragment();
        if (fragment == null || fragment.size() == 0) return;
        // The child fragment manager owns the pages, because they are nested inside this fragment.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragment.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragment.get(position);
            }
        };
        vp.setAdapter(adapter);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each selected page refreshes the arrows against the fixed page count.
                updateArrowShow(position, fragment.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The limit equals the page count, so every page is kept alive once created.
        vp.setOffscreenPageLimit(fragment.size());
        // Posting defers the jump until the pager has been laid out. Passing false skips the
        // scroll animation.
        vp.post(new Runnable() {
            @Override
            public void run() {
                vp.setCurrentItem(getParentFrg().getIndex(), false);
            }
        });

        // Setting the page already shown does not fire onPageSelected, so the starting arrows are
        // set here directly. For index 0 of 5 pages, previous is hidden and next is visible.
        updateArrowShow(getParentFrg().getIndex(), fragment.size());
    }

    public static TestedPaperRecordSingleQuestFragment newInstance() {
        return new TestedPaperRecordSingleQuestFragment();
    }

    private void updateArrowShow(int position, int size) {
        // With a single page, position 0 equals size - 1, so both arrows are hidden.
        if (position == 0) {
            if (iv_pre != null) iv_pre.setVisibility(View.GONE);
        } else {
            if (iv_pre != null) iv_pre.setVisibility(View.VISIBLE);
        }

        if (position == size - 1) {
            if (iv_next != null) iv_next.setVisibility(View.GONE);
        } else {
            if (iv_next != null) iv_next.setVisibility(View.VISIBLE);
        }
    }

    public int getCurrentIndex() {
        // Returns 0 until the view has been created.
        return vp == null ? 0 : vp.getCurrentItem();
    }

    public TestedPaperRecordFragment getParentFrg() {
        return (TestedPaperRecordFragment) getParentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tested_paper_record_single_quest, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView runs first, because initTitle and initVp use tb and vp.
        findView(view);
        initTitle();
        initVp();
    }

    /**
     * Called through the parent's chooseCurrentShowItem. The move is animated, and it does nothing
     * before the view exists.
     */
    public void setCurrentItem(int index) {
        if (vp != null) {
            vp.setCurrentItem(index);
        }
    }
}
