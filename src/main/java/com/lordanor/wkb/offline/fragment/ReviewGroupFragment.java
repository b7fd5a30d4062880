/*
 * Lists the groups of a class in a grid. Each group can get a flower or be opened for evaluation.
 * refresh clears the adapter and reloads every group of clazzId from the local database on the
 * calling thread. Pull and push refresh are turned off, so the list reloads only when the view is
 * created, when the refresh button is tapped, and after a flower is sent. To select a group, the
 * group is wrapped in a TeachClazzMember whose user id is the group id, optype is set to "2", and
 * the base toEvaluate is called, which sends that id as groupId.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.TeachClazzGroup;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.dao.TeachClazzGroupDaoHelper;
import com.lordanor.wkb.db.dao.TeachOperationDaoHelper;
import com.lordanor.wkb.interaction.ClassroomInteraction;
import com.lordanor.wkb.lessonplan.LessonUtil;
import com.lordanor.wkb.offline.adapter.ReviewGroupAdapter;
import com.lordanor.wkb.offline.dialog.QuickScoreSuccessDialog;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import java.util.HashMap;
import java.util.List;

public class ReviewGroupFragment extends MemberFragment {
    private View mBaseView;
    private ReviewGroupAdapter mAdapter;
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    private TextView mRefresh;

    /**
     * Handles only the refresh button. Other views are ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.review_refresh:
                    refresh();
                    break;
            }
        }
    };

    /**
     * Loads the whole group list in one query and then stops the refresh indicator. hasMore is set
     * to true, but no load-more listener is set.
     */
    private void getData() {
        List<TeachClazzGroup> list = TeachClazzGroupDaoHelper.getInstance().queryByClazz(clazzId);
        mAdapter.addAllData(list);
        mPullLoadMoreRecyclerView.setRefreshing(false);
        mPullLoadMoreRecyclerView.setHasMore(true);
        mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
    }

    private void reset() {
        mAdapter.clearData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.frg_review_group, container, false);
        return mBaseView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The column count comes from getGridLayout, which is 6 unless overridden.
        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.pullLoadMoreRecyclerView);
        mPullLoadMoreRecyclerView.setGridLayout(getGridLayout());
        // Each time the view is created, it starts with a new, empty selection.
        selectedMembers = new HashMap<>();
        mAdapter = new ReviewGroupAdapter();
        mAdapter.setOnSelectedListener(new ReviewGroupAdapter.OnSelectedListener() {
            @Override
            public void onSendFlower(TeachClazzGroup group) {
                //鲜花操作
                TeachOperationDaoHelper.getInstance().sendFlowerOperation(null, clazzId, group.getGroupid(),
                        LessonUtil.getInstance().getLessonIdInWhiteBoard());
                refresh();
                // Also reports the group flower to the classroom interaction, then shows the
                // success dialog with the group's name.
                ClassroomInteraction.rateGroupFlower(group.getGroupid());
                QuickScoreSuccessDialog.newInStance(group.getGroupname(), 1).show(getChildFragmentManager(), "QuickScoreSuccessDialog");
            }

            @Override
            public void onSingleSlected(TeachClazzGroup group) {
                TeachClazzMember member = new TeachClazzMember();
                member.setUserid(group.getGroupid());
                member.setUsername(group.getGroupname());
                member.setUseravatar(group.getLogo());
                // The selection is cleared so that only this group is evaluated, which matches
                // single mode.
                selectedMembers.clear();
                selectedMembers.put(member.toString(), member);
                optype = "2";
                toEvaluate();
            }
        });
        mPullLoadMoreRecyclerView.setAdapter(mAdapter);
        mPullLoadMoreRecyclerView.setRefreshing(true);
        mPullLoadMoreRecyclerView.setPushRefreshEnable(false);
        mPullLoadMoreRecyclerView.setPullRefreshEnable(false);
        mPullLoadMoreRecyclerView.setHasMore(true);
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(null);
        mRefresh = (TextView) view.findViewById(R.id.review_refresh);
        mRefresh.setOnClickListener(onClickListener);
        // Loads the first time, right after the adapter is attached.
        refresh();
    }

    @Override
    public void refresh() {
        reset();
        getData();
    }
}
