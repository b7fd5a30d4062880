/*
 * Pages through the answer statistics of one test paper, one fragment per answer record, with
 * arrow buttons and swipes moving between pages. The "fromdb" extra chooses where the question
 * list comes from: the paper's comma-separated question ids looked up in the database, or the
 * in-memory questions held by ImmTestHelperManager. Each record of the paper is matched to its
 * question by questid, and that question and its position feed the record's fragment.
 * getIntentData must run before initVp because both the question list and the start index come
 * from it, and closing the screen clears and destroys the shared test manager.
 */
package com.lordanor.wkb.offline.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.db.bean.ImmTestQuestion;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.ImmTestQuestionDaoHelper;
import com.lordanor.wkb.db.dao.TestPaperDaoHelper;
import com.lordanor.wkb.db.dao.TestRecordDaoHelper;
import com.lordanor.wkb.offline.fragment.ImmTestAnswerStatisticsDetailFragment;
import com.lordanor.wkb.offline.helper.ImmTestHelperManager;
import com.lordanor.wkb.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 随堂测试/答题详情
 */

public class ImmTestAnswerDetail extends BaseActivity {
    private TitleBar tb;
    private ViewPager vp;
    private ImageView iv_pre;
    private ImageView iv_next;

    /**
     * Page to open first; updateArrowShow later overwrites it with the page being shown.
     */
    private int index;
    private long paperid;

    private List<TeachQuestion> questList;
    private boolean fromdb;

    @Override
    protected int getLayoutId() {
        return R.layout.act_imm_test_detail;
    }

    @Override
    public void initView() {
        super.initView();
        getIntentData();
        findView();
        initTitle();
        initVp();
    }

    private void findView() {
        tb = (TitleBar) findViewById(R.id.tb);
        vp = (ViewPager) findViewById(R.id.vp);
        iv_pre = (ImageView) findViewById(R.id.iv_pre);
        iv_next = (ImageView) findViewById(R.id.iv_next);

        iv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager keeps the requested item inside its page range, so next on the last
                // page stays put; updateArrowShow also hides that arrow there.
                ImmTestAnswerDetail.this.vp.setCurrentItem(ImmTestAnswerDetail.this.vp.getCurrentItem() + 1);
            }
        });

        iv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImmTestAnswerDetail.this.vp.setCurrentItem(ImmTestAnswerDetail.this.vp.getCurrentItem() - 1);
            }
        });
    }

    private List<Fragment> getFragment() {
        // A null or empty question list means no record can be matched, so no fragments are built
        // and initVp leaves the pager empty.
        if (questList == null || questList.size() == 0) {
            return null;
        }

        List<TestRecord> recordList = TestRecordDaoHelper.getInstance().queryByPaperId(paperid);
        if (recordList == null || recordList.size() == 0) {
            return null;
        }

        List<Fragment> fragments = new ArrayList<>();
        int position;
        // Records with no matching question are skipped, so there can be fewer pages than records
        // and page numbers can then differ from record positions.
        for (int i = 0; i < recordList.size(); i++) {
            TestRecord testRecord = recordList.get(i);
            // The record is paired with the question whose questid matches its own.
            position = oppositeQuestionIndex(testRecord);
            if (position >= 0) {
                ImmTestAnswerStatisticsDetailFragment f = ImmTestAnswerStatisticsDetailFragment.newInstance();
                f.setRecordid(testRecord.getId(), questList.get(position));
                // The question's position in questList and the list size are passed, not the page
                // number.
                f.setQuestIndexAndType(position, questList.get(position).getType(), questList.size());
                fragments.add(f);
            }
        }
        return fragments;
    }

    private void getIntentData() {
        Intent intent = getIntent();
        index = intent.getIntExtra("index", 0);
        paperid = intent.getLongExtra("paperid", 0);
        fromdb = intent.getBooleanExtra("fromdb", false);

        // Each id in the paper's comma-separated list is looked up on its own and ids with no
        // stored question are dropped; the early returns below leave questList null.
        if (fromdb) {
            String paperQuestionId = TestPaperDaoHelper.getInstance().queryPaperQuestionId(paperid);
            if (TextUtils.isEmpty(paperQuestionId)) return;
            String[] split = paperQuestionId.split(",");
            if (split == null || split.length == 0) return;

            List<TeachQuestion> questions = new ArrayList<>();
            for (String questid : split) {
                ImmTestQuestion data = ImmTestQuestionDaoHelper.getInstance().queryByQuestionId(questid);
                if (data != null) {
                    questions.add(transform(data));
                }
            }
            questList = questions;
        } else {
            // Questions held in memory by the shared manager; onDestroy clears them, and
            // ImmTestAllDetail switches to the database path once the manager reports destroyed.
            questList = ImmTestHelperManager.getInstance().getCreateQuestions();
        }
    }

    private TeachQuestion transform(ImmTestQuestion data) {
        TeachQuestion question = new TeachQuestion();
        // The id is stored as text so oppositeQuestionIndex can compare it with the record's
        // questid as a string.
        question.setQuestid("" + data.getId());
        // Only questid and these three fields are copied; the rest of TeachQuestion keeps its
        // defaults.
        question.setType(data.getType());
        question.setCorrect(data.getCorrect());
        question.setOptionnum(data.getOptionnum());
        return question;
    }

    private void initTitle() {
        tb.setTitle(getString(R.string.test_answer_detail));
        tb.setLeftText(getString(R.string.back));
        tb.showLeftText();
        tb.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initVp() {

        List<Fragment> fragments = getFragment();
        // Returning here sets no adapter or page listener, so both arrows stay as laid out.
        if (fragments == null || fragments.size() == 0)
            return;

        // The anonymous adapter and page listener both capture fragments, so it must stay
        // effectively final.
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateArrowShow(position, fragments.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Posted rather than set at once, so the jump to the start page runs on a later pass of
        // the main thread after the adapter is in place.
        vp.post(new Runnable() {
            @Override
            public void run() {
                setCurrentItem(index);
            }
        });

        // Sets the arrows for the start page now, because onPageSelected does not fire when the
        // start page is already the current one; with index 0 and three pages the previous arrow
        // is hidden and the next one shown.
        updateArrowShow(index, fragments.size());
    }

    public void setCurrentItem(int position) {
        if (vp != null)
            vp.setCurrentItem(position);
    }

    /**
     * Hides the previous arrow on the first page and the next arrow on the last; with one page
     * both are hidden, and with length 3 and index 1 both show.
     */
    private void updateArrowShow(int index, int length) {

        this.index = index;

        if (index == 0) {
            if (iv_pre != null) {
                iv_pre.setVisibility(View.GONE);
            }
        } else {
            if (iv_pre != null) {
                iv_pre.setVisibility(View.VISIBLE);
            }
        }

        if (index == length - 1) {
            if (iv_next != null) {
                iv_next.setVisibility(View.GONE);
            }
        } else {
            if (iv_next != null) {
                iv_next.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the position of the first question whose questid text equals the record's questid,
     * or -1 when none matches or the list is empty; a record questid of 42 becomes "42" and
     * matches a question stored with questid "42".
     */
    private int oppositeQuestionIndex(TestRecord testRecord) {
        if (questList == null || questList.size() <= 0) return -1;

        String recordQuestInfo = "" + testRecord.getQuestid();

        for (int i = 0; i < questList.size(); i++) {
            if (recordQuestInfo.equals(questList.get(i).getQuestid())) {
                return i;
            }
        }

        return -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ImmTestAllDetail checks the manager's isDestoryed before opening this screen and uses
        // the database path when it reports true.
        ImmTestHelperManager.getInstance().clearQuestions();
        ImmTestHelperManager.getInstance().destroy();
    }
}
