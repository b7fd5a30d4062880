/*
 * Pages through a tested paper's questions one at a time. A bottom bar shows each question's
 * correct answer and per-option counts. setParams supplies the starting index, the paper id and
 * two parallel lists, where record i belongs to question i. onViewCreated builds the pages, title
 * bar and helper and fills the bottom bar for the start index. Each page change then refreshes the
 * arrows and the bottom bar. The title bar's explanation button calls lectureExplain and then
 * insertImage. insertImage moves the board to a blank page, places the current page's saved image
 * and the question's images on it, sets the result and finishes the activity.
 */
package com.lordanor.wkb.offline.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TeachQuestionImage;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.interaction.ClassroomInteraction;
import com.lordanor.wkb.offline.entity.TestQuestionCrop;
import com.lordanor.wkb.offline.helper.TestRecordQuestionHelper;
import com.lordanor.wkb.offline.view.OptionsView;
import com.lordanor.wkb.offline.view.TestSwitchButton;
import com.lordanor.wkb.ui6.edit.ScreenUtil2;
import com.lordanor.wkb.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import wkb.core2.export.Wkb;

public class TestedPaperQuestionDetailFragment extends TestFragment {
    private static final String TAG = "TestedPaperDetail";
    private TitleBar tb;
    private ImageView iv_pre;
    private ImageView iv_next;
    private ViewPager vp;
    /**
     * Parallel to teachQuestions and indexed by the same position, so it must hold at least as
     * many entries.
     */
    private List<TestRecord> recordList;
    private int index;
    private List<TeachQuestion> teachQuestions;
    private TestSwitchButton test_switch;
    private OptionsView options;
    private TestRecordQuestionHelper testRecordQuestionHelper;
    private TextView tv_right_answer;
    private long paperid;
    /**
     * Reused buffer, cleared at the start of every insertImage call.
     */
    private List<TeachQuestionImage> nexImages = new ArrayList<>();

    public static TestedPaperQuestionDetailFragment newInstance() {
        TestedPaperQuestionDetailFragment fragment = new TestedPaperQuestionDetailFragment();
        return fragment;
    }

    public void setParams(int index, long paperid, List<TestRecord> recordList, List<TeachQuestion> teachQuestions) {
        this.index = index;
        this.paperid = paperid;
        this.recordList = recordList;
        this.teachQuestions = teachQuestions;
    }

    /**
     * The pages, built once in initVp. insertImage casts entries back to TestQuestDetailFragment,
     * so only that type may be stored here.
     */
    private List<Fragment> fragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tested_paper_questiond_etail, null);
        return root;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        findView(v);
        initTitleBar();
        // Must come before updateBottomBarDetail, which queries testRecordQuestionHelper.
        initHelper();
        initVp();
        updateBottomBarDetail(index);
    }

    private void findView(View v) {
        tb = (TitleBar) v.findViewById(R.id.tb);
        options = (OptionsView) v.findViewById(R.id.options);
        test_switch = (TestSwitchButton) v.findViewById(R.id.test_switch);
        tv_right_answer = (TextView) v.findViewById(R.id.tv_right_answer);
        vp = (ViewPager) v.findViewById(R.id.vp);
        iv_pre = (ImageView) v.findViewById(R.id.iv_pre);
        iv_next = (ImageView) v.findViewById(R.id.iv_next);
        iv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the target into range, so pressing past either end stays on the
                // edge page.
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
        List<Fragment> list = new ArrayList<>();

        // One page per question. setParams receives i + 1, so the first page gets 1.
        for (int i = 0; i < teachQuestions.size(); i++) {
            TestQuestDetailFragment testQuestDetailFragment = (TestQuestDetailFragment) TestQuestDetailFragment.newInstance();
            testQuestDetailFragment.setTeachQuestion(teachQuestions.get(i));
            testQuestDetailFragment.setTestRecord(recordList.get(i));
            testQuestDetailFragment.setParams(i + 1);
            list.add(testQuestDetailFragment);
        }
        return list;
    }

    private void initTitleBar() {
        tb.setLeftText(getString(R.string.back));
        tb.showLeftText();
        tb.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
        tb.setTitle(getString(R.string.test_see_question));
        tb.setRightText(getString(R.string.explaination));
        tb.showRightText();
        tb.setRightColor(ContextCompat.getColor(getActivity(), R.color.theme2_green));
        tb.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the question on the page showing right now; its questid must parse as an
                // int, or parseInt throws NumberFormatException.
                ClassroomInteraction.lectureExplain(Integer.parseInt(teachQuestions.get(vp.getCurrentItem()).getQuestid()));
                insertImage();
            }
        });
    }

    private void initVp() {
        fragment = getFragment();
        if (fragment == null) return;
        vp.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragment.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragment.get(position);
            }
        });
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateArrowShow(position, fragment.size());
                updateBottomBarDetail(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A limit equal to the page count keeps every page in memory while swiping.
        vp.setOffscreenPageLimit(fragment.size());
        // Posted so the jump runs after the adapter has been set. false switches without
        // animation.
        vp.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "run() index=" + index);
                vp.setCurrentItem(index, false);
            }
        });
        // onPageSelected does not fire when index is already 0, so the arrows are set here
        // directly. onViewCreated does the same for the bottom bar.
        updateArrowShow(index, fragment.size());
        Log.i(TAG, "index=" + index);
    }

    /**
     * With size 5, position 0 hides only the previous arrow and position 4 hides only the next
     * arrow. With size 1, both arrows are hidden.
     */
    private void updateArrowShow(int position, int size) {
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

    private void updateBottomBarDetail(int position) {
        final TestRecord testRecord = recordList.get(position);
        final TeachQuestion teachQuestion = teachQuestions.get(position);
        // The listener is replaced on every page change. Only state 2 does anything: it goes back
        // and passes the current page position to test.chooseShowItem.
        test_switch.switchState(2);
        test_switch.setOnStateClickListener(new TestSwitchButton.OnStateClickListener() {
            @Override
            public void onClick(View v, int state) {
                switch (state) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        backPressed();
                        if (test != null && vp != null)
                            test.chooseShowItem(vp.getCurrentItem());
                        break;
                }
            }
        });
        // A null question shows a toast and leaves the answer text and options from the last page
        // unchanged.
        if (teachQuestion == null) {
            BaseApplication.showToast(getString(R.string.test_no_question));
            return;
        }
        // nums[0] appears beside the correct answer, and the remaining entries go to the options
        // view. For nums {12,5,3,4}, the text shows 12 and the options get {5,3,4}. nums needs at
        // least one element.
        final int[] nums = testRecordQuestionHelper.queryNumByRecordId(testRecord.getId());
        tv_right_answer.setText(getString(R.string.test_right_answer) + " " + teachQuestion.getCorrect() + "   " + nums[0] + getString(R.string.unit_peron));
        options.post(new Runnable() {
            @Override
            public void run() {
                options.setOptions(teachQuestion.getOptionnum(), true);
                // A multi-answer string such as "A,C" splits into ["A","C"].
                options.setRightAnswer(teachQuestion.getCorrect().split(","));
                int[] tempNums = new int[nums.length - 1];
                System.arraycopy(nums, 1, tempNums, 0, tempNums.length);
                options.setNums(tempNums);
            }
        });
    }

    private void initHelper() {
        testRecordQuestionHelper = new TestRecordQuestionHelper();
    }

    private void insertImage() {
        nexImages.clear();
        Intent intent = new Intent();
        // Everything below uses the page showing right now, both for the crop index and for the
        // images.
        int position = vp.getCurrentItem();
        // 添加基本信息
        int clsid = test.getClsid();
        String serverIp = test.getServerIp();
        TestQuestionCrop crop = new TestQuestionCrop();
        crop.setClsid(clsid);
        crop.setServerIp(serverIp);
        crop.setPaperid(paperid);
        crop.setIndex(position);
        crop.setType(1);
        intent.putExtra("testQuestionCrop", crop);

        // The page's saved image goes first, ahead of the question's stored images. That order
        // decides each image's offset in initCropImage.
        if (fragment != null && fragment.size() > position) {
            final TestQuestDetailFragment questDetailFragment = (TestQuestDetailFragment) fragment.get(position);
            String path = questDetailFragment.saveImg();
            if (!TextUtils.isEmpty(path)) {
                TeachQuestionImage questionImage = new TeachQuestionImage();
                questionImage.setPath(path);
                nexImages.add(questionImage);
            }
        }
        TeachQuestion teachQuestion = teachQuestions.get(position);
        if (teachQuestion != null) {
            List<TeachQuestionImage> teachQuestionImages = teachQuestion.getImages();
            nexImages.addAll(teachQuestionImages);
        }
        // Switching to a blank page first makes the images below land on that page.
        toNewPage();
        initCropImage(nexImages);
        // The caller receives the crop details in the "testQuestionCrop" extra together with this
        // result code; the activity then closes.
        getActivity().setResult(65522, intent);
        getActivity().finish();
    }

    private void toNewPage() {
        // In PDF mode, the move to a blank page is delegated to ScreenUtil2. Otherwise nextPage is
        // called until getCurActionSize reports 0.
        if (Wkb.isPdfModel()) {
            // 通知wkb切用白页
            ScreenUtil2.moveToBlank();
        } else {
            // 切换新的空白页
            while (Wkb.getCurActionSize() > 0) {
                Wkb.nextPage();
            }
        }
    }

    /**
     * Images are staggered diagonally by 60 per index: the first at (0,0), the third at (120,120).
     * A null entry is skipped but still uses up its offset. The action type is changed before each
     * addImage and set to another value after it.
     */
    private void initCropImage(List<TeachQuestionImage> images) {
        if (images.size() <= 0) return;
        for (int i = 0; i < images.size(); i++) {
            TeachQuestionImage image = images.get(i);
            if (image != null) {
                Uri uri = Uri.parse("file://" + image.getPath());
                Wkb.setCurActionType(300001);
                Wkb.addImage(uri, i * 60, i * 60);
                Wkb.setCurActionType(400002);
            }
        }
    }
}
