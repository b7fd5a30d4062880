/*
 * Lists the logged-in user's stored test questions with their images, and lets the host select,
 * delete or explain them. On view creation the fragment reads its "type" argument and builds the
 * adapter. refresh() then clears the adapter and reloads questions from the DAO: unanswered ones
 * for type 1, all of them for type 0, none otherwise. Adapter callbacks drive the rest: a
 * selection change rewrites the host's right title, an image tap opens SeeMedia, and an explain
 * tap copies the question onto a new Wkb page and finishes the activity. The host calls
 * deleteBatchs to enter selection mode and then deleteComplete to remove what was chosen.
 */
package com.lordanor.wkb.offline.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TeachQuestionImage;
import com.lordanor.wkb.db.dao.TeachQuestionDaoHelper;
import com.lordanor.wkb.db.dao.TeachQuestionImageDaoHelper;
import com.lordanor.wkb.db.dao.TestRecordDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.interaction.ClassroomInteraction;
import com.lordanor.wkb.offline.adapter.TeachQuestionAdapter;
import com.lordanor.wkb.offline.ui.BaseQuestLibrary;
import com.lordanor.wkb.offline.ui.SeeMedia;
import com.lordanor.wkb.ui6.edit.ScreenUtil2;
import com.lordanor.wkb.util.BitmapSaver;
import com.lordanor.wkb.util.GsonUtils;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import wkb.core2.export.Wkb;

public class TestListFragment extends TestFragment {
    /**
     * Passed to setResult as the result code when an explanation starts; it is not used as a
     * request code here.
     */
    private static final int REQUEST_CROP_TEST = 308;
    private PullLoadMoreRecyclerView mRecyclerView;
    private TeachQuestionAdapter mAdapter;
    private int type;
    /**
     * Holds the list from the last getData. It stays null until the first refresh, and updateData
     * returns early in that case.
     */
    private List<TeachQuestion> questions;
    /**
     * Rebuilt on every explain tap. The rendered description image comes first and the question's
     * own images follow, and this order fixes each image's offset in initCropImage.
     */
    private List<TeachQuestionImage> nexImages = new ArrayList<>();

    private void findView(View view) {
        mRecyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.pullLoadMoreRecyclerView);
    }

    private void getData() {
        LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
        // Any type other than 0 or 1 yields an empty list, so the adapter shows nothing.
        switch (type) {
            case 1 /*试题测验：本地试题*/:
                questions = TeachQuestionDaoHelper.getInstance().queryByUserNoAnswerQuest(loginUserBean.getUserid());
                break;
            case 0 /*试题测验(删除批量,完成)*/:
                questions = TeachQuestionDaoHelper.getInstance().queryByUser(loginUserBean.getUserid());
                break;
            default:
                questions = new ArrayList<>();
                break;
        }
        // Images are attached, and the check flag is reset, only when the image query returns a
        // non-null list.
        for (TeachQuestion question : questions) {
            List<TeachQuestionImage> images = TeachQuestionImageDaoHelper.getInstance().queryByQuestId(question.getQuestid());
            if (images != null) {
                question.setImages(images);
                question.setIscheck(false);
            }
        }
        // Appends to the adapter, so refresh runs reset first to keep the list from doubling.
        mAdapter.addAllData(questions);
    }

    private void getIntentData() {
        Bundle bundle = getArguments();
        // Relies on the arguments bundle set by newInstance; a missing "type" reads as 0, which
        // loads all of the user's questions.
        type = bundle.getInt("type");
    }

    /**
     * Adds each image file to Wkb, switching the action type before and after every add. Null
     * entries are skipped but still use up their index.
     */
    private void initCropImage(List<TeachQuestionImage> images) {
        if (images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                TeachQuestionImage questionImage = images.get(i);
                if (questionImage == null) continue;
                Uri uri = Uri.parse("file://" + questionImage.getPath());
                Wkb.setCurActionType(300001);
                // each image is offset by its index in the list
                int position = i * 60;
                Wkb.addImage(uri, position, position);
                Wkb.setCurActionType(400002);
            }
        }
    }

    /**
     * Builds a single-column list with pull and push refresh turned off. The adapter gets mode 2
     * when test.getClsid() is 0 and mode 1 otherwise. It must run after getIntentData, because the
     * closing refresh reads type.
     */
    private void initRecyclerView() {
        mRecyclerView.setRefreshing(true);
        mRecyclerView.setPullRefreshEnable(false);
        mRecyclerView.setPushRefreshEnable(false);
        mRecyclerView.setHasMore(false);
        mRecyclerView.setGridLayout(1);
        mAdapter = new TeachQuestionAdapter(test.getClsid() == 0 ? 2 : 1);
        mAdapter.setOnElementClickListener(new TeachQuestionAdapter.OnElementClickListener() {
            @Override
            public void onExplainCilck(TextView view, TeachQuestion testQuestion) {

                // The intent carries no extras; only the result code matters.
                Intent intent = new Intent();
                // Cleared so that images from a previous tap are not added again.
                nexImages.clear();
                if (testQuestion != null && !TextUtils.isEmpty(testQuestion.getQuestdesc())) {
                    String imgPath = saveImg(view, testQuestion);
                    if (!TextUtils.isEmpty(imgPath)) {
                        TeachQuestionImage descImage = new TeachQuestionImage();
                        descImage.setPath(imgPath);
                        nexImages.add(descImage);
                    }
                }
                // This dereferences testQuestion, so the null check above covers only the
                // description snapshot.
                List<TeachQuestionImage> images = testQuestion.getImages();
                if (images != null && images.size() > 0) {
                    nexImages.addAll(images);
                }

                // The page is moved first so the images land on a fresh page, then the images are
                // added. Next the question id, which must parse as an int or parseInt throws, is
                // sent to lectureExplain, and finally the activity closes.
                toNewPage();
                initCropImage(nexImages);
                ClassroomInteraction.lectureExplain(Integer.parseInt(testQuestion.getQuestid()));
                getActivity().setResult(REQUEST_CROP_TEST, intent);
                getActivity().finish();
            }

            @Override
            public void onImageClick(View view, TeachQuestionImage image, TeachQuestion testQuestion) {
                // Sends every image path as JSON plus the position of the tapped image; indexOf
                // gives -1 if that image is not in the list.
                List<TeachQuestionImage> images = testQuestion.getImages();
                String[] paths = new String[images.size()];
                for (int i = 0; i < images.size(); i++) {
                    paths[i] = images.get(i).getPath();
                }
                Intent intent = new Intent(getActivity(), SeeMedia.class);
                intent.putExtra("json", GsonUtils.toJson(paths));
                intent.putExtra("index", images.indexOf(image));
                startActivity(intent);
            }

            @Override
            public void onSelectCilck(List selectQuest) {
                // For type 1: an empty selection blanks the title, exactly one selection offers
                // the start-test label, and more than one shows a count, e.g. three selected gives
                // "下一步(3)". Other types always show the complete label.
                if (type == 1) {
                    if (selectQuest != null && selectQuest.size() == 0) {
                        test.setRightTitle("");
                        return;
                    } else if (selectQuest.size() != 1) {
                        test.setRightTitle("下一步(" + selectQuest.size() + ")");
                    } else {
                        test.setRightTitle(getString(R.string.test_start_test));
                    }
                } else {
                    test.setRightTitle(getString(R.string.complete));
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // Runs once the adapter is attached, so the first load has somewhere to go.
        refresh(); // 首次刷新
    }

    public static TestListFragment newInstance(int type) {
        TestListFragment fragment = new TestListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void reset() {
        mAdapter.clearData();
        mAdapter.refresh();
    }


    /**
     * In PDF mode it delegates to ScreenUtil2.moveToBlank. Otherwise it keeps calling nextPage
     * while getCurActionSize reports actions, so the loop ends only once that count reaches zero.
     */
    private void toNewPage() {
        if (Wkb.isPdfModel()) {
            ScreenUtil2.moveToBlank();
        } else {
            while (Wkb.getCurActionSize() > 0) {
                Wkb.nextPage();
            }
        }
    }

    /**
     * Switches the adapter to mode 3 for selection; it does nothing before the view has been set
     * up.
     */
    public void deleteBatchs() {
        if (mAdapter != null) {
            mAdapter.setCurrentType(3);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For each selected question, counts test records with paper type "02". When there are none,
     * the question data is deleted; otherwise it is only flagged with delete state "1", so records
     * that refer to it still find the row. The adapter then returns to mode 2.
     */
    public void deleteComplete() {
        if (mAdapter != null) {
            List<TeachQuestion> selectQuestion = mAdapter.getSelectQuestion();
            if (selectQuestion != null && selectQuestion.size() != 0) {
                for (int i = 0; i < selectQuestion.size(); i++) {
                    TeachQuestion question = selectQuestion.get(i);
                    int id = Integer.valueOf(question.getQuestid());
                    int count = TestRecordDaoHelper.getInstance().countByQuestIdAndPaperType(id, "02");
                    if (count == 0) {
                        TeachQuestionDaoHelper.getInstance().deleteQuestionDataByQuestId(id);
                    } else {
                        TeachQuestionDaoHelper.getInstance().updateDeleteStateByQuestId(id, "1");
                    }
                    mAdapter.remove(question);
                }
            }
            mAdapter.setCurrentType(2);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's selection, or null when there is no adapter yet or no selection list.
     */
    public List getChooseQuestionJson() {
        if (mAdapter != null) {
            List<TeachQuestion> selectQuest = mAdapter.getSelectQuestion();
            if (selectQuest != null) {
                return selectQuest;
            }
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 加载布局
        return inflater.inflate(R.layout.frg_testlist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        getIntentData();
        initRecyclerView();
    }

    public void refresh() {
        reset();
        getData();
    }

    /**
     * Draws the TextView at its current size onto a transparent ARGB_8888 bitmap and saves it. The
     * view must already be laid out, because createBitmap rejects a zero width or height. Returns
     * null when the question has no description.
     */
    public String saveImg(TextView v, TeachQuestion question) {
        String imgPath = null;
        if (question != null && !TextUtils.isEmpty(question.getQuestdesc())) {
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            b.eraseColor(0);
            Canvas c = new Canvas(b);
            v.draw(c);
            imgPath = BitmapSaver.saveBitmap(getActivity(), b);
        }
        return imgPath;
    }

    /**
     * Brings the check flags in line with a list built elsewhere, matching on getId. For example,
     * with loaded ids [1, 2, 3] and a list [2], id 2 is checked, while ids 1 and 3 reach the last
     * j without a match and are unchecked, leaving the adapter's selection if they were in it. A
     * null or empty list unchecks everything.
     */
    public void updateData(List<TeachQuestion> testQuestionList) {
        if (questions == null) {
            return;
        }
        if (testQuestionList != null && testQuestionList.size() > 0) {
            for (int i = 0; i < questions.size(); i++) {
                for (int j = 0; j < testQuestionList.size(); j++) {
                    TeachQuestion question = questions.get(i);
                    if (question.getId() == testQuestionList.get(j).getId()) {
                        question.setIscheck(true);
                        break;
                    } else if (j == testQuestionList.size() - 1) {
                        if (question.isIscheck()) {
                            mAdapter.removeCheck(question);
                        }
                        question.setIscheck(false);
                    }
                }
            }
        } else {
            for (TeachQuestion question : questions) {
                if (question.isIscheck()) {
                    question.setIscheck(false);
                    mAdapter.removeCheck(question);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the downloaded question by id, attaches its images and inserts it at the top of the
     * adapter. The questions field is left unchanged, so updateData does not see the new entries.
     */
    public void updateListById(int quesId) {
        List<TeachQuestion> questList = TeachQuestionDaoHelper.getInstance().queryByQuestionId(quesId);
        if (questList != null && questList.size() > 0) {
            for (TeachQuestion question : questList) {
                List<TeachQuestionImage> images = TeachQuestionImageDaoHelper.getInstance().queryByQuestId(question.getQuestid());
                if (images != null) {
                    question.setImages(images);
                }
            }
            mAdapter.addAllDataByIndex(0, questList);
        }
    }
}
