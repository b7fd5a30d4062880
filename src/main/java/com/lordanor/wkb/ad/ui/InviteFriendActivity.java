/*
 * Shows an invitation screen in one of two modes, chosen by the intent's "type" extra. Mode 0
 * fetches the user's invite data from the server and shows four swipeable poster pages; any other
 * mode shows a single class QR-code page built from intent extras. A six-cell share grid under the
 * pager either saves the current page as an image and hands it to a share platform, or copies
 * invite text to the clipboard. currentPosition is shared by the pager listener, the arrow buttons
 * and the save step, so it decides which page is rendered to a file. When an ad id is passed, a
 * ShareReporter requests a log id at start-up, and each completed share is reported against it.
 */
package com.lordanor.wkb.ad.ui;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.ad.fragment.InviteCodeFragment;
import com.lordanor.wkb.ad.fragment.InviteStencilFourFragment;
import com.lordanor.wkb.ad.fragment.InviteStencilOneFragment;
import com.lordanor.wkb.ad.fragment.InviteStencilThreeFragment;
import com.lordanor.wkb.ad.fragment.InviteStencilTwoFragment;
import com.lordanor.wkb.adapter.InviteViewPagerAdapter;
import com.lordanor.wkb.adapter.ShareAdapter;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.InviteFriendBean;
import com.lordanor.wkb.entity.ShareBean;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.util.GsonUtils;
import com.lordanor.wkb.util.ShareHelper;
import com.lordanor.wkb.util.ShareReporter;
import com.lordanor.wkb.view.TitleBar;

import app.config.RequestSender;
import app.math.ResponseParser;
import app.model.ValueHolder;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class InviteFriendActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView shareRecycler;
    private TitleBar titleBar;
    private InviteFriendBean inviteBean;
    private ViewPager viewPager;

    private List<Fragment> fragments;

    private InviteStencilOneFragment stencilOneFragment;
    private InviteStencilTwoFragment stencilTwoFragment;
    private InviteStencilThreeFragment stencilThreeFragment;
    private InviteStencilFourFragment stencilFourFragment;

    private String adId;
    private ShareReporter dataCollector;
    /**
     * Holds the path of the last saved page image; every save overwrites it and the share call
     * reads it.
     */
    private String savedImagePath = "";
    /**
     * Index of the pager page on screen. It starts at 0 to match the first page, and both swipes
     * and the arrow buttons update it.
     */
    private int currentPosition;
    private ImageView leftArrow, rightArrow;
    private TextView descText;

    private LinearLayout viewPagerLayout;
    /**
     * 0 selects the friend-invite mode and anything else the class QR-code mode; it defaults to 0
     * when the extra is absent.
     */
    private int type;
    private InviteCodeFragment inviteCodeFragment;
    private String className, classId;
    /**
     * Class id read as an int from the "clsid" extra; while it is 0, the copy-link cell does
     * nothing in class mode.
     */
    private int clsId;

    /**
     * 获取分享的icon列表
     */
    private List<ShareBean> getShareItems() {
        // Builds one entry per description string and reads the type and icon arrays at the same
        // index. Those two resource arrays must therefore have at least as many items as the
        // description array, or an out-of-bounds error is thrown.
        List<ShareBean> itemList = new ArrayList<>();
        String[] desc = getResources().getStringArray(R.array.share_icon_desc);
        String[] types = getResources().getStringArray(R.array.share_icon_type);
        int[] imgres = getShareIconIds(R.array.share_icon_id);
        for (int i = 0; i < desc.length; i++) {
            ShareBean item = new ShareBean();
            item.setDesc(desc[i]);
            item.setImgres(imgres[i]);
            item.setType(types[i]);
            itemList.add(item);
        }
        return itemList;
    }

    /**
     * 获取图片ID
     */
    private int[] getShareIconIds(int resId) {
        TypedArray ar = getResources().obtainTypedArray(resId);
        int len = ar.length();
        int[] resIds = new int[len];
        for (int i = 0; i < len; i++) {
            // Entries that are not resources come back as 0.
            resIds[i] = ar.getResourceId(i, 0);
        }
        // The ids are copied out first, so the TypedArray is no longer needed once it is recycled.
        ar.recycle();
        return resIds;
    }

    /**
     * vp动画
     */
    private void animateContainerScale() {
        // The pop-in only runs when AppContext.getScreenSize() returns more than 7; otherwise the
        // container keeps its layout size.
        if (AppContext.getScreenSize() > 7) {
            // Posted so the runnable runs after layout, when getHeight() returns the measured
            // height.
            viewPagerLayout.post(new Runnable() {
                @Override
                public void run() {
                    float px = ScreenUtils2.getScreenWidth(InviteFriendActivity.this) * 0.43f;
                    float vs = viewPagerLayout.getHeight();
                    // The target scale makes the container's height equal 43% of the screen width.
                    // For example, a 1200 px wide screen and a 600 px tall container give 516 /
                    // 600 = 0.86. Both axes use the same factor, so the aspect ratio is kept.
                    float scale = px / vs;

                    AnimatorSet as = new AnimatorSet();
                    // Scaling starts from 0, so the container grows from nothing to the target
                    // size over 100 ms.
                    ObjectAnimator scalex = ObjectAnimator.ofFloat(viewPagerLayout, "scaleX", 0.0f, scale);
                    ObjectAnimator scaley = ObjectAnimator.ofFloat(viewPagerLayout, "scaleY", 0.0f, scale);
                    long duration = 100;
                    as.setDuration(duration);
                    as.play(scalex).with(scaley);
                    as.start();
                }
            });
        }
    }

    /**
     * channel is the share grid position, and only 4 (save only) shows a toast once saved; a
     * refused permission shows the failure toast and nothing is saved or shared. The saved file
     * path is kept in savedImagePath, which the share calls read.
     */
    private void saveShareImage(final int channel){
        new com.luck.picture.lib.permissions.RxPermissions(InviteFriendActivity.this)
                .request(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // false here means the storage permission was refused.
                        if (!aBoolean) {
                            BaseApplication.showToast(getString(R.string.save_qrcode_fail));
                            return;
                        }
                        //得到对应的界面fragment
                        if (type == 0) {
                            // Page indexes follow the order in which setupPager adds fragments
                            // (Four, One, Two, Three), so index 0 is saved from
                            // stencilFourFragment. The two orders must change together.
                            switch (currentPosition) {
                                case 0:
                                    savedImagePath = stencilFourFragment.saveImg();
                                    break;
                                case 1:
                                    savedImagePath = stencilOneFragment.saveImg();
                                    break;
                                case 2:
                                    savedImagePath = stencilTwoFragment.saveImg();
                                    break;
                                case 3:
                                    savedImagePath = stencilThreeFragment.saveImg();
                                    break;
                            }
                        } else {
                            // Class mode has a single page, so currentPosition is not consulted.
                            savedImagePath = inviteCodeFragment.saveImg();
                        }

                        if (channel == 4) {
                            BaseApplication.showToast(TextUtils.isEmpty(savedImagePath) ? getString(R.string.save_qrcode_fail) : getString(R.string.img_success_save_to));
                        }
                        // Grid positions 0 to 3 map by index to WeChat friends, WeChat Moments, QQ
                        // and QZone. Position 4 is past the end of this array, so it only saves.
                        String[] platformNames = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME};
                        if (channel < platformNames.length) {
                            ShareHelper.shareImageWithListener(InviteFriendActivity.this, savedImagePath, platformNames[channel], shareListener);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void fetchInviteInfo() {
        showWaitDialog();
        // Runs only in mode 0. The wait dialog shown before the request is hidden on failure and
        // on any parsed response.
        RequestSender.requestInviteInfo(AppContext.getToken(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The message shown joins a fixed code with the error text.
                hideWaitDialog("90004:" + error.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    String result = new String(responseBody);
                    ValueHolder value = ResponseParser.parseResponse(result);
                    // The dialog is hidden with the server's label before the result code is
                    // checked, so a rejected request still clears the spinner.
                    hideWaitDialog(value != null ? value.getLabel() : null);
                    if (value == null) {
                        return;
                    }
                    // Only code 1 counts as success. The payload is then cast to a JSONObject and
                    // turned into an InviteFriendBean through its JSON text.
                    if (value.getCode() == 1) {
                        JSONObject jsonObject = (JSONObject) value.getPayload();
                        inviteBean = GsonUtils.fromJsonIfNotEmpty(jsonObject.toString(), InviteFriendBean.class);
                        if (inviteBean != null) {
                            // Builds two lines: the register text with the user's VIP time, then a
                            // dark-grey line with the invite count. The text passes through
                            // Html.fromHtml, so markup in the strings is interpreted.
                            Spanned spanned = Html.fromHtml(getString(R.string.invite_register) + inviteBean.getMyviptime() + getString(R.string.invite_day_vip) + "<br/><font color=#333333>" + getString(R.string.invite_succeed) + inviteBean.getInviteNum()+ getString(R.string.invite_text_exper)+ "</font>");
                            descText.setText(spanned);
                            // The pager and grid are built only after the bean arrives, because
                            // the stencil fragments are created from it; without a bean, both stay
                            // empty.
                            setupPager();
                            setupShareGrid();
                        }
                    }
                }
            }
        });
    }

    /**
     * 网格布局
     */
    private void setupShareGrid() {
        ShareAdapter adapter = new ShareAdapter(this, getShareItems());
        shareRecycler.setAdapter(adapter);
        // Three columns, so six items lay out as two rows.
        shareRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        adapter.setItemClickListener(new ShareAdapter.ShareItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions 0 to 4 all go through the save step, which uses the same index to pick
                // a platform or save-only. Position 5 copies text, and other positions are
                // ignored.
                switch (position) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        saveShareImage(position);
                        break;
                    case 5:
                        // In mode 0 the copied text is the invite wording, the reward days and the
                        // invite URL. Nothing is copied while the bean is missing or its URL is
                        // empty.
                        if (type == 0 && inviteBean != null) {
                            String url = inviteBean.getUrl();
                            int viptime = inviteBean.getInviteviptime();
                            if (!TextUtils.isEmpty(url)) {
                                String content = getString(R.string.invite_teacher_select) + "\n" + getString(R.string.invite_teacher_teach) + viptime + getString(R.string.invite_teacher_exper) + "\n";
                                url = content + url;
                                ShareHelper.copyToClipboard(InviteFriendActivity.this, url);
                            }
                        }else{
                            // In class mode, a class invitation link built from clsId is copied,
                            // but only when clsId is not 0.
                            if(clsId != 0) {
                                ShareHelper.copyToClipboard(InviteFriendActivity.this, "http://www.lessonhub.example/mobile/classes/classinvitation?clsid=" + clsId);
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * 分享后调用接口上报相关信息
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            // dataCollector is created only when an ad id was passed, so checking hasAdId first
            // keeps it from being read as null. A share is reported only once a non-empty log id
            // is present.
            if (hasAdId() && !TextUtils.isEmpty(dataCollector.getLogId())) {
                dataCollector.reportShare(AppContext.getToken(), dataCollector.getLogId(), platform.getName());
            }
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {

        }

        @Override
        public void onCancel(Platform platform, int action) {

        }
    };

    /**
     * 左右滑动
     */
    private void setupPager() {

        fragments = new ArrayList<>();

        // The right arrow is shown at start because the first page has pages after it.
        if (type == 0) {
            rightArrow.setVisibility(View.VISIBLE);
            stencilFourFragment = InviteStencilFourFragment.newInstance(inviteBean);
            fragments.add(stencilFourFragment);

            stencilOneFragment = InviteStencilOneFragment.newInstance(inviteBean);
            fragments.add(stencilOneFragment);

            stencilTwoFragment = InviteStencilTwoFragment.newInstance(inviteBean);
            fragments.add(stencilTwoFragment);

            stencilThreeFragment = InviteStencilThreeFragment.newInstance(inviteBean);
            fragments.add(stencilThreeFragment);

            // The scaling transformer is set only in mode 0.
            viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    applyPageTransform(page, position);
                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps currentPosition in step with swipes and hides each arrow at the end it
                    // points toward; with four pages, the right arrow hides at index 3.
                    currentPosition = position;
                    if (position == 0) {
                        leftArrow.setVisibility(View.INVISIBLE);
                    } else {
                        leftArrow.setVisibility(View.VISIBLE);
                    }

                    if (position == fragments.size() - 1) {
                        rightArrow.setVisibility(View.INVISIBLE);
                    } else {
                        rightArrow.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }else{
            // Class mode replaces the description with a fixed prompt. Its single page is built
            // from the intent's class name, the class id string and clsId converted to text.
            descText.setText("分享二维码到：");
            descText.setTextColor(Color.parseColor("#333333"));
            inviteCodeFragment = InviteCodeFragment.newInstance(className,classId,clsId+"");
            fragments.add(inviteCodeFragment);
        }

        // Both modes end by handing the fragment list to the pager adapter, so the list must be
        // filled before this point.
        FragmentManager fm = getSupportFragmentManager();
        InviteViewPagerAdapter pa = new InviteViewPagerAdapter(fm, fragments);
        viewPager.setAdapter(pa);

    }

    private void findView() {
        titleBar = (TitleBar) mBaseView.findViewById(R.id.tbar);
        viewPager = (ViewPager) mBaseView.findViewById(R.id.vp_invite);
        leftArrow = (ImageView) mBaseView.findViewById(R.id.iv_invitation_left);
        rightArrow = (ImageView) mBaseView.findViewById(R.id.iv_invitation_right);

        descText = (TextView) mBaseView.findViewById(R.id.tv_text);
        shareRecycler = (RecyclerView) mBaseView.findViewById(R.id.rv_share);
        // Looked up on the activity rather than on mBaseView, unlike the other views.
        viewPagerLayout = (LinearLayout) findViewById(R.id.ll_vp);

        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        descText.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_friend;
    }

    @Override
    public void initView() {
        super.initView();
        // Intent extras are read first because initTbar and the mode branch both depend on type.
        getIntentData();
        findView();
        initTbar();
        if (type == 0) {
            fetchInviteInfo();
        }else{
            setupPager();
            setupShareGrid();
        }
        // The scale animation starts in both modes, whether or not the data has arrived.
        animateContainerScale();

        if (hasAdId()) {
            initDataCollect();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_invitation_left:
                // The arrows move one page within 0..size-1. setCurrentItem then fires
                // onPageSelected, which sets currentPosition to the same value and refreshes the
                // arrows.
                if (currentPosition > 0) {
                    currentPosition--;
                    Log.i("ffff", "mPosition=" + currentPosition);
                    viewPager.setCurrentItem(currentPosition);
                }
                break;
            case R.id.iv_invitation_right:
                if (currentPosition < fragments.size() - 1) {
                    currentPosition++;
                    Log.i("ffff", "mPosition=" + currentPosition);
                    viewPager.setCurrentItem(currentPosition);
                }
                break;
            case R.id.tv_text:
                    // Opens the detail page only when the bean has loaded and carries a non-empty
                    // detail URL. In class mode no bean is fetched, so the tap does nothing.
                    if (inviteBean != null) {
                        String url = inviteBean.getInvitedetail();
                        if (!TextUtils.isEmpty(url)) {
                            Intent intent = new Intent(this,InviteWebViewDetailActivity.class);
                            intent.putExtra("url",url);
                            startActivity(intent);
                        }
                    }
                break;
        }
    }

    private boolean hasAdId() {
        // An absent "adid" extra and an empty one both count as no ad id.
        return !TextUtils.isEmpty(adId);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        adId = intent.getStringExtra("adid");
        type = intent.getIntExtra("type",0);
        className = intent.getStringExtra("classname");
        classId = intent.getStringExtra("classid");
        clsId = intent.getIntExtra("clsid",0);
    }

    private void initDataCollect() {
        dataCollector = new ShareReporter();
        // Requests the log id that later share reports are tied to.
        dataCollector.requestLogId(AppContext.getToken(), adId);
    }

    private void initTbar() {

        // The title depends on the mode, while the left text always closes the activity.
        titleBar.setTitle(type == 0 ? getString(R.string.invite_friend):getString(R.string.qrcode_invite_member));
        titleBar.setLeftText(getString(R.string.close));
        titleBar.showLeftText();
        titleBar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void applyPageTransform(View page, float position) {
        // Pages more than one page width from the centre are left unchanged.
        if (position < -1 || position > 1) {
            return;
        }
        // Pages to the right scale around their left edge; the centred page and pages to the left
        // scale around their middle.
        page.setPivotX(position > 0 ? 0 : page.getWidth() / 2);
        // Scale is 1 minus the distance from the centre, floored at 0.5. Position 0.3 gives 0.7,
        // while position 0.8 would give 0.2 and is clamped to 0.5.
        page.setScaleX(1 - Math.abs(position) < 0.5 ? 0.5f : 1 - Math.abs(position));
        page.setScaleY(1 - Math.abs(position) < 0.5 ? 0.5f : 1 - Math.abs(position));
    }
}
