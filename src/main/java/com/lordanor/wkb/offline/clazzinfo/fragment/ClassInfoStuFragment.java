/*
 * Shows a class's members from the local database as a grid, with card ids shown. It loads once
 * when its view is created. It loads again after reload, which syncs the class first and then
 * re-reads the members. The host must be ClazzInfo, because of the cast used to close the wait
 * dialog.
 */
package com.lordanor.wkb.offline.clazzinfo.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.offline.adapter.ClassInfoAdapter;
import com.lordanor.wkb.offline.clazzinfo.activity.ClazzInfo;
import com.lordanor.wkb.offline.utils.DisplayUtil;
import com.lordanor.wkb.offline.utils.SyncCallback;
import com.lordanor.wkb.offline.utils.SyncUtils;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import java.util.List;

public class ClassInfoStuFragment extends Fragment {

    private View mBaseView;
    private PullLoadMoreRecyclerView mRecyclerView;
    private ClassInfoAdapter mAdapter;
    private int clsid;
    private int crid;

    /**
     * A crid of 0 or below counts as none, and the sync then gets 0 for both the class and the
     * crid.
     */
    private boolean hasCrId() {
        return crid > 0;
    }

    private void initRecyclerView() {
        mRecyclerView = (PullLoadMoreRecyclerView) mBaseView.findViewById(R.id.pullLoadMoreRecyclerView);
        mRecyclerView.setGridLayout(DisplayUtil.getGridLayout(getActivity(), 160));
        mAdapter = new ClassInfoAdapter();
        mAdapter.showCardid(true);
        mAdapter.showAll(false);
        mRecyclerView.setAdapter(mAdapter);
        // Pull and push refresh are disabled, so new data only comes from refresh or reload.
        mRecyclerView.setPullRefreshEnable(false);
        mRecyclerView.setPushRefreshEnable(false);
    }

    public ClassInfoStuFragment() {
        // Required empty public constructor
    }

    public static ClassInfoStuFragment newInstance(int clsid, int crid) {
        ClassInfoStuFragment fragment = new ClassInfoStuFragment();
        Bundle args = new Bundle();
        args.putInt("clsid", clsid);
        args.putInt("crid", crid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.frg_clazzinfo_stu, container, false);
        return mBaseView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        clsid = arguments.getInt("clsid");
        crid = arguments.getInt("crid");
        // With -1 nothing is built or loaded.
        if (clsid == -1) {
            return;
        }

        initRecyclerView();
        refresh();
    }

    private void reset() {
        mAdapter.clearData();
    }

    public void refresh() {
        // Clearing first means repeated refreshes replace the list rather than adding to it.
        reset();
        getData();
    }

    private void getData() {
        // Reads members from the local database only, with no sync.
        List<TeachClazzMember> teachClazzMemberList = TeachClazzMemberDaoHelper.getInstance().queryByClazz(clsid);
        mAdapter.addAllData(teachClazzMemberList);
        // All members arrive at once, so the list is marked as not refreshing, with nothing more
        // to load, and its load state is set to completed.
        mRecyclerView.setRefreshing(false);
        mRecyclerView.setHasMore(false);
        mRecyclerView.setPullLoadMoreCompleted();
    }

    public void reload() {
        final ClazzInfo activity = (ClazzInfo) getActivity();
        // This is the same sync call as on the group page. On success the members are re-read and
        // replace the adapter contents. On either outcome the wait dialog opened by the activity
        // is closed.
        SyncUtils.getInstance().syncClazzInfo(new SyncCallback() {
            @Override
            public void onError() {
                activity.hideWDialog();
            }

            @Override
            public void onSuccess() {
                activity.hideWDialog();
                List<TeachClazzMember> teachClazzMemberList = TeachClazzMemberDaoHelper.getInstance().queryByClazz(clsid);
                mAdapter.clearData();
                mAdapter.addAllData(teachClazzMemberList);
            }
        }, hasCrId() ? clsid : 0, hasCrId() ? crid : 0);
    }
}
