/*
 * Shows the members of one class so the teacher can evaluate one student or several, or send a
 * flower to a single student. Members are read from the local database by class id and shown in a
 * grid. A horizontal strip of first letters, taken from each name's pinyin, filters that grid.
 * Picked members go into the inherited selectedMembers map, and the inherited optype string is set
 * before each toEvaluate call. refresh clears both before it reloads the list.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.CustomAlertDialog;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.db.dao.TeachOperationDaoHelper;
import com.lordanor.wkb.entity.PinYinBean;
import com.lordanor.wkb.interaction.ClassroomInteraction;
import com.lordanor.wkb.lessonplan.LessonUtil;
import com.lordanor.wkb.offline.adapter.PinYinAdapter;
import com.lordanor.wkb.offline.adapter.ReviewItemAdapter;
import com.lordanor.wkb.offline.dialog.QuickScoreSuccessDialog;
import com.lordanor.wkb.view.PinyinUtils;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 开课评价
 */
public class ReviewStudentFragment extends MemberFragment {
    private View mBaseView;
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    private TextView mChangeModel;
    private TextView mRefresh;
    private LinearLayout mToReview;
    private TextView mReviewCount;

    private int start = 0;
    private ReviewItemAdapter mAdapter;
    private int model = 1;//1 单选模式，2 多选模式
    private PinYinAdapter pinYinAdapter;
    private RecyclerView rcv;
    /**
     * Letter entries for the horizontal strip, rebuilt only when the full, unfiltered list is
     * loaded.
     */
    private List<PinYinBean> list = new ArrayList<>();
    /**
     * Buffer of the members whose alif equals firstStr. It is cleared and refilled on each
     * filtered load.
     */
    private List<TeachClazzMember> dataList = new ArrayList<>();
    /**
     * -1 means no letter has been picked, so setAdapterData shows every member. Nothing sets it
     * back to -1, so once a letter is picked, later refreshes keep filtering by firstStr.
     */
    private int selectId = -1;
    private String firstStr;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.frg_review_student, container, false);
        return mBaseView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.pullLoadMoreRecyclerView);
        mPullLoadMoreRecyclerView.setGridLayout(getGridLayout());

        mAdapter = new ReviewItemAdapter();
        mAdapter.setOnSelectedListener(new ReviewItemAdapter.OnSelectedListener() {
            @Override
            public void onAllSelected(boolean isSelected) {
                // "3" when everything is selected and "1" otherwise, the same values that reset
                // and onSingleSlected use.
                optype = isSelected ? "3" : "1";
                mAdapter.selectAllOnClick(isSelected);
            }

            @Override
            public void onSelected(boolean isSelected, TeachClazzMember member) {
                if (isSelected) {
                    // Members are keyed by toString(), so members with equal strings share one
                    // entry. The count shown below is the map size.
                    selectedMembers.put(member.toString(), member);
                } else {
                    selectedMembers.remove(member.toString());
                }
                // optype is worked out again by the adapter after every toggle rather than tracked
                // here.
                optype = mAdapter.checkSelectedAll();
                mReviewCount.setText("" + selectedMembers.size());
            }

            @Override
            public void onSingleSlected(TeachClazzMember member) {
                // This entry leaves the current selection untouched and only switches optype to
                // "3".
                if (member.getMemid() == -1) {//查看全班状态
                    optype = "3";
                } else {
                    // In single mode any earlier pick is replaced, so exactly this member is
                    // selected when toEvaluate runs.
                    selectedMembers.clear();
                    selectedMembers.put(member.toString(), member);
                    optype = "1";
                }
                toEvaluate();
            }

            @Override
            public void onSendFlower(TeachClazzMember member) {
                // One-element array holding this member's user id, sent with the class id, 0 and
                // the whiteboard lesson id.
                int[] stuids = new int[]{member.getUserid()};
                TeachOperationDaoHelper.getInstance().sendFlowerOperation(stuids, clazzId, 0, LessonUtil.getInstance().getLessonIdInWhiteBoard());
                // Reloads the members from the database and clears any selection before the
                // classroom call and the confirmation dialog.
                refresh();
                ClassroomInteraction.ratePersonFlower(member.getUserid());
                //弹窗提醒
                QuickScoreSuccessDialog dialog = QuickScoreSuccessDialog.newInStance(member.getUsername(), 1);
                dialog.show(getChildFragmentManager(), "QuickScoreSuccessDialog");
            }
        });
        mPullLoadMoreRecyclerView.setAdapter(mAdapter);
        // The spinner stays on until getData stops it. Pull and push refresh are off, so the list
        // reloads only through refresh().
        mPullLoadMoreRecyclerView.setRefreshing(true);
        mPullLoadMoreRecyclerView.setPushRefreshEnable(false);
        mPullLoadMoreRecyclerView.setPullRefreshEnable(false);
        mPullLoadMoreRecyclerView.setHasMore(false);
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(null);


        mChangeModel = (TextView) view.findViewById(R.id.review_changemodel);
        mChangeModel.setOnClickListener(onClickListener);
        mRefresh = (TextView) view.findViewById(R.id.review_refresh);
        mRefresh.setOnClickListener(onClickListener);
        mToReview = (LinearLayout) view.findViewById(R.id.review_toreview);
        mToReview.setOnClickListener(onClickListener);
        mReviewCount = (TextView) view.findViewById(R.id.review_count);
        mReviewCount.setOnClickListener(onClickListener);

        rcv = (RecyclerView) view.findViewById(R.id.rcv);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcv.setLayoutManager(manager);
        pinYinAdapter = new PinYinAdapter(getActivity());
        rcv.setAdapter(pinYinAdapter);
        // The map must exist before refresh(), because reset() clears it.
        selectedMembers = new HashMap<>();
        refresh();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.review_changemodel://改变模式
                    // Flips between 1 and 2, then changeModel updates the button, the selection
                    // and the adapter to match.
                    model = model == 1 ? 2 : 1;
                    changeModel();
                    break;
                case R.id.review_refresh://全班状态
                    refresh();
                    break;
                case R.id.review_toreview://点评
                    toEvaluate();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void refresh() {
        // Resetting first means the count, optype and selection start empty for the newly loaded
        // members.
        reset();
        getData();
    }

    private void reset() {
        start = 0;
        mAdapter.selectAll = false;
        optype = "1";
        mReviewCount.setText("0");
        selectedMembers.clear();
    }

    /*
        *切换模式
        */
    private void changeModel() {
        // Multi mode shows the review button and sets the count to zero. Single mode hides the
        // button, because tapping a member already calls toEvaluate through onSingleSlected.
        if (model == 2) {//切换成多选
            mChangeModel.setText(R.string.evaluate_single);
            mToReview.setVisibility(View.VISIBLE);
            selectedMembers.clear();
            mReviewCount.setText("" + selectedMembers.size());
            optype = "1";
            mAdapter.cancleSelected();
            mAdapter.isMultiSelection(true);
        } else {//切换成单选
            mChangeModel.setText(R.string.evaluate_mutil);
            mToReview.setVisibility(View.GONE);
            selectedMembers.clear();
            mAdapter.cancleSelected();
            mAdapter.isMultiSelection(false);
        }
        mAdapter.refresh();
    }

    /**
     * 从本地获取数据
     */
    private void getData() {
        // Marked final so the letter-click listener below can filter this same query result. The
        // listener is set again on each load, so it always holds the latest list.
        final List<TeachClazzMember> members = TeachClazzMemberDaoHelper.getInstance().queryByClazz(clazzId);

        // An empty class gets a dialog whose only button finishes the host activity. The return
        // skips the list and letter setup.
        if (members.size() == 0) {
            CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
            dialog.setTitle(getString(R.string.no_member_in_class_tip))
                    .addBtn(getString(R.string.back), new CustomAlertDialog.ButtonClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            getActivity().finish();
                            dialog.close();
                        }
                    });
            dialog.show();
            return;
        }
        //先展示列表
        setAdapterData(members, 0, selectId);
        //拼音字母
        pinYinAdapter.setOnItemClickListener(new PinYinAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int position, String alif, int ids) {
                // The id and letter are stored so that a later refresh reuses the same filter.
                selectId = ids;
                firstStr = alif;
                //更新列表
                setAdapterData(members, 1, ids);
            }
        });
        // Stops the spinner that was turned on in onViewCreated, now that the grid has data.
        mPullLoadMoreRecyclerView.setRefreshing(false);
        mPullLoadMoreRecyclerView.setHasMore(false);
        mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
    }

    /**
     * The third parameter is the chosen letter id and hides the single/multi model field. -1 shows
     * all members, and listType 0 also rebuilds the letter strip. Any other id filters by
     * firstStr. For example, with an id of 5 and firstStr "W", only members whose alif is "W"
     * reach the grid.
     */
    private void setAdapterData(List<TeachClazzMember> members, int listType, int model) {
        if (model == -1) {
            if (listType == 0) {
                list.clear();
                for (TeachClazzMember member : members) {
                    String name = member.getUsername();
                    if (!TextUtils.isEmpty(name)) {
                        // Pinyin and alif are stored on the member itself, and the filter branch
                        // later compares them with firstStr.
                        String pinyin = PinyinUtils.getPingYin(name);
                        member.setPinyin(pinyin);
                        String alif = PinyinUtils.getFirstLetter(pinyin);
                        member.setAlif(alif);
                        // One entry is added per named member, so two members with the same
                        // initial add two entries.
                        if (!TextUtils.isEmpty(alif)) {
                            PinYinBean pinYinBean = new PinYinBean();
                            pinYinBean.setFirstLetter(alif);
                            list.add(pinYinBean);
                        }
                    }
                }
                pinYinAdapter.addAllData(list);
            }
            mAdapter.addAllData(members);
            mAdapter.clearData();
        } else {
            dataList.clear();
            for (TeachClazzMember member : members) {
                // Calls equals on firstStr, so a member whose alif is null never matches.
                if (firstStr.equals(member.getAlif())) {
                    dataList.add(member);
                }
            }
            mAdapter.addAllData(dataList);
        }
    }

}
