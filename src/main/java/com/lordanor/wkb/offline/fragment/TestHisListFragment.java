/*
 * Lists the test history for the logged-in user in the host's class and opens a record or a paper
 * when a row is tapped. onViewCreated creates the history helper, loads the history rows through
 * it, and attaches the adapter. The two update methods reuse the same helper and adapter to put a
 * newly finished test at the top.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TestPaper;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.TestPaperDaoHelper;
import com.lordanor.wkb.db.dao.TestRecordDaoHelper;
import com.lordanor.wkb.offline.adapter.TestHistoryAdapter;
import com.lordanor.wkb.offline.entity.HistoryBean;
import com.lordanor.wkb.offline.helper.InteractionHistoryHelper;
import com.lordanor.wkb.offline.itemdecoration.BottomLineItemDecoration;

import java.util.List;

public class TestHisListFragment extends TestFragment {

    private RecyclerView                                  rv;
    private TestHistoryAdapter                            adapter;
    private InteractionHistoryHelper interactionHistoryHelper;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.frg_testhislist, container, false);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helper must exist before iniRecyclerView queries the history through it.
        initHelper();
        findView(view);
        iniRecyclerView();
    }

    private void findView(View view) {
        rv = (RecyclerView) view.findViewById(R.id.rv);
    }

    private void iniRecyclerView() {
        // `test` is set in onAttach, so the host already supplies the class id here.
        List<HistoryBean> his = interactionHistoryHelper.queryAllTestRecord(BaseApplication.getLoginUserBean().getUserid(), test.getClsid());
        adapter = new TestHistoryAdapter(his);
        adapter.setOnItemClickListener(new TestHistoryAdapter.OnItemClickListener() {
            public void onItemClick(View view, HistoryBean historyBean) {
                // A paper id of 0 marks a single-question record, which is opened by record id.
                // Any other value opens the whole paper.
                if (historyBean.getPaperid() == 0) {
                    test.showTestRecordQuestion(historyBean.getRecordid());
                } else {
                    test.showTestedPaperRecord(historyBean.getPaperid());
                }
            }
        });
        rv.setAdapter(adapter);
        rv.addItemDecoration(new BottomLineItemDecoration());
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void initHelper(){
        // Creates the helper only once, so the update methods can call this before use without
        // replacing it.
        if (interactionHistoryHelper == null) {
            interactionHistoryHelper = new InteractionHistoryHelper();
        }
    }

    public void updateRecordByPaperid(long id) {
        initHelper();
        TestPaper testPaper = TestPaperDaoHelper.getInstance().getDataById(id);
        // Inserts at position 0 so the newest entry shows first. adapter only exists after
        // onViewCreated, so calling this before then throws NullPointerException.
        adapter.add(0, interactionHistoryHelper.createNewHistroyBean(testPaper));
    }

    public void updateRecordByRecordid(long id) {
        initHelper();
        TestRecord testRecord = TestRecordDaoHelper.getInstance().getDataById(id);
        // Same as updateRecordByPaperid, but it builds the history row from a single test record.
        adapter.add(0, interactionHistoryHelper.createNewHistroyBean(testRecord));
    }
}
