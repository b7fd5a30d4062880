/*
 * Local weike grid that can also act as a picker. When started with mode "selector", initView
 * records a selection limit and init opens straight into select mode, where complete returns the
 * checked ids to the caller instead of leaving select mode. The storage line, the notice bar and
 * their container are hidden in both modes. init is posted to the title bar after initView and
 * again after each configuration change.
 */
package com.lordanor.wkb.library;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.library.action.WeikeActions;
import com.lordanor.wkb.library.adapter.WeikeAdapter;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.NoticeView;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;
import com.lordanor.wkb.view.TitleBar;

import app.dialog.CustomAlertDialog;

import java.util.List;

public class LibrarySelector extends BaseActivity {

    @Bind(R.id.tbar)
    TitleBar tbar;
    @Bind(R.id.weike_storeinfo)
    TextView mStorageInfoView;
    @Bind(R.id.weike_storenotice_bar)
    NoticeView mNoticeView;
    @Bind(R.id.weike_list)
    PullLoadMoreRecyclerView mRecyclerView;

    WeikeAdapter adapter;
    private WeikeActions loader;

    /**
     * Same fitting loop but with 180 dp phone cells, so a 360 dp phone (344 dp usable, 188 per
     * column) gets one column: 180 dp used, 164 left over, 164 / 2 = 82 dp margin per side. Pads
     * keep 140 dp cells with 2 dp padding.
     */
    private void adjustGridLayout() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int screenSize = wm.getDefaultDisplay().getWidth();
        boolean isPad = DeviceUtils.isPadDevice();
        float widthDp = ScreenUtils2.pxToDp(screenSize) - 16;
        float width = isPad ? 140 : 180;
        float padding = isPad ? 2 : 4;
        int cols = 7;
        /**
         * 循环测试看能否展示cols列
         */
        while (cols > 0) {
            if ((width + padding * 2) * cols <= widthDp) {
                break;
            }
            cols--;
        }
        float widthUsed = cols * width;
        float paddingTol = widthDp - widthUsed;
        int paddingDp = (int) (paddingTol / (cols * 2));
        int widthPx = ScreenUtils2.dpToPx(width);
        AppContext.setWeikeWidth(widthPx);

        AppContext.setWeikeHeight(ScreenUtils2.dpToPx(150));
        AppContext.setWeikeMargin(paddingDp);
        AppContext.setWeikeColumn(cols);
    }

    /**
     * Set only in initView from the launching intent; when false the screen is in browse mode and
     * maxSelect stays 0.
     */
    private boolean selectMode;
    private int maxSelect;

    /**
     * Returns result code 1014 and finishes. More than maxSelect checked does nothing and leaves
     * the screen open; one to maxSelect puts the ids in a long[] extra "videos"; none returns an
     * intent with no extra. With max 2, checking three items makes complete ignore the tap.
     */
    private void submitSelection() {
        Intent intent = new Intent();
        List<Long> checked = adapter.getChecked();
        if (checked.size() > maxSelect) {
            return;
        }
        if (checked.size() > 0 && checked.size() <= maxSelect) {
            long[] videos = new long[checked.size()];
            for (int i = 0; i < checked.size(); i++) {
                videos[i] = checked.get(i).longValue();
            }
            intent.putExtra("videos", videos);
        }
        LibrarySelector.this.setResult(1014, intent);
        finish();
    }

    /**
     * Releases and drops the loader before finishing; this class does not override onDestroy, so
     * this is the only place the loader is released.
     */
    private void close() {
        // 释放内存
        loader.release();
        loader = null;
        // 关闭
        finish();
    }

    private void resetTbar() {
        tbar.setLeftText(getResources().getString(R.string.back));
        tbar.setRightText(getResources().getString(R.string.multi_select));
        tbar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        tbar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectModeTbar();
            }
        });
        adapter.setSelectedModel(false);
        setSelectMode(false);
    }

    /**
     * Deletes each checked id through WeikeBeanDaoHelper after confirmation; an empty selection
     * returns before any dialog is shown.
     */
    private void delete() {
        final List<Long> checked = adapter.getChecked();
        if (checked.size() == 0) return;
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setTitle(String.format(getResources().getString(R.string.library_delete_title_multi), "" + checked.size()))
                .addCancel()
                .addBtn(1, getResources().getString(R.string.delete), new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        for (Long id : checked) {
                            WeikeBeanDaoHelper.getInstance().deleteData(id);
                        }
                        resetTbar();
                        dialog.close();
                    }
                });
        dialog.show();
    }

    /**
     * In selector mode the left button keeps the back label and close action set by resetTbar, so
     * delete is never offered there, and complete submits instead of returning to the normal
     * toolbar.
     */
    private void setSelectModeTbar() {
        if(!selectMode){
            // 删除只在非选择模式展示
            tbar.setLeftText(getResources().getString(R.string.delete));
            tbar.setLeftTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delete();
                }
            });
        }
        tbar.setRightText(getResources().getString(R.string.complete));
        tbar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    submitSelection();
                } else {
                    resetTbar();
                }
            }
        });
        setSelectMode(true);
    }

    /**
     * initTbar's resetTbar first puts the toolbar in its normal state; in selector mode the call
     * at the end then switches to the selection toolbar, so these two steps must stay in this
     * order. The storage view's parent is cast to LinearLayout and hidden with it.
     */
    private void init() {
        adjustGridLayout();
        initRecyclerView();

        initTbar();

        // 隐藏提示信息
        mStorageInfoView.setVisibility(View.GONE);
        mNoticeView.setVisibility(View.GONE);
        LinearLayout llOper = (LinearLayout) mStorageInfoView.getParent();
        llOper.setVisibility(View.GONE);

        if (selectMode) {
            setSelectModeTbar();
        }
    }

    private void initRecyclerView() {
        loader = new WeikeActions(this);
        mRecyclerView.setRefreshing(true);
        mRecyclerView.setGridLayout(AppContext.getWeikeColumn());

        adapter = new WeikeAdapter();
        adapter.setListener(loader);
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.setPushRefreshEnable(false);
        mRecyclerView.setPullRefreshEnable(false);
        mRecyclerView.setHasMore(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_library2;
    }

    private void initTbar() {
        tbar.showLeftText();
        tbar.showRightText();
        tbar.setTitle(getResources().getString(R.string.library_title_local));
        resetTbar();
    }

    @Override
    public void initView() {
        // 初始化状态
        Intent intent = getIntent();
        String mode = intent.getStringExtra("mode");
        // The flags must be set before init is posted, since init reads selectMode; max defaults
        // to 2 when the extra is absent.
        if ("selector".equals(mode)) {
            this.selectMode = true;
            this.maxSelect = intent.getIntExtra("max", 2);
        }
        tbar.post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    public void setSelectMode(boolean selectMode) {
        adapter.setSelectedModel(selectMode);
        adapter.refresh();
        mRecyclerView.setPullLoadMoreCompleted();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        tbar.post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }
}
