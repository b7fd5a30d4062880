/*
 * Shows the results of one finished test paper, with one page per test record, in a ViewPager that
 * has previous and next arrows. initView runs findView, initTitle, getIntentData and initVp in
 * that order. getIntentData reads paperid from the intent and builds questList from the paper's
 * comma-separated question ids. getFragment then pairs each record of that paper with its question
 * to build the pages. The index field is shared: updateArrowShow writes it, and the runnable
 * posted in initVp reads it to pick the page shown first.
 */
package com.lordanor.wkb.lessonplan;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.db.bean.LessonQuestion;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.LessonQuestionDaoHelper;
import com.lordanor.wkb.db.dao.TestPaperDaoHelper;
import com.lordanor.wkb.db.dao.TestRecordDaoHelper;
import com.lordanor.wkb.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class TestResult extends BaseActivity {
    private TitleBar            tb;
    private ViewPager           vp;
    private ImageView           iv_pre;
    private ImageView           iv_next;
    /**
     * Questions in the order of the paper's id list, skipping ids with no stored question; stays
     * null when the paper has no ids.
     */
    private List<TeachQuestion> questList;
    /**
     * Defaults to 0 when the intent carries no paperid extra.
     */
    private long                paperid;
    /**
     * Last selected page, written only by updateArrowShow; starts at 0, so the first page opens
     * first.
     */
    private int                 index;

    private void close() {
        finish();
    }

    private void findView() {
        tb = (TitleBar) findViewById(R.id.tb);
        vp = (ViewPager) findViewById(R.id.vp);
        iv_pre = (ImageView) findViewById(R.id.iv_pre);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        iv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The next arrow is hidden on the last page by updateArrowShow, and the previous
                // arrow on the first page.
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

    /**
     * Returns null when there are no questions or no records. Each record is paired with the
     * question whose id matches the record's questid.
     */
    private List<Fragment> getFragment() {
        if (questList == null || questList.size() == 0)
            return null;
        List<TestRecord> testrecordList = TestRecordDaoHelper
                .getInstance()
                .queryByPaperId(paperid);
        if (testrecordList == null || testrecordList.size() == 0)
            return null;
        List<Fragment> fragment = new ArrayList<>();
        for (int i = 0; i < testrecordList.size(); i++) {
            TestRecord testRecord = testrecordList.get(i);
            // Pages follow record order, not paper order: records for questions 7 and 3 against
            // questList [3, 5, 7] give question indexes 2 and 0; a record that matches nothing
            // gets -1 and no page.
            int questIndex = findOppsiteQuestionIndex(testRecord);
            if (questIndex >= 0) {
                TeachQuestion question = questList.get(questIndex);
                TestResultFragment thisFragment = TestResultFragment.newInstance();
                // The fragment loads its record's answers here, before the pager creates its view.
                thisFragment.setRecordid(testRecord.getId(), question);
                // questIndex is the question's position in the paper, so it can differ from the
                // page position when records were skipped.
                thisFragment.setQuestIndexAndType(questIndex, question.getType(), questList.size());
                fragment.add(thisFragment);
            }
        }
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_testresult;
    }

    private void getIntentData() {
        paperid = getIntent().getLongExtra("paperid", 0);
        String tlids = TestPaperDaoHelper
                .getInstance()
                .queryPaperQuestionId(paperid);

        if (TextUtils.isEmpty(tlids))
            return;
        // For example "12,15,20" gives three tlids; an id whose lookup returns null is dropped, so
        // questList can be shorter than ids.
        String[] ids = tlids.split(",");
        if (ids == null || ids.length == 0)
            return;
        ArrayList<TeachQuestion> questions = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            String tlid = ids[i];
            LessonQuestion lessonQuestion = LessonQuestionDaoHelper
                    .getInstance()
                    .queryByTlid(tlid);
            if (lessonQuestion != null) {
                questions.add(QuestionUtil.transform(lessonQuestion));
            }
        }
        // Reached only when ids were found; an early return above leaves questList null, and
        // getFragment then returns null.
        questList = questions;
    }

    private void initTitle() {
        tb.setTitle(getString(R.string.test_answer_detail));

        tb.setLeftText(getString(R.string.back));
        tb.showLeftText();
        tb.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
    }

    private void initVp() {
        final List<Fragment> fragment = getFragment();
        // With no pages, no adapter or page listener is set and the arrows keep their layout
        // state.
        if (fragment == null || fragment.size() == 0)
            return;
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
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
                updateArrowShow(position, fragment.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Posted so the page switch runs after the pager is laid out; index is read when the
        // runnable runs.
        vp.post(new Runnable() {
            @Override
            public void run() {
                setCurrentItem(index);
            }
        });
        // Sets the arrows for the starting page, because the page listener added above has not yet
        // reported any selection.
        updateArrowShow(index, fragment.size());
    }

    @Override
    public void initView() {
        findView();
        initTitle();
        // Must come before initVp, because getFragment reads questList and paperid, which this
        // call fills.
        getIntentData();
        initVp();
    }

    private int findOppsiteQuestionIndex(TestRecord testRecord) {
        for (int i = 0; i < questList.size(); i++) {
            // The record's questid is turned into a string by concatenation before comparing, so
            // 42 matches the question id "42"; the first match wins.
            if (("" + testRecord.getQuestid()).equals(questList.get(i).getQuestid()))
                return i;
        }
        return -1;
    }

    public void setCurrentItem(int item) {
        if (vp != null)
            vp.setCurrentItem(item);
    }

    private void updateArrowShow(int position, int listsize) {
        // Stored so that the posted setCurrentItem in initVp uses the latest position.
        index = position;
        if (position == 0) {
            if (iv_pre != null)
                iv_pre.setVisibility(View.GONE);
        } else {
            if (iv_pre != null)
                iv_pre.setVisibility(View.VISIBLE);
        }
        // With a single page, position 0 equals listsize - 1, so both arrows are hidden.
        if (position == (listsize - 1)) {
            if (iv_next != null)
                iv_next.setVisibility(View.GONE);
        } else {
            if (iv_next != null)
                iv_next.setVisibility(View.VISIBLE);
        }
    }
}
