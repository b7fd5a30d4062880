/*
 * Holds two pages in a ViewPager that cannot be swiped: the local TestListFragment and a
 * TestQuestionMainTabFragment, with a segment tab bar kept in step with the pager. The "type" and
 * "sign" arguments are read first, because type picks both the initial right-hand label and the
 * tab titles. The right-hand button acts on its current text, toggling between batch delete and
 * complete, or moving on to a test or the sort step. The label is stored in sText, so it can be
 * hidden on the second page and restored on the first. Calls from test are forwarded to the list
 * fragment, and the second tab is refreshed where data changes.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.TabAdapter;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class TestMainFragment extends TestFragment {
    private TextView mTitleBack;
    private CustomViewPager mViewPager;
    private SegmentTabLayout mTabLayout;
    private List<Fragment> mListFragment;
    private TabAdapter mTabAdapter;
    private TextView tv_nex;
    private int type;
    private String sText;
    private TestListFragment testListFragment;
    private BaseFileFragment testQuestionMainTabFragment;
    private TestHisListFragment testHisListFragment;

    /**
     * When 1 and type is 1, the pager opens on the second page.
     */
    private int sign;

    private void findView(View view) {
        mViewPager = (CustomViewPager) view.findViewById(R.id.vp_pager);
        mViewPager.setScrollable(false);
        mTitleBack = (TextView) view.findViewById(R.id.tbar_close);
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mTabLayout = (SegmentTabLayout) view.findViewById(R.id.tbar_title);
        tv_nex = (TextView) view.findViewById(R.id.tv_nex);
        // Only type 0 starts with the batch-delete label; every other type starts blank.
        if (type == 1) {
            setRightText("");   //试题测验：本地试题
        } else {
            if (type == 0) {
                setRightText(getString(R.string.test_delete_batchs));   //试题测验(删除批量,完成)
            } else {
                setRightText("");
            }
        }
        tv_nex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on substrings of the label, and the first matching branch wins, so
                // the labels set elsewhere must keep containing these resource strings.
                String text = tv_nex.getText().toString();

                if (text.contains(getString(R.string.test_start_test))) {
                    List chooseQuestionJson = getChooseQuestionJson();
                    // Starts a test only when exactly one question is selected.
                    if (chooseQuestionJson != null && chooseQuestionJson.size() == 1) {
                        TeachQuestion testQuestion = (TeachQuestion) chooseQuestionJson.get(0);
                        test.showTesting(testQuestion);
                    }
                } else if (text.contains(getString(R.string.complete))) {
                    // Complete and batch delete form a toggle: each branch runs its action and
                    // then shows the other label.
                    test.deleteComplete();
                    setRightText(getString(R.string.test_delete_batchs));
                } else if (text.contains(getString(R.string.test_next_step))) {
                    if (testListFragment != null) {
                        List chooseQuestionJson = testListFragment.getChooseQuestionJson();
                        // Passes the selection, which may be null, to the sort step.
                        test.showTestSortFragment(chooseQuestionJson);
                    }
                } else if (text.contains(getString(R.string.test_delete_batchs))) {
                    test.deleteBatchs();
                    setRightText(getString(R.string.complete));

                }

            }
        });
    }

    private void getIntnetData() {
        Bundle arguments = getArguments();
        type = arguments.getInt("type");
        sign = arguments.getInt("sign");
    }

    /**
     * Builds the same two pages as initTestFragment; only the titles set by the tab setup differ.
     */
    private void initQuestLibFragment() {
        mListFragment = new ArrayList<>();
        testListFragment = TestListFragment.newInstance(type);
        testQuestionMainTabFragment = TestQuestionMainTabFragment.newInstance(type);
        mListFragment.add(testListFragment);
        mListFragment.add(testQuestionMainTabFragment);
    }

    private void initQuestLibTestTabAndViewPager() {
        String[] mTitles = {getString(R.string.test_local_question), getString(R.string.test_online_question)};
        mTabLayout.setTabData(mTitles);
        mTabAdapter = new TabAdapter(getActivity(), getChildFragmentManager(), mListFragment, mTitles);
        mViewPager.setAdapter(mTabAdapter);
        mTabLayout.setOnTabSelectListener(mOnTabSelectListener);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        // A limit equal to the page count keeps both pages alive, so testListFragment stays
        // attached for the forwarded calls.
        mViewPager.setOffscreenPageLimit(mListFragment.size());
    }

    private void initTestFragment() {
        mListFragment = new ArrayList<>();
        testListFragment = TestListFragment.newInstance(type);
        testQuestionMainTabFragment = TestQuestionMainTabFragment.newInstance(type);
        mListFragment.add(testListFragment);
        mListFragment.add(testQuestionMainTabFragment);
    }

    private void initTestTabAndViewPager() {
        String[] mTitles = {getString(R.string.test_online_question_make), getString(R.string.test_online_question)};
        mTabLayout.setTabData(mTitles);
        mTabAdapter = new TabAdapter(getActivity(), getChildFragmentManager(), mListFragment, mTitles);
        mViewPager.setAdapter(mTabAdapter);
        mTabLayout.setOnTabSelectListener(mOnTabSelectListener);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setOffscreenPageLimit(mListFragment.size());
        // sign is honoured only on this type-1 path.
        if (sign == 1) {
            mViewPager.setCurrentItem(1);
            mTabLayout.setCurrentTab(1);
        }
    }

    public static TestMainFragment newInstance(int type, int sign) {
        TestMainFragment fragment = new TestMainFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("sign", sign);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void deleteBatchs() {
        testListFragment.deleteBatchs();
    }

    /**
     * Removes the chosen questions from the list, then refreshes the second tab, which may show
     * the same questions.
     */
    public void deleteComplete() {
        testListFragment.deleteComplete();
        testQuestionMainTabFragment.notifyDataSetChanged();
    }

    /**
     * Puts the downloaded question at the top of the local list and refreshes the second tab.
     */
    public void downloadSuccess(int questid) {
        testListFragment.updateListById(questid);
        testQuestionMainTabFragment.notifyDataSetChanged();
    }

    public void endPaperTest(long useTime) {
    }

    public void endTest(long useTime) {
    }

    public List getChooseQuestionJson() {
        return testListFragment.getChooseQuestionJson();
    }

    /**
     * After syncing check flags, the label follows the count: one question gives the start-test
     * label, n > 1 gives "下一步(n)", e.g. "下一步(4)", and null or empty clears it.
     */
    public void notifyData(List<TeachQuestion> testQuestionList) {
        testListFragment.updateData(testQuestionList);

        if (testQuestionList != null && testQuestionList.size() == 1) { //开始考试
            setRightText(getString(R.string.test_start_test));
        } else if (testQuestionList != null && testQuestionList.size() != 0) { // 下一步
            int size = testQuestionList.size();
            setRightText("下一步(" + size + ")");
        } else {
            setRightText("");
        }
    }

    private OnTabSelectListener mOnTabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            // The page listener sets the tab back, keeping both in step whichever one moved.
            mViewPager.setCurrentItem(position);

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
            // Leaving page 0 clears only the visible text; sText keeps the label, so returning to
            // page 0 restores it.
            tv_nex.setText(position == 0 ? sText : "");
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Labels should be set through this method so that sText stays in step with what is shown.
     */
    public void setRightText(String text) {
        sText = text;
        tv_nex.setText(text);
    }

    public void showStartTest() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_main, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before findView, which reads type to choose the initial label.
        getIntnetData();
        findView(view);
        // Type 1 uses the test titles and honours sign; any other type uses the local/online
        // titles.
        if (type == 1) {
            initTestFragment();
            initTestTabAndViewPager();
        } else {
            initQuestLibFragment();
            initQuestLibTestTabAndViewPager();
        }
    }

}
