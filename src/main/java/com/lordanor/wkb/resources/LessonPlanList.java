/*
 * Activity pairing a local and a remote lesson-plan page in the tabbed pager from BaseAct, with an
 * edit mode for the local page. Tab taps and page changes keep the pager and the highlight in
 * step. The remote tab requires a logged-in user; otherwise the highlight snaps back and
 * AccountInput starts with request 1020. Edit state lives in the button labels, and the local page
 * reports back through editModeListener to reset or relabel them.
 */
package com.lordanor.wkb.resources;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.adapter.TabAdapter;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.resources.callback.LoadingListener;
import com.lordanor.wkb.resources.download.LessonDownloader;
import com.lordanor.wkb.resources.fragment.LessonLocalFragment;
import com.lordanor.wkb.resources.fragment.LessonRemoteFragment;

import java.util.ArrayList;
import java.util.List;

public class LessonPlanList extends BaseAct {

    private List<Fragment> fragments;
    private LessonLocalFragment localFragment;
    private LessonRemoteFragment remoteFragment;

    /**
     * Passed to the remote page as its data listener.
     */
    private LessonDownloader selectionState;

    private TextView selectAllButton;
    private TextView editButton;

    /**
     * True shows the deselect-all label and false the select-all label; the local page reaches
     * this through setLoading.
     */
    private void setSelectAllLabel(boolean isAllSelect) {
        selectAllButton.setText(getString(isAllSelect ? R.string.deselect_all : R.string.select_all));
    }

    /**
     * Restores every non-edit label, hides select-all, clears the local page's all-selected flag
     * and re-enables the tabs. The local page triggers it through showLoading.
     */
    private void resetEditMode() {
        editButton.setText(getString(R.string.object_editbar_edit));
        closeButton.setText(getString(R.string.back));
        selectAllButton.setText(getString(R.string.select_all));
        selectAllButton.setVisibility(View.GONE);
        localFragment.setAllSelected(false);
        setTabClickable(true);
    }

    private LoadingListener editModeListener = new LoadingListener() {
        @Override
        public void showLoading() {
            resetEditMode();
        }

        @Override
        public void setLoading(boolean isLoading) {
            setSelectAllLabel(isLoading);
        }
    };
    /**
     * Unlike AudioList, the edit button is hidden only when a logged-in user reaches tab 1.
     * Without login, the highlight returns to the pager's current page before the login screen
     * opens.
     */
    private OnTabSelectListener tabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            if (position == 0) {
                viewPager.setCurrentItem(position);
                localFragment.refresh();
                editButton.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                if (BaseApplication.getLoginUserBean().isLogin()) {
                    editButton.setVisibility(View.GONE);
                    viewPager.setCurrentItem(position);
                } else {
                    tabLayout.setCurrentTab(viewPager.getCurrentItem());
                    Intent activityIntent = new Intent(BaseApplication.context(), AccountInput.class);
                    startActivityForResult(activityIntent, 1020);
                }
            }
        }

        @Override
        public void onTabReselect(int position) {

        }
    };
    /**
     * Keeps the tab highlight matched to the pager, including after setCurrentItem calls from the
     * tab listener.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            tabLayout.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    };

    /**
     * Same first-child LinearLayout assumption as AudioList; used to lock the tabs while editing.
     */
    private void setTabClickable(boolean clickable) {
        LinearLayout mLinearLayout = ((LinearLayout) tabLayout.getChildAt(0));
        for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
            final View mView = mLinearLayout.getChildAt(i);
            if (mView != null) {
                mView.setClickable(clickable);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_lessonplan_list;
    }

    @Override
    public void initView() {
        // Must run first so tabLayout, viewPager and closeButton exist for the setup below.
        super.initBaseView();

        selectionState = new LessonDownloader();

        String[] titles = new String[]{
                BaseApplication.context().getString(R.string.lessonplan_title_local),
                BaseApplication.context().getString(R.string.lessonplan_title_remote)};
        tabLayout.setTabData(titles);
        tabLayout.setOnTabSelectListener(tabSelectListener);

        // Index 0 is local and index 1 is remote, matching the title order and the tab positions.
        fragments = new ArrayList<>();

        localFragment = new LessonLocalFragment();
        localFragment.setCallback(editModeListener);
        fragments.add(localFragment);

        remoteFragment = new LessonRemoteFragment();
        remoteFragment.setDataListener(selectionState);
        fragments.add(remoteFragment);
        adapter = new TabAdapter(this, getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // The back label finishes the activity. In edit mode the label reads delete, and the click
        // calls enterEditMode on the local page.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getString(R.string.back).equals(closeButton.getText().toString())) {
                    LessonPlanList.this.finish();
                } else {
                    localFragment.enterEditMode();
                }
            }
        });

        selectAllButton = (TextView) mBaseView.findViewById(R.id.tv_select);
        editButton = (TextView) mBaseView.findViewById(R.id.tv_edit);
        // Toggles on the edit label. Entering relabels edit and close, shows select-all, locks the
        // tabs and calls setAllSelected(true). Leaving restores both labels, hides select-all,
        // calls setEditMode(false) then exitEditMode, unlocks the tabs and calls
        // setAllSelected(false).
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getString(R.string.object_editbar_edit).equals(editButton.getText().toString())) {
                    editButton.setText(getString(R.string.library_video_complete));
                    selectAllButton.setText(getString(R.string.select_all));
                    closeButton.setText(getString(R.string.delete));
                    selectAllButton.setVisibility(View.VISIBLE);
                    setTabClickable(false);
                    localFragment.setAllSelected(true);
                } else {
                    editButton.setText(getString(R.string.object_editbar_edit));
                    closeButton.setText(getString(R.string.back));
                    selectAllButton.setVisibility(View.GONE);
                    localFragment.setEditMode(false);
                    localFragment.exitEditMode();
                    setTabClickable(true);
                    localFragment.setAllSelected(false);
                }
            }
        });

        // Label toggle that either calls setEditMode(true) and shows deselect-all, or calls
        // setEditMode(false) and shows select-all. The local page can also set this label through
        // setSelectAllLabel.
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getString(R.string.select_all).equals(selectAllButton.getText().toString())) {
                    localFragment.setEditMode(true);
                    selectAllButton.setText(getString(R.string.deselect_all));
                } else {
                    localFragment.setEditMode(false);
                    selectAllButton.setText(getString(R.string.select_all));
                }
            }
        });
    }
}
