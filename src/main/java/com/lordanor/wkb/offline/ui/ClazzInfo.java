/*
 * An activity that lists the members of one class in a grid. The class id comes from the intent
 * extra "clsid", where -1 marks a missing value. refresh clears the adapter and refills it from
 * the local member query. The title bar's refresh button runs SyncUtils.syncClazzInfo behind a
 * wait dialog and re-queries on success. Paging and pull gestures are disabled, so all members
 * load in one pass.
 */
package com.lordanor.wkb.offline.ui;

import android.view.View;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.bean.TeachUserClazz;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.db.dao.TeachUserClazzDaoHelper;
import com.lordanor.wkb.offline.adapter.ClassInfoAdapter;
import com.lordanor.wkb.offline.utils.DisplayUtil;
import com.lordanor.wkb.offline.utils.SyncCallback;
import com.lordanor.wkb.offline.utils.SyncUtils;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;
import com.lordanor.wkb.view.TitleBar;

import java.util.List;

/**
 * 班级信息页面
 */

public class ClazzInfo extends BaseActivity {
    private PullLoadMoreRecyclerView mRecyclerView;
    private ClassInfoAdapter mAdapter;
    /**
     * Key for both DAO queries; set once in initView.
     */
    private int clsid;

    @Override
    protected int getLayoutId() {
        return R.layout.act_clazzinfo;
    }

    @Override
    public void initView() {
        // If the extra is absent or the class row is missing, initView returns before the title
        // bar, list and adapter are set up. refresh and reload dereference mAdapter, so they
        // depend on initView having passed both checks.
        clsid = getIntent().getIntExtra("clsid", -1);
        if (clsid == -1)
            return;
        TeachUserClazz clazz = TeachUserClazzDaoHelper.getInstance().queryByClsid(clsid);
        if (clazz == null)
            return;
        // For example, class name "Math" with class id 3 gives the title "Math (3)".
        initTbar(clazz.getClassname() + " (" + clazz.getClassid() + ")");
        initRecyclerView();
        refresh();
    }

    public void refresh() {
        reset();
        getData();
    }

    /**
     * 设置title bar
     */
    private void initTbar(String title) {
        TitleBar tb = (TitleBar) mBaseView.findViewById(R.id.tbar);
        tb.setTitle(title);
        tb.showLeftText();
        tb.setLeftText(getResources().getString(R.string.close));
        tb.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tb.showRightText();
        tb.setRightText(getResources().getString(R.string.refresh));
        tb.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
    }

    private void reload() {
        showWaitDialog();
        // On success, the list is rebuilt from a fresh local query rather than from data passed to
        // the callback. On error, the dialog closes and the current list stays as it was.
        SyncUtils.getInstance().syncClazzInfo(new SyncCallback() {
            @Override
            public void onSuccess() {
                hideWaitDialog("");

                List<TeachClazzMember> alls = TeachClazzMemberDaoHelper.getInstance().queryByClazz(clsid);
                // Clearing before adding prevents the members from appearing twice.
                mAdapter.clearData();
                mAdapter.addAllData(alls);
            }

            @Override
            public void onError() {
                hideWaitDialog("");
            }
        });
    }

    private void reset() {
        mAdapter.clearData();
    }

    private void initRecyclerView() {
        mRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.pullLoadMoreRecyclerView);
        mRecyclerView.setGridLayout(DisplayUtil.getGridLayout(this, 160));
        mAdapter = new ClassInfoAdapter();
        mAdapter.showCardid(true);
        mAdapter.showAll(false);
        mRecyclerView.setAdapter(mAdapter);
        // With both pull gestures off, the title bar button is the only user-triggered reload.
        mRecyclerView.setPullRefreshEnable(false);
        mRecyclerView.setPushRefreshEnable(false);
    }

    private void getData() {
        List<TeachClazzMember> alls = TeachClazzMemberDaoHelper.getInstance().queryByClazz(clsid);
        mAdapter.addAllData(alls);
        // The whole member list is loaded at once, so these calls end any loading state and report
        // that there is nothing more to fetch.
        mRecyclerView.setRefreshing(false);
        mRecyclerView.setHasMore(false);
        mRecyclerView.setPullLoadMoreCompleted();
    }
}
