/*
 * Shows every answered question of one tested paper as a five-column grid, under a header with the
 * paper's start time and how long the test took. It reads the record list and paper id from its
 * parent TestedPaperRecordFragment, so it only works as a child of that fragment, after the
 * parent's setParams. Tapping a cell hands the cell's position to the parent's showSingle, which
 * opens the single-question pager at that position. The back text first calls test.onBackPressed()
 * and then the parent's interceptBack. This fragment removes itself only when the parent does not
 * handle the back press.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.TestPaper;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.TestPaperDaoHelper;
import com.lordanor.wkb.offline.adapter.TestedPaperRecordAllAdapter;
import com.lordanor.wkb.offline.itemdecoration.GridItemDecoration;
import com.lordanor.wkb.offline.utils.TimeUtils;
import com.lordanor.wkb.view.TitleBar;

public class TestedPaperRecordAllQuestFragment extends TestFragment {
    private TitleBar tb;
    private RecyclerView rv;
    private TextView tv_title;
    private TestedPaperRecordAllAdapter adapter;

    private void findView(View view) {
        tb = (TitleBar) view.findViewById(R.id.tb);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        rv = (RecyclerView) view.findViewById(R.id.rv);
    }

    private void initRecyclerView() {
        TestedPaperRecordFragment parentFrg = getParentFrg();
        // The adapter gets the parent's records, or null when there is no parent fragment.
        adapter = new TestedPaperRecordAllAdapter(parentFrg == null ? null : parentFrg.getParams());
        adapter.setOnItemClickListener(new TestedPaperRecordAllAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, TestRecord data, int index) {
                if (parentFrg != null) {
                    // The index is the grid position, which is also the record's position in
                    // getParams(). The single-question pager later opens at that same page.
                    parentFrg.showSingle(index);
                }
            }
        });
        rv.setAdapter(adapter);
        // With five columns, 12 records fill rows of 5, 5 and 2.
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        rv.addItemDecoration(new GridItemDecoration());
    }

    private void initTitle() {
        tb.setLeftText(getString(R.string.back));
        tb.setTitle(getString(R.string.test_detail));
        tb.showLeftText();
        tb.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                test.onBackPressed();
                // The parent returns true only while its single-question view is showing, and it
                // closes that view itself. Otherwise this grid is the top view and is removed
                // here.
                if (!getParentFrg().interceptBack()) {
                    removeFragment();
                }
            }
        });
    }

    public static TestedPaperRecordAllQuestFragment newInstance() {
        return new TestedPaperRecordAllQuestFragment();
    }

    private void showPaperTitle() {
        TestedPaperRecordFragment parentFrg = getParentFrg();
        if (parentFrg == null) return;
        // The paper row is looked up by the parent's paper id. A missing row leaves both the title
        // and the duration unset.
        TestPaper data = TestPaperDaoHelper.getInstance().getDataById(parentFrg.getPaperid());
        String title = "", timeUsed = "";
        if (tv_title != null && data != null) {
            long time = TimeUtils.toDate(data.getStarttime()).getTime();
            // The start time string is parsed to epoch milliseconds and reformatted as
            // year-month-day hour:minute, followed by the localized "test" label.
            title = TimeUtils.getStringByFormat(time, TimeUtils.dateFormatYMDHM) + " " + getString(R.string.test);
            tv_title.setText(title);
        }
        // Without a paper row, the right text is never shown.
        if (data == null) return;
        tb.showRightText();
        // Duration is end minus start in milliseconds; for example, a start at 10:00 and an end at
        // 10:25 pass 1,500,000 to formatTime.
        timeUsed = getString(R.string.test_duration) + TimeUtils.formatTime(TimeUtils.toDate(data.getEndtime()).getTime() - TimeUtils.toDate(data.getStarttime()).getTime());
        tb.setRightText(timeUsed);
    }

    public TestedPaperRecordFragment getParentFrg() {
        // getParentFragment() returns null when this fragment has no parent fragment, and the cast
        // then yields null.
        return (TestedPaperRecordFragment) getParentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tested_paper_record_all, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be found first, because every later step writes to tb, tv_title or rv.
        findView(view);
        initTitle();
        initRecyclerView();
        showPaperTitle();
    }
}
