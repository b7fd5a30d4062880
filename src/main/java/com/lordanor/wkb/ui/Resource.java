/*
 * Shows a two-tab resource browser, local and remote, as a resized window: most of the screen on
 * tablets and the full real screen on phones. initView builds the layout and wires the listeners.
 * Choosing the remote tab first needs a login, so the Login screen is launched and
 * onActivityResult finishes the switch. Entries tapped in remote lists open further list
 * fragments, stacked in a container above the pager, each under its own random tag. Closing a list
 * removes only that fragment, and the container is hidden once it is empty. The back key plays an
 * exit animation before the activity finishes.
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
import com.lordanor.wkb.resources.download.PptDownloader;
import com.lordanor.wkb.resources.fragment.PPTList1Fragment;
import com.lordanor.wkb.resources.fragment.PPTLocalFragment;
import com.lordanor.wkb.resources.fragment.PPTRemoteFragment;
import com.lordanor.wkb.resources.model.ResourceEntry;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.dialog.AnimationLoader;

/**
 * The listeners and the show methods use fields that initView assigns, so they rely on initView
 * having run first.
 */
public class Resource extends BaseActivity {

    LinearLayout mFrgMain;
    /**
     * The support fragment manager that holds the stacked list fragments opened by the show
     * methods.
     */
    FragmentManager mFragmentManager;

    private final String TAG = Resource.class.getSimpleName();
    private AnimationSet mModalInAnim;

    private SegmentTabLayout mTabLayout;
    private CustomViewPager mViewPager;
    private TabAdapter mFPAdapter;
    private List<Fragment> mListFragment;
    private List<String> mListTitle;
    private PPTLocalFragment mLocalFragment;
    private PPTRemoteFragment mRemoteFragment;
    // Downloads for the remote fragment and every list opened from it.
    private PptDownloader mDownloader;
    // A tapped folder (1), group (2) or class (3) entry opens its list.
    private ResourceReadyListener mEntryListener = new ResourceReadyListener() {
        @Override
        public void onResourceReady(ResourceEntry entry) {
            // Entry types other than 1, 2 and 3 match no case and are ignored.
            switch (entry.getType()) {
                case 1:
                    showFolder(entry.getTitle(), entry.getTgId(), entry.getFolderId());
                    break;
                case 2:
                    showGroupResource(entry.getTitle(), entry.getTgId());
                    break;
                case 3:
                    showClassResource(entry.getTitle(), entry.getClsId());
                    break;
            }
        }
    };
    private TextView mCancleButton;
    private FrameLayout mFragmentContainer;
    private AnimationSet mModalOutAnim;

    @Override
    protected int getLayoutId() {
        return R.layout.act_resource;
    }

    @Override
    public void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // getRealMetrics reports the full display size, including areas used by system bars, so
        // the window sizes below start from the whole screen.
        wm.getDefaultDisplay().getRealMetrics(dm);

        int baseWidth = dm.widthPixels;
        int baseHeight = dm.heightPixels;

        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        //不同的设备（平板和手机）,区别对待
        if (ScreenUtils2.getScreenInches(this) > 7.0) {//平板电脑
            p.width = (int) (baseWidth * 0.8);
            p.height = (int) (baseHeight * 0.9);
        } else {//手机
            // Phones use the whole real screen, with the bottom menu hidden and the window pinned
            // to the left edge.
            hideBottomUIMenu();
            p.width = baseWidth;
            p.height = baseHeight;
            getWindow().setGravity(Gravity.LEFT);
        }
        getWindow().setAttributes(p);     //设置生效

        mModalInAnim = AnimationLoader.loadAnimation(AppContext.context(), R.anim.modal_in);
        mModalOutAnim = AnimationLoader.loadAnimation(AppContext.context(), R.anim.modal_out);

        mBaseView.startAnimation(mModalInAnim);

        int height = p.height;
        int width = p.width;

        // The root view is sized to the window's own width and height, and the pager height below
        // is derived from the same height.
        FrameLayout.LayoutParams baseLP = new FrameLayout.LayoutParams(width, height);
        mBaseView.setLayoutParams(baseLP);
        // tab标签栏
        mTabLayout = (SegmentTabLayout) mBaseView.findViewById(R.id.tbar_title);
        String[] mListTitle = {
                AppContext.context().getString(R.string.resource_title_local),
                AppContext.context().getString(R.string.resource_title_remote)
        };
        mTabLayout.setTabData(mListTitle);

        mViewPager = (CustomViewPager) mBaseView.findViewById(R.id.vp_pager);

        // The pager gets the window height minus 62dp, the space left for the title bar. For
        // example, a 1080 px window with dpToPx(62) = 124 leaves 956 px.
        int pbh = (height - ScreenUtils2.dpToPx(62.0F));

        LinearLayout.LayoutParams vpPagerLP = new LinearLayout.LayoutParams(width, pbh);
        mViewPager.setLayoutParams(vpPagerLP);
        // With scrolling turned off, the pager only changes page when the code sets it, as
        // onTabSelect and onActivityResult do.
        mViewPager.setScrollable(false);
        mLocalFragment = new PPTLocalFragment();
        mDownloader = new PptDownloader(this);
        mRemoteFragment = new PPTRemoteFragment();
        // The remote fragment reports taps to mEntryListener, which is how the nested lists get
        // opened.
        mRemoteFragment.setSelectListener(mEntryListener);
        mRemoteFragment.setActionListener(mDownloader);
        mListFragment = new ArrayList<Fragment>();
        mListFragment.add(mLocalFragment);
        mListFragment.add(mRemoteFragment);

        // Adapter positions follow the list order: 0 is local and 1 is remote, matching the case
        // numbers in onTabSelect and onActivityResult.
        mFPAdapter = new TabAdapter(this, getSupportFragmentManager(), mListFragment, mListTitle);
        mViewPager.setAdapter(mFPAdapter);
        // One listener moves the pager when a tab is chosen, and the other moves the tab strip
        // when the page changes, so the two stay in step.
        mTabLayout.setOnTabSelectListener(mOnTabSelectListener);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        // 二级Fragment
        mFragmentManager = getSupportFragmentManager();
        mFragmentContainer = (FrameLayout) mBaseView.findViewById(R.id.fragment_container);

        // The close button finishes at once, without the modal-out animation that the back key
        // plays.
        mCancleButton = (TextView) mBaseView.findViewById(R.id.tbar_close);
        mCancleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mCancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Resource.this.finish();
            }
        });
    }

    private OnTabSelectListener mOnTabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            // Each time the local tab is chosen, its list is refreshed again.
            switch (position) {
                case 0:
                    mViewPager.setCurrentItem(position);
                    mLocalFragment.refresh();
                    break;
                case 1:
                    LoginUserBean oldLoginUserBean = AppContext.getLoginUserBean();
                    // When there is no login, the pager stays on its current page while the strip
                    // already shows tab 1, until onActivityResult sets the strip again.
                    if (oldLoginUserBean.isLogin()) {
                        mViewPager.setCurrentItem(position);
                        mRemoteFragment.refresh();
                    } else {
                        Intent intent = new Intent(AppContext.context(), Login.class);
                        // Request code 1020 is the value that onActivityResult switches on.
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
            // This also updates the strip when code calls setCurrentItem, as onActivityResult does
            // after a login.
            mTabLayout.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Adds a new list for a class on top of any lists already open. Commit only schedules the add,
     * so the setters below configure an instance that may not be attached yet. A failed 10 ms
     * sleep is only printed, and setup carries on.
     */
    public void showClassResource(String title, int clsid) {
        // Each list gets a random tag, so its close handler removes exactly that fragment, even
        // when the same entry is opened twice.
        final String tag = UUID.randomUUID().toString();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        PPTList1Fragment list1Fragment = new PPTList1Fragment();
        list1Fragment.setListener(mEntryListener);
        list1Fragment.setDataListener(mDownloader);
        transaction.add(R.id.fragment_container, list1Fragment, tag);
        transaction.commit();
        mFragmentContainer.setVisibility(View.VISIBLE);
        try {
            Thread.sleep(10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        list1Fragment.setTitle(title);
        list1Fragment.setClsId(clsid);
        list1Fragment.setEventListener(new PPTList1Fragment.CloseListener() {
            @Override
            public void onClick() {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                // The fragment is found by its own tag, so closing one list leaves the lists
                // beneath it in place.
                Fragment fragment = mFragmentManager.findFragmentByTag(tag);
                transaction.remove(fragment);
                transaction.commit();
                // executePendingTransactions applies the removal now, so the check below sees the
                // container without this fragment. The container is hidden only once no fragment
                // is left in it.
                mFragmentManager.executePendingTransactions();
                if (mFragmentManager.findFragmentById(R.id.fragment_container) == null) {
                    mFragmentContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Works like showClassResource, but the list is keyed by tgid and is reached from type-2
     * entries.
     */
    public void showGroupResource(String title, int tgid) {
        final String tag = UUID.randomUUID().toString();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        PPTList1Fragment list1Fragment = new PPTList1Fragment();
        list1Fragment.setListener(mEntryListener);
        list1Fragment.setDataListener(mDownloader);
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
        list1Fragment.setEventListener(new PPTList1Fragment.CloseListener() {
            @Override
            public void onClick() {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                Fragment fragment = mFragmentManager.findFragmentByTag(tag);
                transaction.remove(fragment);
                transaction.commit();
                mFragmentManager.executePendingTransactions();
                if (mFragmentManager.findFragmentById(R.id.fragment_container) == null) {
                    mFragmentContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Works like showGroupResource, but the list also gets the folder id and is reached from
     * type-1 entries.
     */
    public void showFolder(String title, int tgid, int folderid) {
        final String tag = UUID.randomUUID().toString();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        PPTList1Fragment list1Fragment = new PPTList1Fragment();
        list1Fragment.setListener(mEntryListener);
        list1Fragment.setDataListener(mDownloader);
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
        list1Fragment.setEventListener(new PPTList1Fragment.CloseListener() {
            @Override
            public void onClick() {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                Fragment fragment = mFragmentManager.findFragmentByTag(tag);
                transaction.remove(fragment);
                transaction.commit();
                mFragmentManager.executePendingTransactions();
                if (mFragmentManager.findFragmentById(R.id.fragment_container) == null) {
                    mFragmentContainer.setVisibility(View.GONE);
                }
            }
        });
    }




    /**
     * A "result" extra of 1 means login succeeded, so the remote tab is opened and refreshed. Any
     * other value moves the tab strip back to tab 0, which onTabSelect had already left. Any
     * failure reading the extra, including a null Intent, is logged and also moves it back to tab 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 根据上面发送过去的请求码来区别
        switch (requestCode) {
            case 1020:
                try {
                    // Only the result extra decides the outcome; resultCode is not read.
                    int isLogin = data.getExtras().getInt("result");
                    if (isLogin == 1) {
                        // Setting the strip, the pager and the refresh repeats what onTabSelect
                        // does for a user who is already logged in.
                        mTabLayout.setCurrentTab(1);
                        mViewPager.setCurrentItem(1);
                        mRemoteFragment.refresh();
                    } else {
                        mTabLayout.setCurrentTab(0);
                    }
                } catch (Exception re) {
                    Log.d(TAG, "error:" + re.getMessage());
                    mTabLayout.setCurrentTab(0);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle;
        // Consumes the back key and returns true, so the default handling does not run. The
        // activity finishes only after the exit animation ends.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 重写点击系统按键的事件
            // The listener is set again on each press, replacing the previous one, and a second
            // press restarts the animation.
            mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    mBaseView.setVisibility(View.GONE);
                    // finish is posted to run after the animation callback has returned, by which
                    // time the root view is already gone.
                    mBaseView.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mBaseView.startAnimation(mModalOutAnim);
            handle = true;
        } else {
            // Keys other than back keep the default handling.
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }


}
