/*
 * Shows a modal window that lists stored projects in a grid; picking one imports it through Wkb
 * and then closes the window. initView sizes the window from the real display size, gives the root
 * view the same size and plays an entry animation. It then calls calcuProjectSize, which derives a
 * column count and a cell size from the window width and stores them in AppContext; the grid reads
 * the column count back from there. Each exit path, whether item click, back key or the close
 * text, goes through close. close plays the exit animation and then returns result 7001 with a
 * boolean extra "import".
 */
package com.lordanor.wkb.ui;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.daimajia.swipe.util.Attributes;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.ProjectGridViewAdapter;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.db.bean.ProjectBean;
import com.lordanor.wkb.db.dao.ProjectBeanDaoHelper;
import com.lordanor.wkb.utils.BeanUtils;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.TitleBar;

import app.dialog.AnimationLoader;

import wkb.core2.export.Wkb;

public class Project extends BaseActivity {
    private final String TAG = "Project";
    /**
     * Window size in pixels set in initView; calcuProjectSize reads mWidth, so it must run after
     * these are assigned.
     */
    private int mWidth;
    private int mHeight;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private GridView mProjectGrid;
    private ProjectGridViewAdapter adapter;
    private TitleBar mTbar;

    @Override
    protected int getLayoutId() {
        return R.layout.act_project;
    }

    @Override
    public void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        // getRealMetrics reports the full physical display size, including areas used by system
        // bars.
        wm.getDefaultDisplay().getRealMetrics(dm);
        int baseWidth = dm.widthPixels;
        int baseHeight = dm.heightPixels;
        WindowManager.LayoutParams p = getWindow().getAttributes();
        //限制宽高并修改位置
        if (ScreenUtils2.getScreenInches(this) > 7) {
            //窗口宽设置到屏幕的80%，高设置到90%
            p.width = (int) (baseWidth * 0.8);
            // For example, a 2560x1600 display gives a 2048x1440 window.
            p.height = (int) (baseHeight * 0.9);
        } else {
            // Only small screens hide the bottom UI and take the full display, pinned to the left.
            hideBottomUIMenu();
            p.width = baseWidth;
            p.height = baseHeight;
            getWindow().setGravity(Gravity.LEFT);
        }

        getWindow().setAttributes(p);
        mModalInAnim = AnimationLoader.
                loadAnimation(AppContext.context(), R.anim.modal_in);

        mModalOutAnim = AnimationLoader.
                loadAnimation(AppContext.context(), R.anim.modal_out);


        mBaseView.startAnimation(mModalInAnim);
        mWidth = p.width;
        mHeight = p.height;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mWidth, mHeight);
        mBaseView.setLayoutParams(layoutParams);

        // This must run before getProjectColumn below, because it is what stores the column count
        // in AppContext.
        calcuProjectSize();

        adapter = new ProjectGridViewAdapter(this);
        adapter.setMode(Attributes.Mode.Multiple);
        mProjectGrid = (GridView) findViewById(R.id.project_list);
        int col = AppContext.getProjectColumn();
        mProjectGrid.setNumColumns(col);
        mProjectGrid.setAdapter(adapter);
        mProjectGrid.setSelected(false);

        mProjectGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed, so nothing happens here.
                return false;
            }
        });


        mProjectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each cell view must carry a Long project id under this tag; a missing tag makes
                // the unboxing cast throw.
                long projectId = (long)view.getTag(R.id.tag_project_filename);
                ProjectBean projectBean = ProjectBeanDaoHelper.getInstance().getDataById(projectId);
                // Fully qualified to tell the export bean apart from the database ProjectBean,
                // which has the same simple name.
                wkb.core2.export.ProjectBean exportBean = new wkb.core2.export.ProjectBean();

                // Exceptions from copy or import are only printed. The caller gets import=true
                // only when importProject returned true.
                boolean ok = false;
                try{
                    BeanUtils.copy(projectBean,exportBean);
                    boolean imported = Wkb.importProject(exportBean);
                    ok = imported;
                    if(!imported){
                        AppContext.showToast(AppContext.resources().getString(R.string.project_import_error));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                // The window closes whether the import succeeded, failed or threw.
                close(ok);
            }
        });

        mProjectGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // mTbar must be assigned before initTbar, which dereferences it.
        mTbar = (TitleBar) findViewById(R.id.tbar);
        initTbar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes with import=false and is consumed.
                close(false);
                handled = true;
                break;
        }

        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * The adapter is reattached to the grid before its data is refreshed.
     */
    public void refresh() {
        mProjectGrid.setAdapter(adapter);
        adapter.refresh();
    }


    /**
     * Tries 5, then 4, 3, 2 and 1 columns until a cell is at least 220dp wide, subtracting a
     * smaller gutter as columns drop. For example, baseDpWidth 1000 gives 1000/5-8=192, which is
     * too small, then 1000/4-6=244, so the result is 4 columns of 244dp by 183dp.
     */
    private void calcuProjectSize() {
        //基础宽度 = 窗口宽度
        int baseWidth = mWidth;
        //基础dp宽度 = 基础宽度 转换为dp
        int baseDpWidth = ScreenUtils2.pxToDp(baseWidth) - 40;
        //单个项目dp宽度
        int projectDpWidth;
        //默认5个
        int projectColumn = 5;
        //初始化dp值
        projectDpWidth = baseDpWidth / projectColumn - 8;
        //最小宽度220dp
        int minWidth = 220;

        if (projectDpWidth < minWidth) {
            projectColumn = 4;
            projectDpWidth = baseDpWidth / projectColumn - 6;
        }
        if (projectDpWidth < minWidth) {
            projectColumn = 3;
            projectDpWidth = baseDpWidth / projectColumn - 4;
        }


        if (projectDpWidth < minWidth) {
            projectColumn = 2;
            projectDpWidth = baseDpWidth / projectColumn - 2;
        }


        // The one-column case has no lower bound, so very narrow windows get a cell narrower than
        // 220dp.
        if (projectDpWidth < minWidth) {
            projectColumn = 1;
            projectDpWidth = baseDpWidth / projectColumn;
        }


        // Height is three quarters of the width using integer division; 244dp gives 183dp.
        int projectDpHeight = (projectDpWidth * 3 / 4);
        // The sizes are stored in pixels in AppContext, and the column count is stored alongside
        // them.
        AppContext.setProjectWidth(ScreenUtils2.dpToPx(projectDpWidth));
        AppContext.setProjectHeight(ScreenUtils2.dpToPx(projectDpHeight));
        AppContext.setProjectColumn(projectColumn);
    }


    /**
     * The listener is replaced on each call, and the captured imported flag is what ends up in the
     * result.
     */
    private void close(final boolean imported) {
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBaseView.setVisibility(View.GONE);
                // Posting defers setResult and finish until after the animation callback returns.
                mBaseView.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("import",imported);
                        // Every close path uses result code 7001; the "import" extra is true only
                        // after importProject returned true.
                        setResult(7001, intent);
                        finish();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mBaseView.startAnimation(mModalOutAnim);
    }


    private void initTbar() {
        // The close text exits with import=false, the same as the back key.
        mTbar.setLeftText("关闭");
        mTbar.showLeftText();
        mTbar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(false);
            }
        });
    }
}
