/*
 * Hosts two pager tabs of PPT resources, a local list and a remote list, plus a stacked overlay
 * container for drill-down lists. Tab taps move the ViewPager and page swipes move the tab back.
 * The remote tab needs a logged-in user; otherwise the account screen opens with request code
 * 1020, and onActivityResult chooses the tab from its "result" extra. Remote and overlay lists
 * report picked entries through resourceActionListener, which adds another PPTList1Fragment over
 * the container under a random tag. Edit mode covers only the local fragment: the edit, select-all
 * and close buttons act on their current label text, and setEditMode changes all three together
 * with tab clickability.
 */
package com.lordanor.wkb.resources;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.adapter.TabAdapter;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.resources.model.ResourceEntry;
import com.lordanor.wkb.resources.callback.LoadingListener;
import com.lordanor.wkb.resources.callback.ResourceReadyListener;
import com.lordanor.wkb.resources.download.PptDownloader;
import com.lordanor.wkb.resources.fragment.PPTList1Fragment;
import com.lordanor.wkb.resources.fragment.PPTLocalFragment;
import com.lordanor.wkb.resources.fragment.PPTRemoteFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PPTList extends BaseAct {
    /**
     * Pager pages in tab order: index 0 is the local fragment and index 1 the remote one, matching
     * the positions handled in onTabSelect and onActivityResult.
     */
    private List<Fragment> fragments;
    private PPTLocalFragment localFragment;
    private PPTRemoteFragment remoteFragment;
    /**
     * Position 0 shows and refreshes the local list and shows the edit button. Position 1 hides
     * the edit button but only moves the pager when a user is logged in.
     */
    private OnTabSelectListener tabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            Intent intent;
            switch (position) {

                case 0:
                    viewPager.setCurrentItem(position);
                    localFragment.refresh();
                    editButton.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    editButton.setVisibility(View.GONE);
                    if (BaseApplication.getLoginUserBean().isLogin()) {
                        viewPager.setCurrentItem(position);
                        remoteFragment.refresh();
                    } else {
                        intent = new Intent(BaseApplication.context(), AccountInput.class);
                        // 1020 must match the case in onActivityResult, which is the only place
                        // this request's answer is handled.
                        startActivityForResult(intent, 1020);


                    }
                    break;
            }


        }

        @Override
        public void onTabReselect(int position) {
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab indicator in step when the user swipes between pages instead of
            // tapping a tab.
            tabLayout.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    //资源下载帮助类
    private PptDownloader resourceHelper;
    //fragment管理器
    private FragmentManager fragmentManager;
    private FrameLayout fragmentContainer;
    /**
     * Routes a picked entry by entry.getType(): 1 opens an overlay by tgId and folderId, 2 by tgId
     * only, 3 by clsId, and any other type is ignored. Each overlay gets this same listener, so a
     * pick inside an overlay stacks a further overlay on top.
     */
    private ResourceReadyListener resourceActionListener = new ResourceReadyListener() {
        @Override
        public void onResourceReady(ResourceEntry entry) {
            switch (entry.getType()) {
                case 1:
                    showFragmentInRange(entry.getTitle(), entry.getTgId(), entry.getFolderId());
                    break;
                case 2:
                    showFragmentByCount(entry.getTitle(), entry.getTgId());
                    break;
                case 3:
                    showFragmentByIndex(entry.getTitle(), entry.getClsId());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Given to the local fragment in initView, so that fragment can end edit mode and update the
     * select-all label from its own list.
     */
    private LoadingListener editModeListener = new LoadingListener() {

        // showLoading leaves edit mode. setLoading(allSelected) reports whether every item is
        // selected and sets the select-all label from that.
        @Override
        public void showLoading() {
            setEditMode(false);
        }

        @Override
        public void setLoading(boolean allSelected) {
            updateSelectAllText(allSelected);
        }
    };
    private TextView editButton;
    private TextView selectAllButton;

    /**
     * 在fragment_container中叠加显示一个资源列表页，按clsId查询
     *
     * @param title     标题
     * @param indexTbId clsId
     */
    private void showFragmentByIndex(String title, int indexTbId) {
        // A fresh UUID tag per overlay lets the close handler below remove exactly this fragment
        // even when several overlays are stacked in the same container.
        String tag = UUID.randomUUID().toString();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        PPTList1Fragment resourceFileListFragment = new PPTList1Fragment();
        resourceFileListFragment.setListener(resourceActionListener);
        resourceFileListFragment.setDataListener(resourceHelper);

        transaction.add(R.id.fragment_container, resourceFileListFragment, tag);
        // commit() is scheduled, not run at once, so the setters further down act on the fragment
        // object itself rather than on its attached views.
        transaction.commit();

        fragmentContainer.setVisibility(View.VISIBLE);

        try {
            Thread.sleep(10);
        } catch (Exception e) {
            e.printStackTrace();
        }

        resourceFileListFragment.setTitle(title);
        resourceFileListFragment.setClsId(indexTbId);

        resourceFileListFragment.setEventListener(new PPTList1Fragment.CloseListener() {
            @Override
            public void onClick() {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // commitNow removes the fragment synchronously so the findFragmentById check on
                // the next line already sees the container without it.
                transaction.remove(fragmentManager.findFragmentByTag(tag));
                transaction.commitNow();
                // findFragmentById returns a fragment still in the container, so null means the
                // last overlay has closed; hiding the container then reveals the tabs beneath.
                if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
                    fragmentContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 在fragment_container中叠加显示一个资源列表页，按资源表id和目录id查询
     *
     * @param title     标题
     * @param tgId      资源表id
     * @param sectionId 目录id
     */
    private void showFragmentInRange(String title, int tgId, int sectionId) {
        // Used for entry type 1; the overlay flow matches showFragmentByIndex, including the
        // random tag and close-by-tag handling.
        String tag = UUID.randomUUID().toString();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        PPTList1Fragment resourceClsInRangeFragment = new PPTList1Fragment();
        resourceClsInRangeFragment.setListener(resourceActionListener);
        resourceClsInRangeFragment.setDataListener(resourceHelper);

        transaction.add(R.id.fragment_container, resourceClsInRangeFragment, tag);
        transaction.commit();

        fragmentContainer.setVisibility(View.VISIBLE);

        try {
            Thread.sleep(10);
        } catch (Exception e) {
            e.printStackTrace();
        }

        resourceClsInRangeFragment.setTitle(title);
        resourceClsInRangeFragment.setTgId(tgId);
        // sectionId arrives from entry.getFolderId() in resourceActionListener and becomes the
        // fragment's folder id.
        resourceClsInRangeFragment.setFolderId(sectionId);

        resourceClsInRangeFragment.setEventListener(new PPTList1Fragment.CloseListener() {
            @Override
            public void onClick() {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragmentManager.findFragmentByTag(tag));
                transaction.commitNow();
                if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
                    fragmentContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 在fragment_container中叠加显示一个资源列表页，按资源表id查询
     *
     * @param title 标题
     * @param tgId  资源表id
     */
    private void showFragmentByCount(String title, int tgId) {
        // Used for entry type 2; unlike the other two builders only the title and tgId are set on
        // the fragment.
        String tag = UUID.randomUUID().toString();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        PPTList1Fragment resourceClsByCountFragment = new PPTList1Fragment();
        resourceClsByCountFragment.setListener(resourceActionListener);
        resourceClsByCountFragment.setDataListener(resourceHelper);

        transaction.add(R.id.fragment_container, resourceClsByCountFragment, tag);
        transaction.commit();

        fragmentContainer.setVisibility(View.VISIBLE);

        try {
            Thread.sleep(10);
        } catch (Exception e) {
            e.printStackTrace();
        }

        resourceClsByCountFragment.setTitle(title);
        resourceClsByCountFragment.setTgId(tgId);

        resourceClsByCountFragment.setEventListener(new PPTList1Fragment.CloseListener() {
            @Override
            public void onClick() {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragmentManager.findFragmentByTag(tag));
                transaction.commitNow();
                if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
                    fragmentContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain fragment_container, tv_select and tv_edit, which initView looks
        // up in mBaseView.
        return R.layout.act_pptlist;
    }

    @Override
    public void initView() {
        //公共view设置
        super.initBaseView();
        //初始化下载帮助类
        resourceHelper = new PptDownloader(this);
        //左右切换列表
        String[] tabNames = new String[2];
        // The local tab label is fixed; the remote label depends on DeviceUtils.isPlatformTwo(),
        // and the same array is handed to TabAdapter for page titles.
        tabNames[0] = BaseApplication.context().getString(R.string.resource_title_local);
        if (DeviceUtils.isPlatformTwo()) {
            tabNames[1] = BaseApplication.context().getString(R.string.resource_title_remote_vvschool);
        } else {
            tabNames[1] = BaseApplication.context().getString(R.string.resource_title_remote);
        }
        tabLayout.setTabData(tabNames);
        tabLayout.setOnTabSelectListener(tabSelectListener);
        // ViewPager配置
        fragments = new ArrayList<>();
        // The local fragment gets the edit-mode callback; the remote fragment instead gets the
        // pick listener and the downloader.
        localFragment = new PPTLocalFragment();
        localFragment.setCallback(editModeListener);
        fragments.add(localFragment);

        remoteFragment = new PPTRemoteFragment();
        remoteFragment.setSelectListener(resourceActionListener);
        remoteFragment.setActionListener(resourceHelper);
        fragments.add(remoteFragment);

        adapter = new TabAdapter(this, getSupportFragmentManager(), fragments, tabNames);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Overlays use the same support fragment manager as the pager adapter; the show methods
        // rely on this field and fragmentContainer, both set only here in initView.
        fragmentManager = getSupportFragmentManager();
        fragmentContainer = mBaseView.findViewById(R.id.fragment_container);

        // 公共view初始化，设置监听器
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //在编辑模式下的事件
                if (getString(R.string.back).equals(closeButton.getText().toString())) {
                    finish();
                } else {
                    localFragment.selectAll();
                }
            }
        });
        //可编辑和 批量操作只用本地的
        selectAllButton = mBaseView.findViewById(R.id.tv_select);
        editButton = mBaseView.findViewById(R.id.tv_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle: while the label reads edit, a tap enters edit mode; once
                // setEditMode has changed it to the complete label, the next tap leaves edit mode.
                setEditMode(getString(R.string.object_editbar_edit).equals(editButton.getText().toString()));
            }
        });


        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label decides the action: select-all calls toggleSelectAll and flips the
                // label to deselect-all; any other label clears the selection and restores
                // select-all.
                if (getString(R.string.select_all).equals(selectAllButton.getText().toString())) {
                    localFragment.toggleSelectAll();
                    selectAllButton.setText(getString(R.string.deselect_all));
                } else {
                    localFragment.clearSelection();
                    selectAllButton.setText(getString(R.string.select_all));
                }


            }
        });
    }


    /**
     * Entering swaps the labels, shows select-all, calls moveSelected and turns edit mode on in
     * the local fragment, and makes the tabs unclickable so the page cannot change mid-edit.
     * Leaving restores the labels and tabs and calls deleteSelected, clearSelection and
     * exportSelected on the local fragment in that order. editModeListener.showLoading also calls
     * setEditMode(false), so the local fragment can end edit mode too.
     */
    private void setEditMode(boolean editing) {
        if (editing) {
            editButton.setText(getString(R.string.library_video_complete));
            selectAllButton.setText(getString(R.string.select_all));
            //设置底栏关闭按钮
            closeButton.setText(getString(R.string.delete));
            selectAllButton.setVisibility(View.VISIBLE);
            localFragment.moveSelected();
            setTabClickable(false);
            localFragment.setEditMode(true);
        } else {
            editButton.setText(getString(R.string.object_editbar_edit));
            //设置底栏关闭按钮
            closeButton.setText(getString(R.string.back));
            selectAllButton.setVisibility(View.GONE);
            //执行删除动作
            localFragment.deleteSelected();
            localFragment.clearSelection();
            localFragment.exportSelected();
            setTabClickable(true);
            localFragment.setEditMode(false);
        }

    }

    private void updateSelectAllText(boolean allSelected) {
        // The label shows the next action: true gives deselect-all, false gives select-all,
        // matching the branches of the select-all click handler.
        selectAllButton.setText(getString(allSelected ? R.string.deselect_all : R.string.select_all));
    }

    private void setTabClickable(boolean clickable) {
        // Requires the tab layout's first child to be a LinearLayout with one child view per tab;
        // a different first child makes this cast throw.
        LinearLayout tabs = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (tab != null) {
                tab.setClickable(clickable);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 根据上面发送过去的请求吗来区别
        switch (requestCode) {
            // A result of 1 means login succeeded: tab, pager and remote list all move to the
            // remote page. Any other value returns the tab to local and shows the edit button
            // again, since onTabSelect hid it when position 1 was tapped.
            case 1020:
                try {
                    Bundle extras = data.getExtras();
                    int result = extras.getInt("result");//result即为回传的值
                    if (result == 1) {
                        tabLayout.setCurrentTab(1);
                        viewPager.setCurrentItem(1);
                        remoteFragment.refresh();
                    } else {
                        tabLayout.setCurrentTab(0);
                        editButton.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    // A null data or missing extras ends here, is logged, and returns to the local tab.
                    Log.d("PPTList", "error:" + e.getMessage());
                    // Same fallback as a failed login, so the tab bar never stays on the remote
                    // tab without a user.
                    tabLayout.setCurrentTab(0);
                    editButton.setVisibility(View.VISIBLE);
                }
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下back键时播放退出动画，动画结束后关闭页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first clears the selection and calls deleteSelected on the local fragment, then
            // plays hideAnimation and closes the page only when it ends.
            localFragment.clearSelection();
            localFragment.deleteSelected();
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mBaseView.setVisibility(View.GONE);
                    // finish() is posted so it runs after the animation callback returns and the
                    // hidden view has been applied.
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
            mBaseView.startAnimation(hideAnimation);

            // Returning true consumes the back key so the default handling does not finish the
            // activity before the animation plays; other keys go to the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
