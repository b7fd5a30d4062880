/*
 * Shows a two-page audio resource browser, with a local page and a remote page, in a pager that a
 * segmented tab bar drives. On screens over 7 inches the window takes 80% × 90% of the real
 * display size. Otherwise it fills the display, aligned left, with the bottom UI hidden. When an
 * entry is tapped on the remote page or on any list opened from it, mEntryListener stacks a new
 * list fragment in an overlay container under a random tag. Each list's close callback removes its
 * own fragment and hides the container once it is empty. The remote tab needs a logged-in user,
 * otherwise Login is started and its result chooses the tab; Back plays an exit animation before
 * finishing.
 */
package com.lordanor.wkb.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.TabAdapter;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.resources.callback.ResourceReadyListener;
import com.lordanor.wkb.resources.download.DownloadManager;
import com.lordanor.wkb.resources.fragment.AudioList1Fragment;
import com.lordanor.wkb.resources.fragment.AudioLocalFragment;
import com.lordanor.wkb.resources.fragment.AudioRemoteFragment;
import com.lordanor.wkb.resources.model.ResourceEntry;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.dialog.AnimationLoader;

public class Audio extends BaseActivity {

    /**
     * Log tag used when reading the login result fails in onActivityResult.
     */
    private final String TAG = "Audio";

    private SegmentTabLayout mTabLayout;
    private CustomViewPager mViewPager;
    private TabAdapter mFPAdapter;
    private List<Fragment> mListFragment;
    private List<String> mListTitle;
    private FrameLayout mFragmentContainer;
    /**
     * Assigned in initView. The show* methods and their close callbacks use it, so they must not
     * run before initView.
     */
    FragmentManager mFragmentManager;
    // 本地和远程资源
    private AudioLocalFragment mLocalFragment;
    private AudioRemoteFragment mRemoteFragment;
    // Shared by the remote fragment and every list opened from it.
    private DownloadManager mDownloadManager = new DownloadManager();
    // A tapped folder (1), group (2) or class (3) entry opens its list.
    private ResourceReadyListener mEntryListener = new ResourceReadyListener() {
        @Override
        public void onResourceReady(ResourceEntry entry) {
            // Any type value other than 1, 2 or 3 falls through the switch and opens nothing.
            switch (entry.getType()) {
                case 1:
                    showFolder(entry.getTitle(), entry.getTgId(), entry.getFolderId());
                    break;
                case 2:
                    showGroupResource(entry.getTitle(), entry.getTgId());
                    break;
                case 3:
                    showClassResource(entry.getTitle(), entry.getClassId());
                    break;
            }
        }
    };

    /**
     * Both are loaded in initView. The in animation plays once on the root view, and the out
     * animation plays on the Back key before finishing.
     */
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    /***
     * 关闭（返回）按钮
     */
    private TextView mCancleButton;

    @Override
    protected int getLayoutId() {
        return R.layout.act_audio;
    }

    @Override
    public void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics reports the full physical display, including areas that system bars would
        // otherwise take, so the sizes below are based on the whole screen.
        wm.getDefaultDisplay().getRealMetrics(dm);
        int baseWidth = dm.widthPixels;
        int baseHeight = dm.heightPixels;
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Large screens get a floating window, e.g. 1080 × 1920 becomes 864 × 1728. Smaller
        // screens keep the full 1080 × 1920, hide the bottom UI and pin the window to the left.
        if(ScreenUtils2.getScreenInches(this) > 7.0){
            p.width = (int) (baseWidth * 0.8);
            p.height = (int) (baseHeight * 0.9);
        }else {
            hideBottomUIMenu();
            p.width = baseWidth;
            p.height = baseHeight;
            getWindow().setGravity(Gravity.LEFT);
        }
        getWindow().setAttributes(p);

        mModalInAnim = AnimationLoader.loadAnimation(AppContext.context(), R.anim.modal_in);
        mModalOutAnim = AnimationLoader.loadAnimation(AppContext.context(), R.anim.modal_out);
        mBaseView.startAnimation(mModalInAnim);
        // The root view is given exactly the window size chosen above, so its content matches the
        // floating or full-screen window.
        int height = p.height;
        int width = p.width;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        mBaseView.setLayoutParams(layoutParams);
        mTabLayout = (SegmentTabLayout) mBaseView.findViewById(R.id.tbar_title);
        String[] titles = {AppContext.context().getString(R.string.audio_title_local),
                AppContext.context().getString(R.string.audio_title_remote)};
        mTabLayout.setTabData(titles);
        mViewPager = (CustomViewPager) mBaseView.findViewById(R.id.vp_pager);
        // The pager is as wide as the window and 62 dp, converted to pixels, shorter than it; e.g.
        // 1728 px minus dpToPx(62).
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(width, height - ScreenUtils2.dpToPx(62));
        mViewPager.setLayoutParams(layoutParams1);
        // Scrolling is switched off on the pager. Pages are set here by setCurrentItem from the
        // tab listener and from the login result.
        mViewPager.setScrollable(false);
        mLocalFragment = new AudioLocalFragment();
        mRemoteFragment = new AudioRemoteFragment();
        // The remote page shares the single download manager and entry listener with every list
        // opened later, so taps anywhere lead to the same show* methods.
        mRemoteFragment.setEventListener(mDownloadManager);
        mRemoteFragment.setListener(mEntryListener);
        // Insertion order fixes the page indexes: 0 is local and 1 is remote. The tab listener and
        // onActivityResult switch on these numbers.
        mListFragment = new ArrayList<>();
        mListFragment.add(mLocalFragment);
        mListFragment.add(mRemoteFragment);

        mFPAdapter = new TabAdapter(this, getSupportFragmentManager(), mListFragment, titles);
        mViewPager.setAdapter(mFPAdapter);

        mTabLayout.setOnTabSelectListener(mOnTabSelectListener);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mFragmentManager = getSupportFragmentManager();
        // Lists opened by the show* methods go into this overlay container, separate from the
        // pager's own fragments.
        mFragmentContainer = (FrameLayout) mBaseView.findViewById(R.id.fragment_container);

        mCancleButton = (TextView) mBaseView.findViewById(R.id.tbar_close);
        mCancleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // The close button finishes at once, without the modal-out animation that the Back key
        // plays.
        mCancleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Opens a class list over the pager. It adds a new list fragment to the overlay container,
     * shows the container, then hands the fragment its title, class id and a close callback.
     */
    public void showClassResource(String title, final int clsid) {
        // 创建UUID作为Fragment标签
        final String tag = UUID.randomUUID().toString();

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        final AudioList1Fragment list1Fragment = new AudioList1Fragment();
        list1Fragment.setEventListener(mDownloadManager);
        list1Fragment.setListener(mEntryListener);
        transaction.add(R.id.fragment_container, list1Fragment, tag);
        // commit only schedules the add. The setters below act on the same instance whether or not
        // it is attached yet.
        transaction.commit();
        mFragmentContainer.setVisibility(View.VISIBLE);
        try {
            Thread.sleep(10);
        } catch (Exception e) {
            e.printStackTrace();
        }

        list1Fragment.setTitle(title);
        list1Fragment.setClassId(clsid);
        // The callback captures this list's tag and removes only that fragment. Any lists stacked
        // under it stay in place.
        list1Fragment.setCloseListener(new AudioList1Fragment.CloseListener() {
            @Override
            public void onClick() {
                FragmentTransaction transaction1 = mFragmentManager.beginTransaction();
                Fragment fragment = mFragmentManager.findFragmentByTag(tag);
                transaction1.remove(fragment);
                transaction1.commit();
                // Running pending transactions now makes the removal take effect before the check
                // below. Without it, the removed fragment could still be found and the container
                // would stay visible.
                mFragmentManager.executePendingTransactions();
                // A null result means no list is left in the container, so it is hidden. If
                // another list remains, the container stays visible.
                if (mFragmentManager.findFragmentById(R.id.fragment_container) == null) mFragmentContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as showClassResource, but the new list receives a group id instead of a class id.
     */
    public void showGroupResource(String title, int tgid) {
        // 创建UUID作为Fragment标签
        final String tag = UUID.randomUUID().toString();

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        final AudioList1Fragment list1Fragment = new AudioList1Fragment();
        list1Fragment.setEventListener(mDownloadManager);
        list1Fragment.setListener(mEntryListener);
        transaction.add(R.id.fragment_container, list1Fragment, tag);
        transaction.commit();
        mFragmentContainer.setVisibility(View.VISIBLE);
        try {
            Thread.sleep(10);
        } catch (Exception e) {
            e.printStackTrace();
        }

        list1Fragment.setTitle(title);
        list1Fragment.setTgId(tgid);
        list1Fragment.setCloseListener(new AudioList1Fragment.CloseListener() {
            @Override
            public void onClick() {
                FragmentTransaction transaction1 = mFragmentManager.beginTransaction();
                Fragment fragment = mFragmentManager.findFragmentByTag(tag);
                transaction1.remove(fragment);
                transaction1.commit();
                mFragmentManager.executePendingTransactions();
                if (mFragmentManager.findFragmentById(R.id.fragment_container) == null) mFragmentContainer.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Same flow as the other show methods. The list receives both the group id and the folder id
     * of the tapped folder.
     */
    public void showFolder(String title, int tgid, int folderid) {
        // 创建UUID作为Fragment标签
        final String tag = UUID.randomUUID().toString();

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        final AudioList1Fragment list1Fragment = new AudioList1Fragment();
        list1Fragment.setEventListener(mDownloadManager);
        list1Fragment.setListener(mEntryListener);
        transaction.add(R.id.fragment_container, list1Fragment, tag);
        transaction.commit();
        mFragmentContainer.setVisibility(View.VISIBLE);
        try {
            Thread.sleep(10);
        } catch (Exception e) {
            e.printStackTrace();
        }

        list1Fragment.setTitle(title);
        list1Fragment.setTgId(tgid);
        list1Fragment.setFolderId(folderid);
        list1Fragment.setCloseListener(new AudioList1Fragment.CloseListener() {
            @Override
            public void onClick() {
                FragmentTransaction transaction1 = mFragmentManager.beginTransaction();
                Fragment fragment = mFragmentManager.findFragmentByTag(tag);
                transaction1.remove(fragment);
                transaction1.commit();
                mFragmentManager.executePendingTransactions();
                if (mFragmentManager.findFragmentById(R.id.fragment_container) == null) mFragmentContainer.setVisibility(View.GONE);
            }
        });
    }

    private OnTabSelectListener mOnTabSelectListener = new OnTabSelectListener() {

        @Override
        public void onTabSelect(int position) {
            // Selecting a tab moves the pager and refreshes that page each time. Tab 0 has no
            // precondition.
            switch (position) {
                case 0:
                    mViewPager.setCurrentItem(position);
                    mLocalFragment.refresh();
                    break;
                case 1:
                    LoginUserBean oldLoginUserBean = AppContext.getLoginUserBean();
                    // Without a login the pager is not moved. Login is started instead, and
                    // onActivityResult decides the final tab.
                    if (oldLoginUserBean.isLogin()) {
                        mViewPager.setCurrentItem(position);
                        mRemoteFragment.refresh();
                    } else {
                        Intent intent = new Intent(AppContext.context(), Login.class);
                        // 1020 is the request code that onActivityResult matches to handle the
                        // login result.
                        startActivityForResult(intent, 1020);
                    }
                    break;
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
            // Keeps the tab indicator in step with the pager whenever its page changes through
            // setCurrentItem.
            mTabLayout.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case (1020):
                try {
                    // If Login returns without data or extras, this line throws. The catch below
                    // then resets the tab bar to the local tab.
                    int i = data.getExtras().getInt("result");
                    // A result of 1 moves both the tab bar and the pager to the remote page and
                    // loads it. Any other value only moves the tab bar back to local.
                    if (i == 1) {
                        mTabLayout.setCurrentTab(1);
                        mViewPager.setCurrentItem(1);
                        mRemoteFragment.refresh();
                    } else {
                        mTabLayout.setCurrentTab(0);
                    }
                } catch (Exception re) {
                    Log.d(TAG, re.getMessage() + "");
                    mTabLayout.setCurrentTab(0);
                }
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For Back, the key is consumed and the activity closes after the exit animation. Other
        // keys go to the default handling.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The listener is set again on each Back press and replaces any earlier one on the
            // same animation.
            mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view is hidden when the animation ends so it does not reappear at its
                    // normal position. finish is posted so it runs after the animation callback
                    // returns.
                    mBaseView.setVisibility(View.GONE);
                    mBaseView.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            });
            mBaseView.startAnimation(mModalOutAnim);
            // Returning true stops the default Back handling from finishing the activity before
            // the animation has played.
            ret = true;
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
