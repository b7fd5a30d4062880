/*
 * Lists a class's groups from the local database as a grid. The last tile opens the screen for
 * creating a group, and any other tile opens that group's detail screen. Both screens are started
 * through the host activity with codes 500 and 600, so the activity reloads this page when they
 * return with success. Reload runs a sync, then re-reads the groups and refills the adapter. The
 * host must be ClazzInfo, because it is cast to that type to close the wait dialog.
 */
package com.lordanor.wkb.offline.clazzinfo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.TeachClazzGroup;
import com.lordanor.wkb.db.dao.TeachClazzGroupDaoHelper;
import com.lordanor.wkb.offline.adapter.ClassGroupAdapter;
import com.lordanor.wkb.offline.clazzinfo.activity.ClassMemberEditGroupActivity;
import com.lordanor.wkb.offline.clazzinfo.activity.ClassMemberGroupDetailActivity;
import com.lordanor.wkb.offline.clazzinfo.activity.ClazzInfo;
import com.lordanor.wkb.offline.utils.DisplayUtil;
import com.lordanor.wkb.offline.utils.SyncCallback;
import com.lordanor.wkb.offline.utils.SyncUtils;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import java.util.List;

public class ClassInfoGroupFragment extends Fragment {

    private View mBaseView;
    private PullLoadMoreRecyclerView mRecyclerView;
    private ClassGroupAdapter mAdapter;
    /**
     * This is the same list handed to the adapter, and clicks index into it, so it is replaced on
     * each reload to keep positions matching the grid.
     */
    private List<TeachClazzGroup> teachClazzGroups;
    private int clsid;

    private int crid;
    private String createflag;

    /**
     * A crid of 0 or below, which is the default when the intent lacks one, counts as none.
     */
    private boolean hasCrId() {
        return crid > 0;
    }

    private void initRecyclerView() {
        mRecyclerView = (PullLoadMoreRecyclerView) mBaseView.findViewById(R.id.pullLoadMoreRecyclerView);
        mRecyclerView.setGridLayout(DisplayUtil.getGridLayout(getActivity(), 160));
        mAdapter = new ClassGroupAdapter(getActivity(), teachClazzGroups, createflag);
        mRecyclerView.setAdapter(mAdapter);
        // Pull and push refresh are switched off, so data only changes through the toolbar button
        // or a returning group screen.
        mRecyclerView.setPullRefreshEnable(false);
        mRecyclerView.setPushRefreshEnable(false);
        mAdapter.setOnItemClickListener(new ClassGroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 最后一项是 新建分组 item
                if (position != (mAdapter.getItemCount() - 1)) {
                    TeachClazzGroup group = teachClazzGroups.get(position);
                    if (group != null) {
                        Integer groupid = group.getGroupid();
                        String groupname = group.getGroupname();
                        String logo = group.getLogo();
                        Intent intent = new Intent(getActivity(), ClassMemberGroupDetailActivity.class);
                        intent.putExtra("groupid", groupid);
                        intent.putExtra("clsid", clsid);
                        intent.putExtra("groupname", groupname);
                        intent.putExtra("logo", logo);
                        // Started from the activity rather than the fragment, so the result goes
                        // to ClazzInfo.onActivityResult, which checks for 600.
                        getActivity().startActivityForResult(intent, 600);
                    }
                }
                // 新建分组 item
                else {
                    Intent intent = new Intent(getActivity(), ClassMemberEditGroupActivity.class);
                    intent.putExtra("clsid", clsid);
                    getActivity().startActivityForResult(intent, 500);
                }
            }
        });
    }

    public ClassInfoGroupFragment() {
        // Required empty public constructor
    }

    /**
     * The values travel in the arguments Bundle, which the framework restores when it rebuilds the
     * fragment through the empty constructor.
     */
    public static ClassInfoGroupFragment newInstance(int clsid, int crid, String createflag) {
        ClassInfoGroupFragment fragment = new ClassInfoGroupFragment();
        Bundle args = new Bundle();
        args.putInt("clsid", clsid);
        args.putInt("crid", crid);
        args.putString("createflag", createflag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.frg_clazzinfo_group, container, false);
        return mBaseView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        clsid = arguments.getInt("clsid");
        crid = arguments.getInt("crid");
        createflag = arguments.getString("createflag");

        // Either a -1 class id or a null query result leaves the grid and adapter unset.
        if (clsid == -1) {
            return;
        }

        teachClazzGroups = TeachClazzGroupDaoHelper.getInstance().queryByClazz(clsid);
        if (teachClazzGroups == null) {
            return;
        }
        initRecyclerView();
    }

    public void reload() {
        final ClazzInfo activity = (ClazzInfo) getActivity();
        // Without a crid the sync gets 0 for both ids: clsid 12 with crid 0 gives (0, 0), while
        // crid 7 gives (12, 7).
        SyncUtils.getInstance().syncClazzInfo(new SyncCallback() {
            @Override
            public void onError() {
                activity.hideWDialog();
            }

            @Override
            public void onSuccess() {
                // The dialog is closed on both outcomes; only a success re-reads this class's
                // groups and swaps the adapter contents.
                activity.hideWDialog();
                teachClazzGroups = TeachClazzGroupDaoHelper.getInstance().queryByClazz(clsid);
                mAdapter.clearData();
                mAdapter.addAllData(teachClazzGroups);
            }
        }, hasCrId() ? clsid : 0, hasCrId() ? crid : 0);
    }
}
