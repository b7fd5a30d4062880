/*
 * Activity with a two-page pager: the test list at index 0 and the video list at index 1, kept in
 * step with a segment tab bar in both directions. Both fragments share one EventListener. When a
 * recording ends, it switches to the video page and asks that fragment to preview the recording.
 * For a logged-in user, initView also fetches the remote user info, caches the returned user id
 * and hands that id to the video fragment. An upload service connection passes the video
 * fragment's progress map to the service binder.
 */
package com.lordanor.wkb.hbtestlib;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.TabAdapter;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.hbtestlib.fragment.HBBaseFragment;
import com.lordanor.wkb.hbtestlib.fragment.HBTestFragment;
import com.lordanor.wkb.hbtestlib.fragment.HBVideoFragment;
import com.lordanor.wkb.hbtestlib.listener.ITestLibToFragment;
import com.lordanor.wkb.hbtestlib.model.Response;
import com.lordanor.wkb.hbtestlib.utils.HBApi;
import com.lordanor.wkb.testlib.service.UploadBinder;
import com.lordanor.wkb.ui.HelpDetail;
import com.lordanor.wkb.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HBTestLib extends BaseActivity {
    protected SegmentTabLayout mTabLayout;
    protected CustomViewPager mViewPager;
    protected TabAdapter mFPAdapter;
    ITestLibToFragment testLibToFragment;
    private HBVideoFragment mVideoFragment;
    private HBTestFragment mTestFragment;
    private List<Fragment> mListFragment;
    private TextView mTbarBack;
    protected TextView mCloseButton;

    /**
     * Both fragments report through this listener, so it works only after initView has created
     * mVideoFragment and mTbarBack.
     */
    private HBBaseFragment.EventListener eventListener = new HBBaseFragment.EventListener() {
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void endRecording(String guid) {
            // Index 1 is the video fragment because initView adds it second, and onPageSelected
            // then moves the tab to match.
            mViewPager.setCurrentItem(1);
            mVideoFragment.willShowPreview(guid);
        }

        @Override
        public void hideBack(String term) {
            // Only the exact string "0" hides the back button; any other value, including null,
            // shows it.
            mTbarBack.setVisibility("0".equals(term) ? View.GONE : View.VISIBLE);
        }
    };
    private OnTabSelectListener mOnTabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            // Only the two pages built in initView exist, so any other tab position is ignored.
            if (position == 0 || position == 1)
                mViewPager.setCurrentItem(position);
        }

        @Override
        public void onTabReselect(int position) {

        }
    };
    private UploadBinder binder;
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Mirrors page changes back to the tab bar, so calls such as setCurrentItem(1) in
            // endRecording also move the tab.
            mTabLayout.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.act_testlib;
    }

    @OnClick(R.id.tbar_help)
    public void showHelp() {
        // Opens HelpDetail in "dialog" mode on the recording-instructions URL from HBApi.
        Intent intent = new Intent(this, HelpDetail.class);
        intent.putExtra("mode", "dialog");
        intent.putExtra("url", HBApi.recordIllustrate());
        startActivity(intent);
    }

    @OnClick(R.id.tbar_excellentlesson)
    public void showExcellent() {
    }

    /**
     * On connect, stores the binder and gives it the video fragment's progress map so uploads
     * already in flight can report again; mVideoFragment must already exist from initView.
     */
    private class UploadServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (UploadBinder) service;
            //resend the remain progresses
            binder.setProgresses(mVideoFragment.getProgresses());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void initView() {
        // mTbarBack and mCloseButton both look up R.id.tbar_close, so they are the same view;
        // tapping it closes the activity and hideBack controls whether it shows.
        mTbarBack = mBaseView.findViewById(R.id.tbar_close);
        mTbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTabLayout = mBaseView.findViewById(R.id.tbar_title);

        mViewPager = mBaseView.findViewById(R.id.vp_pager);
        // Replaces the pager's layout params so that it fills its parent in both directions.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mViewPager.setLayoutParams(params);
        mViewPager.setScrollable(false);
        mCloseButton = mBaseView.findViewById(R.id.tbar_close);

        // Title order must match the fragment order below (list at 0, videos at 1), because the
        // listeners use those indexes directly.
        final String[] mTitles = {
                getString(R.string.testlib_list),
                getString(R.string.testlib_videos)
        };

        mTabLayout.setTabData(mTitles);

        mListFragment = new ArrayList<>();
        mTestFragment = new HBTestFragment();
        mTestFragment.setEventListener(eventListener);
        mListFragment.add(mTestFragment);

        mVideoFragment = new HBVideoFragment();
        mVideoFragment.setEventListener(eventListener);
        mListFragment.add(mVideoFragment);

        // TabAdapter receives the fragments and titles in the same order, so page index, tab index
        // and title index all line up.
        mFPAdapter = new TabAdapter(this, getSupportFragmentManager(), mListFragment, mTitles);
        mViewPager.setAdapter(mFPAdapter);

        mTabLayout.setOnTabSelectListener(mOnTabSelectListener);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        // Initialises the database loader before any user data is fetched.
        THDatabaseLoader.init();
        LoginUserBean cacheBean = BaseApplication.getLoginUserBean();
        if (cacheBean.isLogin()) {
            // Runs only for a logged-in cached user, and the callback arrives after initView
            // returns. Numeric JSON fields come back as Double and are truncated with intValue, so
            // 42.0 becomes 42; a missing key makes intValue throw.
            HBApi.getUserInfo(cacheBean.getUsername(), cacheBean.getUsertitle(), "")
                    .then((val) -> {
                        Response value = (Response) val;
                        Map jsonData = (Map) value.getData();
                        Integer id = ((Double) jsonData.get("user_id")).intValue();
                        Integer status = ((Double) jsonData.get("sign_up_status")).intValue();
                        Integer mc_status = ((Double) jsonData.get("mc_status")).intValue();
                        Integer agreement = ((Double) jsonData.get("agreement")).intValue();
                        // The id is saved into the cached login bean and persisted before the
                        // video fragment is told about it through ITestLibToFragment.
                        cacheBean.setHbUserId(id);
                        BaseApplication.saveLoginUserInfo(cacheBean);
                        testLibToFragment = mVideoFragment;
                        testLibToFragment.sendId(id);

                    });
        }
        mTabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);
    }

    //通过startActivityForResult()方法启动的Activity关闭之后的回调
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
