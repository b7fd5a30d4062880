/*
 * Shows the locally stored projects for the current orientation in a grid and handles batch
 * deletion. onViewCreated first sizes the grid cells into AppContext, then builds the adapter and
 * its click listener, then loads rows from ProjectBeanDaoHelper. The listener reports back through
 * a callback that either reloads the list or closes the hosting Project activity. Edit mode is
 * switched on the adapter by toModeEdit and toModeDefult, and delete acts on whatever the adapter
 * reports as checked.
 */
package com.lordanor.wkb.project.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.ProjectBean;
import com.lordanor.wkb.db.dao.ProjectBeanDaoHelper;
import com.lordanor.wkb.project.Project;
import com.lordanor.wkb.project.adapter.LocalAdapter;
import com.lordanor.wkb.project.listener.LocalOnClickListener;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.FileUtils2;
import com.lordanor.wkb.util.ScreenUtils2;

import app.StoragePaths;
import app.dialog.CustomAlertDialog;
import app.math.Md5Utils;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class LocalProject extends ProjectFragment {
    private LocalAdapter mLocalAdapter;
    private int ratioMode;

    /*资源大小的设置*/
    private void calcuSize() {
        // Fits as many cells of fixed width (160dp portrait, 180dp landscape) across the screen as
        // it can, at most 8, then spreads the leftover width as equal margins on both sides of
        // each cell.
        int screenW = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        float targetW = ScreenUtils2.pxToDp(screenW) - 16;
        boolean portrait = DeviceUtils.isPortrait();
        float defaultW = portrait ? 160 : 180;
        float jiange = portrait ? 1 : 4;
        int colNum = 8;
        // Example: if pxToDp(screenW)-16 is 344 in portrait, the loop counts down from 8 until
        // (160+2*1)*2=324 fits, so colNum is 2 and the margin becomes (344-320)/(2*2)=6.
        while (colNum > 0) {
            if ((defaultW + 2 * jiange) * colNum <= targetW) {
                break;
            }

            colNum--;
        }
        // The margin is recomputed from the real leftover space, so the minimum gap of 1 or 4 used
        // in the loop only decides the column count.
        jiange = (targetW - (colNum * defaultW)) / (colNum * 2);
        // Results go into AppContext rather than fields; initView reads the column count back from
        // there.
        AppContext.setProjectWidth((int) ScreenUtils2.dipToPx(defaultW));
        AppContext.setProjectHeight((int) ScreenUtils2.dipToPx(140));
        AppContext.setProjectMargin((int) jiange);
        AppContext.setProjectColumn(colNum);
    }

    private void initView() {
        // Local data comes from the database in one go, so pull-to-refresh, load-more and the
        // has-more footer are all switched off.
        recyclerView.setRefreshing(true);
        recyclerView.setPullRefreshEnable(false);
        recyclerView.setPushRefreshEnable(false);
        recyclerView.setHasMore(false);
        recyclerView.setGridLayout(AppContext.getProjectColumn());
        mLocalAdapter = new LocalAdapter();
        // ratioMode is read once here, so setRatioMode only takes effect if it is called before
        // onViewCreated.
        mLocalAdapter.setOnClickListener(new LocalOnClickListener(getActivity(), new LocalOnClickListener.Callback()
        {
            @Override
            public void callback(int option) {
                switch (option) {
                    case LocalOnClickListener.OPTION_REFRESH:
                        //删除或编辑后，刷新列表
                        refresh();
                        break;
                    case LocalOnClickListener.OPTION_FINISH:
                        ((Project) getActivity()).close(true);
                        break;
                }
            }
        }, ratioMode));
        recyclerView.setAdapter(mLocalAdapter);
    }

    /*删除选中*/
    public void delete() {
        // With nothing checked this returns at once; otherwise a confirmation dialog shows the
        // count, and deletion runs only from its delete button.
        final List<ProjectBean> checked = mLocalAdapter.getChecked();
        if (checked.size() == 0) {
            return;
        }
        final CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
        dialog.setTitle(String.format(getResources().getString(R.string.library_delete_title_multi_project), "" + checked.size()))
                .addCancel()
                .addBtn(1,
                        getResources().getString(R.string.delete),
                        new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog d) {
                                for (ProjectBean bean : checked) {
                                    long id = bean.getId();
                                    String path = bean.getFilepath();
                                    String coverPath = "";
                                    // PDF projects live under outputpdf with a cover named by the
                                    // MD5 of the file name; other projects have a path relative to
                                    // workspaceDir. Files are removed before the database row.
                                    if (bean.isPdf()) {
                                        path = StoragePaths.workspaceDir + File.separator + "outputpdf" + File.separator + path;
                                        coverPath = StoragePaths.workspaceDir + File.separator
                                                + "outputpdf" + File.separator + "cover" + File.separator + Md5Utils.md5(
                                                bean.getFileName()) + ".gnp";

                                    } else {
                                        path = StoragePaths.workspaceDir + path;
                                    }

                                    FileUtils2.deletePath(path);
                                    FileUtils2.deletePath(coverPath);
                                    ProjectBeanDaoHelper.getInstance().deleteData(id);
                                }

                                // The list is reloaded first, then both this adapter and the host
                                // activity leave edit mode so the grid and the activity agree.
                                refresh();
                                //从编辑状态，恢复默认状态
                                toModeDefult();
                                FragmentActivity activity = getActivity();
                                if (activity != null && activity instanceof Project) {
                                    ((Project) activity).toDefaultMode();
                                }
                                d.close();
                            }
                        });
        dialog.show();
    }

    /*recyclerView设置*/
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // calcuSize must run before initView, which reads the column count it stores, and initView
        // before refresh, which needs the adapter.
        calcuSize();
        initView();
        refresh();
    }

    public void refresh() {
        // Only projects saved in the current orientation are listed, in the reverse of the order
        // the query returns.
        boolean portrait = DeviceUtils.isPortrait();
        List<ProjectBean> beans = ProjectBeanDaoHelper.getInstance().queryByPortrait(portrait ? "1" : "0");
        Collections.reverse(beans);
        mLocalAdapter.refresh(beans);
    }

    public void setRatioMode(int mode) {
        ratioMode = mode;
    }

    public void toModeDefult() {
        mLocalAdapter.setSelectedModel(false);
        mLocalAdapter.notifyDataSetChanged();
    }

    public void toModeEdit() {
        mLocalAdapter.setSelectedModel(true);
        mLocalAdapter.notifyDataSetChanged();
    }
}
