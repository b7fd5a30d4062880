/*
 * Shows one answered question from a stored test record, with a count array from the same record,
 * and can put the question onto a new Wkb page. The owner calls setRecordId first. It loads the
 * record, its question and the counts through TestRecordQuestionHelper. onViewCreated then builds
 * the title bar, sizes the image pager and fills the type, description, correct answer and counts.
 * The title bar's right button saves a snapshot of the description, adds it and the question
 * images to Wkb, then returns a TestQuestionCrop result and finishes the activity.
 */
package com.lordanor.wkb.offline.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TeachQuestionImage;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.ui6.edit.ScreenUtil2;
import com.lordanor.wkb.util.BitmapSaver;
import com.lordanor.wkb.util.GsonUtils;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.offline.entity.TestQuestionCrop;
import com.lordanor.wkb.offline.helper.TestRecordQuestionHelper;
import com.lordanor.wkb.offline.ui.SeeMedia;
import com.lordanor.wkb.offline.view.OptionsView;
import com.lordanor.wkb.offline.view.TestSwitchButton;
import com.lordanor.wkb.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import wkb.core2.export.Wkb;

public class TestRecordQuestionFragment extends TestFragment {
    private TestSwitchButton test_switch;
    private TeachQuestion teachQuestion;
    private TextView qst_desc;
    private ViewPager qst_pic;
    private TextView qst_type;
    private OptionsView options;
    private TitleBar tb;
    private TestRecordQuestionHelper testRecordQuestionHelper;
    private TestRecord testRecord;
    private TextView tv_right_answer;
    /**
     * Index 0 is shown beside the correct answer and the remaining entries go to the options view
     * in order, so the array needs at least one entry.
     */
    private int[] nums;
    private long recordId;

    /**
     * Result code passed to setResult together with the TestQuestionCrop extra.
     */
    private static final int REQUEST_QUESTION_TEST = 405;

    /**
     * Images for Wkb, rebuilt on each insertImage call: the description snapshot (if any) first,
     * then the question's own images.
     */
    private List<TeachQuestionImage> nexImages = new ArrayList<>();

    private void findView(View rootView) {
        qst_pic = (ViewPager) rootView.findViewById(R.id.qst_pic);
        qst_desc = (TextView) rootView.findViewById(R.id.qst_desc);
        qst_type = (TextView) rootView.findViewById(R.id.qst_type);
        options = (OptionsView) rootView.findViewById(R.id.options);
        test_switch = (TestSwitchButton) rootView.findViewById(R.id.test_switch);
        tb = (TitleBar) rootView.findViewById(R.id.tb);
        tv_right_answer = (TextView)rootView.findViewById(R.id.tv_right_answer);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_test_record_question, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the resize, header and detail steps, which all use them.
        findView(view);
        suitViewPager();
        initHeader();
        initDetail();
    }

    private void suitViewPager() {
        // Runs after the next layout pass, once the description's screen position and measured
        // height are known. The pager takes what remains above a 50dp bottom margin, for example
        // 1920 - 150 - 600 = 1170px.
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (qst_desc == null || qst_pic == null) return;
                int height = ScreenUtils2.getScreenSize(BaseApplication.context()).y;
                int[] location = new int[2];
                qst_desc.getLocationOnScreen(location);

                ViewGroup.LayoutParams lp = qst_pic.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = height - ScreenUtils2.dpToPx(50.0F) - (location[1] + qst_desc.getMeasuredHeight());
                qst_pic.setLayoutParams(lp);
            }
        });
    }

    private void initDetail() {
        // State 2 is preselected. In the listener only state 2 acts, opening the answer detail for
        // the record; states 0 and 1 do nothing. The listener is set before the question check, so
        // the switch still works when no question was loaded.
        test_switch.switchState(2);
        test_switch.setOnStateClickListener(new TestSwitchButton.OnStateClickListener() {
            @Override
            public void onClick(View view, int state) {
                switch (state) {
                    case 0:

                        break;
                    case 1:

                        break;
                    case 2:
                        if (null == testRecord) {
                            BaseApplication.showToast(getString(R.string.test_testing_no_record));
                            return;
                        }
                        test.showTestAnswerDetail(testRecord.getId());
                        break;
                }
            }
        });

        // With no question (no record, or its question not found) a toast is shown and the rest of
        // the screen stays unfilled.
        if (teachQuestion == null) {
            BaseApplication.showToast(getString(R.string.test_no_question));
            return;
        }

        // Type code "01" picks test_single; anything else picks test_mutil.
        qst_type.setText(getString("01".equals(teachQuestion.getType()) ? R.string.test_single : R.string.test_mutil));
        qst_desc.setVisibility(TextUtils.isEmpty(teachQuestion.getQuestdesc()) ? View.GONE : View.VISIBLE);
        qst_desc.setText(teachQuestion.getQuestdesc());
        // nums[0] follows the correct answer, with the unit_peron string after it.
        tv_right_answer.setText(getString(R.string.test_right_answer)+ " " + teachQuestion.getCorrect()+"   "+nums[0]+getString(R.string.unit_peron));

        // Deferred with post until the options view has been laid out. The correct answer is split
        // on commas into one entry per answer. nums is copied from index 1, so {12, 5, 7} gives
        // option counts {5, 7}.
        options.post(new Runnable() {
            @Override
            public void run() {
                options.setOptions(teachQuestion.getOptionnum(), true);

                options.setRightAnswer(teachQuestion.getCorrect().split(","));
                int[] optionNum = new int[nums.length - 1];
                System.arraycopy(nums, 1, optionNum, 0, optionNum.length);
                options.setNums(optionNum);
            }
        });

        if (null == teachQuestion.getImages() || teachQuestion.getImages().size() == 0) {
            qst_pic.setVisibility(View.GONE);
        } else {
            qst_pic.setVisibility(View.VISIBLE);
            showQuestImg();

        }
    }

    private void showQuestImg() {
        final List<ImageView> list = new ArrayList<>();
        for (int i = 0; i < teachQuestion.getImages().size(); i++) {
            // One ImageView per image, built with the activity context and reused by
            // instantiateItem.
            ImageView iv = new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            list.add(iv);
        }

        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int i) {
                ImageView imageView = list.get(i);
                Glide.with(getActivity()).load(teachQuestion.getImages().get(i).getPath()).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens SeeMedia with all image paths as JSON and the tapped page index.
                        List<TeachQuestionImage> images = teachQuestion.getImages();
                        String[] array = new String[images.size()];
                        for (int j = 0; j < images.size(); j++) {
                            array[j] = images.get(j).getPath();
                        }
                        Intent intent = new Intent(getActivity(), SeeMedia.class);
                        intent.putExtra("json", GsonUtils.toJson(array));
                        intent.putExtra("index", i);
                        startActivity(intent);
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        qst_pic.setAdapter(adapter);
    }
    private void initHeader() {
        tb.setTitle(getString(R.string.test_see_question));
        tb.setLeftText(getString(R.string.back));
        // The back text runs backPressed; the green right text runs insertImage.
        tb.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPressed();
            }
        });
        tb.showLeftText();
        tb.setRightText(getString(R.string.explaination));
        tb.showRightText();
        tb.setRightColor(ContextCompat.getColor(getActivity(), R.color.theme2_green));
        tb.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insertImage();
            }
        });
    }

    /**
     * Renders the description view into a bitmap of its current size and saves it with
     * BitmapSaver. Returns null when there is no question or no description. The view must be laid
     * out with a non-zero size.
     */
    public String saveImg() {
        if (null != teachQuestion && !TextUtils.isEmpty(teachQuestion.getQuestdesc())) {
            Bitmap b = Bitmap.createBitmap(qst_desc.getWidth(), qst_desc.getHeight(), Bitmap.Config.ARGB_8888);
            b.eraseColor(0);//透明背景
            Canvas c = new Canvas(b);
            qst_desc.draw(c);
            return BitmapSaver.saveBitmap(getActivity(), b);
        }
        return null;
    }

    private void insertImage() {
        // Cleared first so an earlier call's images are not added again.
        nexImages.clear();

        Intent intent = new Intent();

        // The snapshot goes first, so it is placed at offset 0 by initCropImage and the question
        // images follow it.
        String bitmapName = saveImg();
        if (!TextUtils.isEmpty(bitmapName)) {
            TeachQuestionImage i = new TeachQuestionImage();
            i.setPath(bitmapName);
            nexImages.add(i);
        }

        if (teachQuestion != null && teachQuestion.getImages() != null) {
            List<TeachQuestionImage> teachQuestionImages = teachQuestion.getImages();
            nexImages.addAll(teachQuestionImages);
        }

        // A new page is reached before the images are added, so they go onto it rather than onto
        // the current page.
        toNewPage();
        initCropImage(nexImages);

        // The result carries the class id and server address from test, the record id and type 2.
        // It is returned with result code REQUEST_QUESTION_TEST just before the activity finishes.
        String serverIp = test.getServerIp();
        int clsid = test.getClsid();
        TestQuestionCrop testQuestionCrop = new TestQuestionCrop();
        testQuestionCrop.setClsid(clsid);
        testQuestionCrop.setServerIp(serverIp);
        testQuestionCrop.setRecordId(recordId);
        testQuestionCrop.setType(2);
        intent.putExtra("testQuestionCrop", testQuestionCrop);
        getActivity().setResult(REQUEST_QUESTION_TEST,intent);
        getActivity().finish();
    }

    private void toNewPage() {
        // When Wkb.isPdfModel() is true the screen moves via ScreenUtil2.moveToBlank. Otherwise
        // nextPage is called until Wkb reports no actions on the current page.
        if (Wkb.isPdfModel()) {
            ScreenUtil2.moveToBlank();
        } else {
            while (Wkb.getCurActionSize() > 0) {
                Wkb.nextPage();
            }
        }
    }

    private void initCropImage(List<TeachQuestionImage> imgs) {
        if (imgs.size() > 0) {
            // Each image is added with the action type set to 300001 for the add and to 400002
            // afterwards. Images are offset by 60 per index, so the first sits at (0, 0) and the
            // third at (120, 120). Null entries are skipped but still advance the offset.
            for (int i = 0; i < imgs.size(); i++) {

                TeachQuestionImage image = imgs.get(i);
                if (image != null) {
                    Uri imageUri = Uri.parse("file://" + image.getPath());
                    Wkb.setCurActionType(300001);
                    //发送图片到Wkb SDK
                    Wkb.addImage(imageUri, i * 60, i * 60);
                    Wkb.setCurActionType(400002);
                }
            }
        }
    }
    private void initHelper() {
        testRecordQuestionHelper = new TestRecordQuestionHelper();
    }

    /**
     * Must be called before the view is created, because initDetail reads teachQuestion and nums.
     * If no record matches, teachQuestion stays null and the screen shows the no-question toast;
     * nums is queried either way.
     */
    public void setRecordId(long recordId) {
        this.recordId = recordId;
        initHelper();
        testRecord = testRecordQuestionHelper.queryRecordByRecordId(recordId);
        if (testRecord != null) {
            // The question is looked up by the record's question id.
            teachQuestion = testRecordQuestionHelper.queryQuestionByRecordid(testRecord.getQuestid());
        }
        nums = testRecordQuestionHelper.queryNumByRecordId(recordId);
    }

}
