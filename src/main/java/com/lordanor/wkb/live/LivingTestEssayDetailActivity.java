/*
 * Shows the first list of answers held by LivingTestHelper as swipeable pages, one fragment per
 * answer, with previous/next arrows and a title-bar action that inserts the current answer's image
 * into the whiteboard. initView reads the start index from the intent, then sets up the title bar,
 * then builds the pager. index is shared state that is updated on every page change, so the insert
 * action reads the answer on the page being shown. After a successful insert the activity returns
 * RESULT_OK and finishes.
 */
package com.lordanor.wkb.live;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.live.bean.MessageData;
import com.lordanor.wkb.live.fragment.LivingTestEssayDetailFragment;
import com.lordanor.wkb.live.helper.LivingTestHelper;
import com.lordanor.wkb.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import app.editbar.BitmapLoader2;

import wkb.core2.export.Wkb;

public class LivingTestEssayDetailActivity extends BaseActivity {

    @Bind(R.id.vp)
    ViewPager      vp;
    @Bind(R.id.iv_pre)
    ImageView      iv_pre;
    @Bind(R.id.iv_next)
    ImageView      iv_next;
    @Bind(R.id.tb)
    TitleBar       tb;
    private int index; // 当前显示的界面下标

    @Override
    public void initView() {
        super.initView();
        getIntentData();
        initTitle();
        initVp();
    }

    private void getIntentData() {
        // A missing extra falls back to page 0. The value must be a valid position in the answer
        // list, because it both selects the page and indexes the list on insert.
        index = getIntent().getIntExtra("index", 0);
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
        tb.setRightText(getString(R.string.insert_into_whiteboard));
        tb.showRightText();
        tb.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                List<List<MessageData>> answerList = LivingTestHelper.getInstance().getAnswerList();
                List<MessageData> messageDatas = answerList.get(0);
                if (messageDatas == null || messageDatas.size() <= 0) {
                    return;
                }
                // Clicks stay disabled until the image load finishes or is skipped below, so
                // repeated taps cannot start several loads or insert the image twice.
                v.setClickable(false);
                MessageData message = messageDatas.get(index);
                final String imgurl = message.getImgurl();
                if(TextUtils.isEmpty(imgurl)){
                    v.setClickable(true);
                    return;
                }
                showWaitDialog();
                // The callback hides the wait dialog and re-enables the button on every outcome. A
                // null bitmap means the load failed; a toast is shown and the activity stays open.
                new BitmapLoader2(new BitmapLoader2.Callback() {

                    @Override
                    public void onComplete(Bitmap bitmap) {
                        hideWaitDialog("");
                        v.setClickable(true);
                        if (bitmap == null) {
                            BaseApplication.showToast(getString(R.string.load_img_fail));
                            return;
                        }

                        Wkb.setCurActionType(400002);
                        Wkb.addImage(bitmap, 30, 30);
                        // RESULT_OK tells the calling activity that the image was inserted.
                        setResult(RESULT_OK);
                        finish();
                    }
                }).load(imgurl);
            }
        });
    }

    private void initVp() {
        // Null or an empty list means there are no answers, so the pager gets no adapter and the
        // arrows are never updated.
        final List<Fragment> fragment = getFragment();
        if (fragment == null || fragment.size() == 0) {
            return;
        }
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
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
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Choosing the start page is posted to the pager's message queue, so it runs after
        // initView has returned and the adapter is attached.
        vp.post(new Runnable() {
            @Override
            public void run() {
                setCurrentItem(index);
            }
        });
        // This call is needed because selecting the page the pager already shows (index 0) fires
        // no onPageSelected, which would leave the arrows unset.
        updateArrowShow(index, fragment.size());
    }

    /**
     * 根据当前选中的是第几个来更新哪个箭头显示哪个不显示
     *
     * @param showIndex
     * @param size
     */
    private void updateArrowShow(int showIndex, int size) {
        index = showIndex;
        if (showIndex == 0) {
            if (iv_pre != null) {
                iv_pre.setVisibility(View.GONE);
            }
        } else {
            if (iv_pre != null) {
                iv_pre.setVisibility(View.VISIBLE);
            }
        }
        // Example with size 3: index 0 hides prev, index 2 hides next, and index 1 shows both. A
        // single page hides both arrows.
        if (showIndex == (size - 1)) {
            if (iv_next != null) {
                iv_next.setVisibility(View.GONE);
            }
        } else {
            if (iv_next != null) {
                iv_next.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_living_test_essay_detail;
    }

    @OnClick({R.id.iv_next, R.id.iv_pre})
    public void click(View v) {
        // The arrows are hidden at the ends, and ViewPager clamps an out-of-range item into
        // 0..count-1, so these steps stay within the page range.
        switch (v.getId()) {
            case R.id.iv_next:
                vp.setCurrentItem(vp.getCurrentItem() + 1);
                break;
            case R.id.iv_pre:
                vp.setCurrentItem(vp.getCurrentItem() - 1);
                break;
        }
    }

    /**
     * Builds one detail fragment per message in the first answer list, in list order, so a
     * fragment's position equals its message index. Returns null when that list is null or empty.
     */
    private List<Fragment> getFragment() {
        List<List<MessageData>> answerList = LivingTestHelper.getInstance().getAnswerList();
        List<MessageData> data = answerList.get(0);
        if (data == null || data.size() == 0) {
            return null;
        }
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            MessageData messageData = data.get(i);
            LivingTestEssayDetailFragment fragment = new LivingTestEssayDetailFragment();
            fragment.setMessageData(messageData);
            fragments.add(fragment);
        }
        return fragments;
    }

    /**
     * 设置vp显示的界面
     *
     * @param item
     */
    public void setCurrentItem(int item) {
        // The null check makes this a no-op when the views are not bound.
        if (vp != null) {
            vp.setCurrentItem(item);
        }
    }
}
