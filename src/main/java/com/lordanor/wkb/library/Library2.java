/*
 * Activity that lists local weike items in a grid, with a free storage line and a notice bar above
 * it. Setup runs in init, posted to the title bar after initView and again after each
 * configuration change: it sizes the grid into AppContext, fills the storage line, builds the
 * adapter with a WeikeActions loader and wires the toolbar. The toolbar switches between a normal
 * state (back, multi-select) and a select state (delete, complete), and both go through
 * setSelectMode, which refreshes the adapter. Activity results reach the loader first; some
 * request codes then leave select mode.
 */
package com.lordanor.wkb.library;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.library.action.WeikeActions;
import com.lordanor.wkb.library.adapter.WeikeAdapter;
import com.lordanor.wkb.library.remote.WeikeDeleter;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.util.FileUtils2;
import com.lordanor.wkb.ui6.edit.ToolbarPopupManager;
import com.lordanor.wkb.view.NoticeView;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;
import com.lordanor.wkb.view.TitleBar;

import app.dialog.CustomAlertDialog;
import app.math.StringUtils;

import java.util.List;

public class Library2 extends BaseActivity {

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
     * Picks the largest column count, up to 7, whose cells plus side padding fit the screen width
     * less 16 dp, then stores cell size, margin and column count in AppContext for the grid.
     * Phones use 80 dp cells with 4 dp padding, pads 140 dp with 2 dp.
     */
    private void adjustGridLayout() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int screenSize = wm.getDefaultDisplay().getWidth();
        boolean isPad = DeviceUtils.isPadDevice();
        float widthDp = ScreenUtils2.pxToDp(screenSize) - 16;
        float width = 80;
        float padding = 4;
        int cols = 7;
        if (isPad) {
            // pad
            width = 140;
            padding = 2;
        }
        /**
         * 循环测试看能否展示cols列
         */
        while (cols > 0) {
            // Example on a 360 dp phone: widthDp is 344 and each column needs 88, so counts 7 down
            // to 4 are too wide and 3 fits at 264. The 104 dp left over gives 104 / 6 = 17 dp of
            // margin per side.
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
        // Cell height is fixed at 150 dp on every device.
        AppContext.setWeikeHeight(ScreenUtils2.dpToPx(150));
        AppContext.setWeikeMargin(paddingDp);
        AppContext.setWeikeColumn(cols);
    }

    private void showStorageInfo() {
        float freeSpace = FileUtils2.getExternalFreeSpace();
        // The free space is divided by 1024 three times and printed with two decimals; 5368709120
        // gives "5.00".
        String freeSpaceInfo = "剩余容量: " + String.format("%.2f", freeSpace / 1024f / 1024f / 1024f) + "GB(本地微课删除将不可恢复!请及时上传或导出)";
        mStorageInfoView.setText(freeSpaceInfo);
    }

    private void close() {
        finish();
    }

    /**
     * Restores the normal toolbar, where back closes the activity and multi-select enters select
     * mode. It also clears select mode in the adapter, so it is the common exit from selection and
     * from a finished delete.
     */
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
     * Does nothing when no item is checked; otherwise asks for confirmation with the count in the
     * title, and on confirm deletes each checked id through WeikeDeleter before going back to the
     * normal toolbar.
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
                            WeikeDeleter.deleteWeike(id);
                        }
                        resetTbar();
                        dialog.close();
                    }
                });
        dialog.show();
    }

    private void setSelectModeTbar() {
        tbar.setLeftText(getResources().getString(R.string.delete));
        tbar.setRightText(getResources().getString(R.string.complete));
        tbar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete();
            }
        });
        tbar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTbar();
            }
        });

        setSelectMode(true);
    }

    /**
     * Order matters: the grid size must be in AppContext before initRecyclerView reads the column
     * count, and the adapter must exist before initTbar, whose resetTbar calls into it. The notice
     * bar opens Wkzj only when that feature is enabled, but it is registered with
     * ToolbarPopupManager either way.
     */
    private void init() {
        adjustGridLayout();
        showStorageInfo();
        initRecyclerView();

        if (DeviceUtils.isWkzjEnabled()) {
            mNoticeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Library2.this, Wkzj.class);
                    startActivity(intent);
                }
            });
        }
        ToolbarPopupManager.getInstance().addListener(mNoticeView);

        initTbar();
    }

    /**
     * Creates a fresh loader and adapter each time it runs, sets the loader as the adapter's
     * listener, and turns off both pull-to-refresh and load-more.
     */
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
        // Posted rather than run directly, so init runs from the title bar's message queue after
        // initView has returned.
        tbar.post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
     * Switches the adapter between plain and selectable display, redraws it and marks the list's
     * loading state as finished.
     */
    public void setSelectMode(boolean selectMode) {
        adapter.setSelectedModel(selectMode);
        adapter.refresh();
        mRecyclerView.setPullLoadMoreCompleted();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // loader is set in init, which runs later through post, and cleared in onDestroy, so it
        // can be null here.
        if (loader != null) {
            loader.handleResult(requestCode, resultCode, data);
        }
        // data may be null; bundle is then null, and any resulting exception is caught below, after
        // the loader has already seen the result.
        try {
            Bundle bundle = data != null ? data.getExtras() : null;
            switch (requestCode) {
                // 3010 leaves select mode only when the returned result string is non-empty; 8001
                // always does; 1050 also refreshes the upload notice.
                case 3010:
                    final String oper = bundle.getString("result");
                    if (!StringUtils.isEmpty(oper)) {
                        setSelectMode(false);
                    }
                    break;
                case 8001:
                    setSelectMode(false);
                    break;
                case 1050:
                    setSelectMode(false);
                    ToolbarPopupManager.getInstance().refreshUploadNotice();// 刷新一下上传栏目
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToolbarPopupManager.getInstance().clearListeners();
        // Releasing and nulling the loader here is what the null check in onActivityResult guards
        // against.
        loader.release();
        loader = null;
    }
}
