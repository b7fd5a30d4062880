/*
 * Activity that pairs a local and a remote audio page in a tabbed pager and stacks list pages over
 * them in R.id.fragment_container. Tab taps drive the pager, and page changes drive the tab
 * highlight. The remote tab needs a logged-in user; otherwise AccountInput starts with request
 * 1020, and onActivityResult moves to the remote page on success. Item taps from the remote page
 * or any overlay go through itemActionListener, which pushes a new AudioList1Fragment for each
 * entry. Edit mode lives only in the button labels, and chosen local items leave through setResult
 * 1011.
 */
package com.lordanor.wkb.resources;

import android.content.Intent;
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
import com.lordanor.wkb.resources.model.ResourceEntry;
import com.lordanor.wkb.resources.callback.LoadingListener;
import com.lordanor.wkb.resources.callback.ResourceReadyListener;
import com.lordanor.wkb.resources.download.DownloadManager;
import com.lordanor.wkb.resources.fragment.AudioList1Fragment;
import com.lordanor.wkb.resources.fragment.AudioLocalFragment;
import com.lordanor.wkb.resources.fragment.AudioRemoteFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AudioList extends BaseAct {
    /**
     * Support fragment manager used to push and pop overlay list pages; it stays null until
     * initView assigns it.
     */
    private FragmentManager fragmentManager;
    /**
     * Overlay frame for those pages. Each push makes it visible, and it is set to GONE once its
     * last fragment is removed.
     */
    private FrameLayout fragmentContainer;
    /**
     * Pager pages in tab order: index 0 is the local page and index 1 the remote one, matching the
     * positions the tab listener checks.
     */
    private List<Fragment> fragments;
    private AudioLocalFragment localFragment;
    private AudioRemoteFragment remoteFragment;
    /**
     * One DownloadManager shared as the event listener of the remote page and of every overlay
     * list page.
     */
    private DownloadManager selectionState;
    /**
     * Header buttons found in initView. Their visible text also serves as the edit-mode state that
     * the click handlers compare against string resources.
     */
    private TextView selectAllButton;
    private TextView editButton;
    private TextView addButton;
    /**
     * Callback handed to the local page: showLoading leaves edit mode through setEditMode(false),
     * while setLoading is ignored.
     */
    private LoadingListener editModeListener = new LoadingListener() {
        @Override
        public void showLoading() {
            setEditMode(false);
        }

        @Override
        public void setLoading(boolean isLoading) {

        }
    };
    /**
     * Tab 0 shows and refreshes the local page. Tab 1 always hides the edit button. With a
     * logged-in user it shows and refreshes the remote page; otherwise the pager stays put and the
     * login screen opens with request 1020, which onActivityResult handles.
     */
    private OnTabSelectListener tabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            if (position == 0) {
                viewPager.setCurrentItem(position);
                localFragment.refresh();
                editButton.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                editButton.setVisibility(View.GONE);
                if (BaseApplication.getLoginUserBean().isLogin()) {
                    viewPager.setCurrentItem(position);
                    remoteFragment.refresh();
                } else {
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
     * Keeps the tab highlight in step when the pager changes page, including the programmatic
     * setCurrentItem calls; the scroll callbacks are unused.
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
     * Routes a tapped entry by type: 1 opens a list by tgId and folderId, 2 by tgId alone, 3 by
     * classId, and any other type is ignored. Each new overlay gets this same listener, so a tap
     * inside an overlay stacks another one on top.
     */
    private ResourceReadyListener itemActionListener = new ResourceReadyListener() {
        @Override
        public void onResourceReady(ResourceEntry entry) {
            switch (entry.getType()) {
                case 1:
                    openAudioListRange(entry.getTitle(), entry.getTgId(), entry.getFolderId());
                    break;
                case 2:
                    openAudioListAt(entry.getTitle(), entry.getTgId());
                    break;
                case 3:
                    openAudioList(entry.getTitle(), entry.getClassId());
                    break;
            }
        }
    };

    /**
     * Pushes a list page for a class id (type 3 entries). The fragment is added under a fresh UUID
     * tag so each stacked page can later be removed on its own. commit() only schedules the add,
     * so the setters below act on the fragment object directly, after the calling thread sleeps 10
     * ms.
     */
    private void openAudioList(String title, int classId) {
        final String tag = UUID.randomUUID().toString();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        final AudioList1Fragment listFragment = new AudioList1Fragment();
        listFragment.setEventListener(selectionState);
        listFragment.setListener(itemActionListener);
        ft.add(R.id.fragment_container, listFragment, tag);
        ft.commit();
        fragmentContainer.setVisibility(View.VISIBLE);
        try {
            Thread.sleep(10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listFragment.setTitle(title);
        listFragment.setClassId(classId);
        // Closing removes this page by its own tag. executePendingTransactions applies the removal
        // at once, so the lookup below sees the current stack. Example: with two pages stacked,
        // closing the top one leaves one and the container stays visible; closing the last one
        // hides it.
        listFragment.setCloseListener(new AudioList1Fragment.CloseListener() {
            @Override
            public void onClick() {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(fragmentManager.findFragmentByTag(tag));
                ft.commit();
                fragmentManager.executePendingTransactions();
                if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
                    fragmentContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Same push-and-close flow as openAudioList, used for type 1 entries; it sets both tgId and
     * folderId instead of a class id.
     */
    private void openAudioListRange(String title, int tgId, int folderId) {
        final String tag = UUID.randomUUID().toString();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        final AudioList1Fragment listFragment = new AudioList1Fragment();
        listFragment.setEventListener(selectionState);
        listFragment.setListener(itemActionListener);
        ft.add(R.id.fragment_container, listFragment, tag);
        ft.commit();
        fragmentContainer.setVisibility(View.VISIBLE);
        try {
            Thread.sleep(10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listFragment.setTitle(title);
        listFragment.setTgId(tgId);
        listFragment.setFolderId(folderId);
        listFragment.setCloseListener(new AudioList1Fragment.CloseListener() {
            @Override
            public void onClick() {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(fragmentManager.findFragmentByTag(tag));
                ft.commit();
                fragmentManager.executePendingTransactions();
                if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
                    fragmentContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Same flow again for type 2 entries, setting only tgId.
     */
    private void openAudioListAt(String title, int tgId) {
        final String tag = UUID.randomUUID().toString();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        final AudioList1Fragment listFragment = new AudioList1Fragment();
        listFragment.setEventListener(selectionState);
        listFragment.setListener(itemActionListener);
        ft.add(R.id.fragment_container, listFragment, tag);
        ft.commit();
        fragmentContainer.setVisibility(View.VISIBLE);
        try {
            Thread.sleep(10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listFragment.setTitle(title);
        listFragment.setTgId(tgId);
        listFragment.setCloseListener(new AudioList1Fragment.CloseListener() {
            @Override
            public void onClick() {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(fragmentManager.findFragmentByTag(tag));
                ft.commit();
                fragmentManager.executePendingTransactions();
                if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
                    fragmentContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Hands the selected items back to the caller under the "result" extra with result code 1011,
     * then closes this activity.
     */
    private void returnResult(ArrayList<String> result) {
        Intent resultIntent = new Intent();
        resultIntent.putStringArrayListExtra("result", result);
        this.setResult(1011, resultIntent);
        this.finish();
    }

    /**
     * Relies on the tab layout's first child being a LinearLayout that holds one view per tab.
     * Toggling their clickability blocks tab switches while editing.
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

    /**
     * Switches the header between its two label sets. Entering shows the add and select-all
     * buttons, relabels close as delete so its handler stops finishing the activity, and disables
     * the tabs. Leaving restores the choose and back labels, hides both buttons, runs
     * deleteSelected, exitEditMode and moveSelected on the local page in that order, then
     * re-enables the tabs. The edit label set here is what the next edit click tests.
     */
    public void setEditMode(boolean isEditMode) {
        if (isEditMode) {
            editButton.setText(getString(R.string.library_video_complete));
            selectAllButton.setText(getString(R.string.select_all));
            closeButton.setText(getString(R.string.delete));
            addButton.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
            localFragment.shareSelected();
            setTabClickable(false);
            localFragment.setEditMode(true);
        } else {
            editButton.setText(getString(R.string.choose));
            closeButton.setText(getString(R.string.back));
            addButton.setVisibility(View.INVISIBLE);
            selectAllButton.setVisibility(View.INVISIBLE);
            localFragment.deleteSelected();
            localFragment.exitEditMode();
            localFragment.moveSelected();
            setTabClickable(true);
            localFragment.setEditMode(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_audiolist;
    }

    @Override
    public void initView() {
        // Must come first, because it sets tabLayout, viewPager, closeButton and the animations
        // used below.
        super.initBaseView();

        selectionState = new DownloadManager();

        // Title order matches the fragments list, so tab 0 is local and tab 1 is remote.
        String[] titles = new String[]{
                BaseApplication.context().getString(R.string.audio_title_local),
                BaseApplication.context().getString(R.string.audio_title_remote)
        };
        tabLayout.setTabData(titles);
        tabLayout.setOnTabSelectListener(tabSelectListener);

        fragments = new ArrayList<Fragment>();
        localFragment = new AudioLocalFragment();
        localFragment.setCallback(editModeListener);
        fragments.add(localFragment);
        remoteFragment = new AudioRemoteFragment();
        remoteFragment.setEventListener(selectionState);
        remoteFragment.setListener(itemActionListener);
        fragments.add(remoteFragment);

        adapter = new TabAdapter(this, getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // 得到一个FragmentManager实例
        fragmentManager = getSupportFragmentManager();
        // fragmentManager and this container are set only here, so overlay pages can be opened
        // only after initView.
        fragmentContainer = (FrameLayout) mBaseView.findViewById(R.id.fragment_container);

        selectAllButton = (TextView) mBaseView.findViewById(R.id.tv_select);
        editButton = (TextView) mBaseView.findViewById(R.id.tv_edit);
        addButton = (TextView) mBaseView.findViewById(R.id.tv_add);
        // Initial non-edit state: the choose label tells the edit handler that the next click
        // enters edit mode.
        editButton.setText(getString(R.string.choose));
        closeButton.setText(getString(R.string.back));
        editButton.setVisibility(View.VISIBLE);
        selectAllButton.setVisibility(View.INVISIBLE);
        addButton.setVisibility(View.INVISIBLE);

        // Returns the local page's selection to the caller; a null selection leaves the screen
        // open.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> res = localFragment.getSelectedItems();
                if (res != null) {
                    returnResult(res);
                }
            }
        });

        // Passes true while the label reads choose, which enters edit mode. It passes false
        // otherwise, for example when the label reads the complete label set by setEditMode(true).
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(AudioList.this.getString(R.string.choose).equals(editButton.getText().toString()));
            }
        });

        // Label-driven toggle: the select-all label calls cancelSelection and flips to
        // deselect-all, and any other label calls exitEditMode and flips back.
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AudioList.this.getString(R.string.select_all).equals(selectAllButton.getText().toString())) {
                    localFragment.cancelSelection();
                    selectAllButton.setText(AudioList.this.getString(R.string.deselect_all));
                } else {
                    localFragment.exitEditMode();
                    selectAllButton.setText(AudioList.this.getString(R.string.select_all));
                }
            }
        });

        // With the back label the activity finishes. In edit mode the label reads delete, and the
        // click calls selectAll on the local page instead.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AudioList.this.getString(R.string.back).equals(closeButton.getText().toString())) {
                    AudioList.this.finish();
                } else {
                    localFragment.selectAll();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The "result" extra equal to 1 means login succeeded, so both the tab and the pager move
        // to the remote page. Any other value returns the highlight to tab 0. A null intent or
        // missing extras throws into the catch, which also returns the highlight to tab 0.
        switch (requestCode) {
            // Only the login request started from the remote tab is handled; other request codes
            // fall through.
            case 1020:
                try {
                    int result = intent.getExtras().getInt("result");
                    if (result == 1) {
                        tabLayout.setCurrentTab(1);
                        viewPager.setCurrentItem(1);
                        remoteFragment.refresh();
                    } else {
                        tabLayout.setCurrentTab(0);
                        // The edit button comes back because tapping tab 1 hid it before login was
                        // attempted.
                        editButton.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.d("AudioList", e.getMessage() + "");
                    tabLayout.setCurrentTab(0);
                    editButton.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * The back key is consumed: the local page runs exitEditMode and then deleteSelected, and the
     * activity finishes only after hideAnimation ends. Any other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            localFragment.exitEditMode();
            localFragment.deleteSelected();
            // The listener is reattached on each back press, replacing any earlier one.
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mBaseView.setVisibility(View.GONE);
                    // finish() is posted to the view's queue so it runs after the animation
                    // callback returns, with the root already hidden.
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
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
