/*
 * Shows one test question read-only: a number and type label, the description, an optional
 * duration from a test record, and a swipeable pager of the question's images. The owner creates
 * it with newInstance and calls setParams, setTeachQuestion and setTestRecord before the view
 * exists, because onViewCreated binds the views, schedules a pager resize and fills everything
 * from those fields once. Tapping an image opens SeeMedia on that image. getFontSize, setFontSize
 * and saveImg act on the description view and only do anything once it is bound.
 */
package com.lordanor.wkb.offline.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.lordanor.wkb.util.BitmapSaver;
import com.lordanor.wkb.util.GsonUtils;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.offline.ui.SeeMedia;
import com.lordanor.wkb.offline.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class TestQuestDetailFragment extends Fragment {

    /**
     * Number shown before the type label, so 3 gives "3. " followed by the label text.
     */
    private int index;
    private TextView qst_type;
    private TextView qst_desc;
    private ViewPager qst_pic;
    private TextView tv_ques_time;
    private TeachQuestion teachQuestion;
    private TestRecord testRecord;

    public static Fragment newInstance() {
        Fragment fragment = new TestQuestDetailFragment();
        return fragment;
    }

    public void setParams(int index){
        this.index=index;
    }
    public void setTeachQuestion(TeachQuestion teachQuestion){
        this.teachQuestion = teachQuestion;
    }

    public void setTestRecord(TestRecord testRecord){
        this.testRecord = testRecord;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_test_quest_detail, null);
        return rootView;
    }

    private void findView(View rootView) {
        qst_type = (TextView) rootView.findViewById(R.id.qst_type);
        qst_desc = (TextView) rootView.findViewById(R.id.qst_desc);
        qst_pic = (ViewPager) rootView.findViewById(R.id.qst_pic);
        tv_ques_time = (TextView) rootView.findViewById(R.id.tv_ques_time);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView must run first so the posted resize and showDetail find bound views.
        findView(view);
        suitViewPager();
        showDetail();
    }

    private void suitViewPager() {
        // Posted to the decor view so it runs after the current layout pass, when qst_desc has a
        // screen position and a measured height. The pager gets the space from the description's
        // bottom edge to the screen bottom, less 50dp: a 1920px screen, 50dp at density 3 (150px)
        // and a description ending at 600px leave 1920 - 150 - 600 = 1170px.
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // Does nothing if the views were never bound.
                if(qst_desc == null || qst_pic == null) return;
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

    private void showDetail() {
        // Without a question the views stay bound but keep their layout defaults.
        if (teachQuestion == null) return;
        // Type code "01" picks the test_single string; any other value picks test_mutil.
        qst_type.setText(index + ". " + ("01".equals(teachQuestion.getType()) ? BaseApplication.context().getString(R.string.test_single):BaseApplication.context().getString(R.string.test_mutil)));
        qst_desc.setVisibility(TextUtils.isEmpty(teachQuestion.getQuestdesc()) ? View.GONE : View.VISIBLE);
        qst_desc.setText(teachQuestion.getQuestdesc());
        // The duration row is filled only when a record was given, using end time minus start time
        // in milliseconds, formatted by TimeUtils.
        if(null!=testRecord){
            long useTime = TimeUtils.toDate(testRecord.getEndtime()).getTime()-TimeUtils.toDate(testRecord.getStarttime()).getTime();
            tv_ques_time.setText(getString(R.string.test_duration)+ TimeUtils.formatTime(useTime));
        }
        // A null or empty image list hides the pager.
        if (null == teachQuestion.getImages() || teachQuestion.getImages().size() == 0) {
            qst_pic.setVisibility(View.GONE);
        } else {
            qst_pic.setVisibility(View.VISIBLE);

            // One ImageView per image is built up front and reused by instantiateItem, which has
            // Glide load the image into it each time the page is instantiated.
            final List<ImageView> list = new ArrayList<>();
            for (int i = 0; i < teachQuestion.getImages().size(); i++) {
                ImageView iv = new ImageView(BaseApplication.context());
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
                    Glide.with(BaseApplication.context()).load(teachQuestion.getImages().get(i).getPath()).into(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // Sends every image path as a JSON array plus the tapped position
                                // i, so the viewer opens on the clicked image with the others
                                // reachable.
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
                    // Pages are keyed by the ImageView that instantiateItem returns.
                    return view == object;
                }
            };
            qst_pic.setAdapter(adapter);
        }
    }

    /**
     * Returns the description's size in pixels as reported by getTextSize, or 0 before the view is
     * bound.
     */
    public float getFontSize(){
        if(null==qst_desc) return 0;
        return qst_desc.getTextSize();
    }

    /**
     * Applies the value in sp units; does nothing before the view is bound.
     */
    public void setFontSize(float fontSize){
        if(null==qst_desc) return;
        qst_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);
    }

    /**
     * Draws the description view at its current width and height into an ARGB bitmap and returns
     * what BitmapSaver.saveBitmap returns. Returns null when there is no question or its
     * description is empty. The view must already be laid out, because Bitmap.createBitmap rejects
     * a zero width or height.
     */
    public String saveImg() {
        if(null!=teachQuestion && !TextUtils.isEmpty(teachQuestion.getQuestdesc())){
            Bitmap b = Bitmap.createBitmap(qst_desc.getWidth(), qst_desc.getHeight(), Bitmap.Config.ARGB_8888);
            b.eraseColor(0);//透明背景
            Canvas c = new Canvas(b);
            qst_desc.draw(c);
            return BitmapSaver.saveBitmap(getActivity(), b);
        }
        return null;
    }
}
