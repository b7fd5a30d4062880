/*
 * Base class for a grid of teaching rules of one type and rule type for a class, read from the
 * local database for the logged-in user. Subclasses supply getType and getRuleType, and the class
 * id comes from the "clazzId" argument. Taps on add, an item or delete are forwarded to the
 * hosting BaseEvaluate activity. refresh, deleteRule and edit are public so the grid can be
 * updated afterwards.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachRule;
import com.lordanor.wkb.db.dao.TeachRuleDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.offline.adapter.RuleItemAdapter;
import com.lordanor.wkb.offline.entity.RuleItemInfo;
import com.lordanor.wkb.offline.ui.BaseEvaluate;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RuleFragment extends Fragment {
    private View mBaseView;
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    protected RuleItemAdapter mAdapter;
    protected List<TeachRule> rules;
    protected int clazzId; // 班级id
    private AppCompatTextView tv_type;//类型

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.frg_praise_item, container, false);
        // Created here because reset() clears it before the first load replaces it.
        rules = new ArrayList<>();
        return mBaseView;
    }

    protected abstract String getType();

    protected abstract String getRuleType();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first. The arguments must exist, and Bundle.getInt gives 0 when "clazzId" is
        // missing.
        getIntentData();
        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.pullLoadMoreRecyclerView);
        tv_type = (AppCompatTextView)view.findViewById(R.id.tv_type);
        mPullLoadMoreRecyclerView.setRefreshing(true);
        mPullLoadMoreRecyclerView.setPullRefreshEnable(false);
        mPullLoadMoreRecyclerView.setPushRefreshEnable(false);
        mPullLoadMoreRecyclerView.setHasMore(false);
        mPullLoadMoreRecyclerView.setGridLayout(getGridLayout());

        mAdapter = new RuleItemAdapter();
        mAdapter.setOnClickListener(new RuleItemAdapter.OnClickListener() {
            @Override
            public void onAddClick() {
                // getActivity() is null once the fragment is detached, so these guards skip the
                // call. The host must be a BaseEvaluate, or the cast throws.
                if (getPActivity() != null) {
                    getPActivity().addRuleApi(getRuleType(), getType());
                }
            }

            @Override
            public void onClick(final TeachRule teachRule, RuleItemInfo info) {
                if (getPActivity() != null) {
                    getPActivity().rewardApi(teachRule, info);
                }
            }

            @Override
            public void onDeleteClick(TeachRule teachRule) {
                if (getPActivity() != null) {
                    getPActivity().deleteRuleApi(teachRule);
                }
            }
        });
        mPullLoadMoreRecyclerView.setAdapter(mAdapter);
        noScrollRefresh();
        showType();
    }

    private void showType(){
        String rule = getRuleType();
        // "10", "20" and "30" each set a label. Any other value keeps the layout's text, and a
        // null value throws because a String switch calls hashCode.
        switch (rule){
            case "10":
                tv_type.setText(getString(R.string.learing_behavior));
                break;
            case "20":
                tv_type.setText(getString(R.string.class_discipline));
                break;
            case "30":
                tv_type.setText(getString(R.string.habit));
                break;
        }
    }

    protected int getGridLayout() {
        return 2;
    }

    private void getIntentData() {
        clazzId = getArguments().getInt("clazzId");
    }

    private BaseEvaluate getPActivity() {
        return (BaseEvaluate) getActivity();
    }

    protected List<TeachRule> getData() {
        LoginUserBean userBean = BaseApplication.getLoginUserBean();
        // Needs a logged-in user; the list is filtered by class, user id, type and rule type.
        return TeachRuleDaoHelper.getInstance().queryByClazzAndUserAndTypeAndRuleType(clazzId, userBean.getUserid(), getType(), getRuleType());
    }

    private void noScrollRefresh() {
        reset();
        rules = getData();
        mAdapter.addAllData(rules);
    }

    private void reset() {
        rules.clear();
        // The adapter is cleared and redrawn before new data is added, so a reload never stacks
        // onto old items.
        mAdapter.clearData();
        mAdapter.refresh();
    }

    /**
     * 删除规则
     * @param teachRule
     */
    public void deleteRule(TeachRule teachRule) {
        // Removes the rule by equals from the in-memory list only, then hands the whole list back
        // to the adapter; the database is not touched here.
        rules.remove(teachRule);
        mAdapter.resetAllData(rules);
    }


    public void edit(boolean canDelete) {
        mAdapter.editable(canDelete);
    }

    public void refresh() {
        reset();
        //从数据库中取值
        rules = getData();
        mAdapter.addAllData(rules);
        // Scrolls to index rules.size(), just past the last rule, so the end of the list comes
        // into view.
        mPullLoadMoreRecyclerView.getRecyclerView().smoothScrollToPosition(rules.size());
    }

    public void setClazzId(int clazzId) {
        // onViewCreated overwrites this with the argument value. A value set before view creation
        // is therefore replaced, and only a later call sticks.
        this.clazzId = clazzId;
    }
}
