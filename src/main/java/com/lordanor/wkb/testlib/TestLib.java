/*
 * Hosts a two-page pager holding TestFragment and VideoFragment behind a segmented tab bar, with
 * two listeners that keep the selected tab and the shown page in step. Both fragments report back
 * through one shared EventListener. It can move to the video page after a recording ends, or hide
 * the back button. One second after the views are built, a posted task starts and binds the upload
 * service; on connection, the binder is handed the video fragment's progress-bar map. onDestroy
 * cancels that pending task, and unbinds only if the task ran and created a connection.
 */
package com.lordanor.wkb.testlib;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.TabAdapter;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.testlib.fragment.BaseFragment;
import com.lordanor.wkb.testlib.fragment.TestFragment;
import com.lordanor.wkb.testlib.fragment.VideoFragment;
import com.lordanor.wkb.testlib.service.UploadBinder;
import com.lordanor.wkb.testlib.utils.UploadUtil;
import com.lordanor.wkb.ui.HelpDetail;
import com.lordanor.wkb.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;
import app.config.ServerConfig;

public class TestLib extends BaseActivity {

    protected TabAdapter mFPAdapter;
    protected CustomViewPager mViewPager;
    protected SegmentTabLayout mTabLayout;
    /**
     * TabFragment
     */
    private TestFragment mTestFragment;
    private VideoFragment mVideoFragment;
    private List<Fragment> mListFragment;
    private TextView mTbarBack;
    protected TextView mCloseButton;

    private UploadServiceConnection connection;
    private UploadBinder binder;
    private Runnable mBindTask;



    /**
     * Stores the binder in the activity field and gives it mVideoFragment's progress map.
     * mVideoFragment already exists here, because the connection is only created by the task that
     * initView posts after building the fragments.
     */
    private class UploadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (UploadBinder) service;
            binder.setProgresses(mVideoFragment.getProgresses());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    private BaseFragment.EventListener eventListener = new BaseFragment.EventListener() {
        @Override
        public void endRecording(String guid) {//结束录制
            // Index 1 is the video page because mVideoFragment is the second fragment added to
            // mListFragment in initView; the list is refreshed before willShowPreview(guid) is
            // called.
            mViewPager.setCurrentItem(1);
            mVideoFragment.refresh();
            mVideoFragment.willShowPreview(guid);
        }

        @Override
        public void hideBack(String visibility) {
            // Only the exact string "0" hides the back button; any other value, null included,
            // makes it visible.
            mTbarBack.setVisibility("0".equals(visibility) ? View.GONE : View.VISIBLE);
        }
    };


    private OnTabSelectListener mOnTabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            // Only the two existing page indexes are passed to the pager; any other tab position
            // is ignored.
            if (position == 0 || position == 1) {
                mViewPager.setCurrentItem(position);
            }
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
            // Moves the tab highlight when the page changes from code as well, such as the
            // setCurrentItem(1) in endRecording.
            mTabLayout.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.act_testlib;
    }

    @Override
    public void initView() {
        // The same tbar_close view is stored again in mCloseButton below; here it gets the
        // listener that finishes the activity.
        mTbarBack = (TextView) mBaseView.findViewById(R.id.tbar_close);
        mTbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTabLayout = (SegmentTabLayout) mBaseView.findViewById(R.id.tbar_title);
        mViewPager = (CustomViewPager) mBaseView.findViewById(R.id.vp_pager);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mViewPager.setLayoutParams(layoutParams);
        mViewPager.setScrollable(false);
        mCloseButton = (TextView) mBaseView.findViewById(R.id.tbar_close);

        // Title order must match fragment order: title 0 pairs with mTestFragment and title 1 with
        // mVideoFragment, the indexes that onTabSelect and endRecording rely on.
        String[] mTitles = new String[]{getString(R.string.testlib_list), getString(R.string.testlib_videos)};
        mTabLayout.setTabData(mTitles);

        mListFragment = new ArrayList<>();
        mTestFragment = new TestFragment();
        mTestFragment.setEventListener(eventListener);
        mListFragment.add(mTestFragment);
        mVideoFragment = new VideoFragment();
        mVideoFragment.setEventListener(eventListener);
        mListFragment.add(mVideoFragment);

        mFPAdapter = new TabAdapter(this, getSupportFragmentManager(), mListFragment, mTitles);
        mViewPager.setAdapter(mFPAdapter);
        mTabLayout.setOnTabSelectListener(mOnTabSelectListener);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        THDatabaseLoader.init();

        // The service start and bind run 1000 ms later on the tab layout's message queue. The task
        // is kept in a field so that onDestroy can remove it if the activity closes first; in that
        // case connection stays null.
        mBindTask = new Runnable() {
            @Override
            public void run() {
                UploadUtil.getInstance().start(TestLib.this);
                connection = new UploadServiceConnection();
                UploadUtil.getInstance().bind(TestLib.this, connection);
            }
        };
        mTabLayout.postDelayed(mBindTask, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending task first means a destroyed activity never binds later; connection
        // is non-null only when the task has run, which is the only case that needs an unbind.
        mTabLayout.removeCallbacks(mBindTask);
        if (connection != null) {
            UploadUtil.getInstance().unbind(this, connection);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 精彩课例
     */
    @OnClick(R.id.tbar_excellentlesson)
    public void showExcellent() {
        Intent intent = new Intent(this, Excellentlessons.class);//精彩课例url
        // The url extra joins the server's web base url with a fixed path.
        intent.putExtra("url", ServerConfig.getWebBaseUrl() + "/mobile/app/excellentlessons");
        startActivity(intent);
    }

    /**
     * 帮助
     */
    @OnClick(R.id.tbar_help)
    public void showHelp() {//查看帮助
        Intent intent = new Intent(this, HelpDetail.class);
        // HelpDetail receives mode "dialog" plus a help url built the same way from the server's
        // web base url.
        intent.putExtra("mode", "dialog");
        intent.putExtra("url", ServerConfig.getWebBaseUrl() + "/shared/helplist/helpconter/731?type=118");
        startActivity(intent);
    }
}
