/*
 * Shows every answer record of one test paper as a five-column grid and, on a tap, opens the
 * per-question answer screen at that record's position. initView fixes the order of work: views
 * are found, paperid and fromdb are read from the intent, the records are queried by that paperid,
 * and only then are the adapter and the paper header built, since each step reads fields the step
 * before it set. The header loads the paper from the database again to show its start time and
 * duration.
 */
package com.lordanor.wkb.offline.ui;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.db.bean.TestPaper;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.TestPaperDaoHelper;
import com.lordanor.wkb.offline.adapter.ImmTestAllAdapter;
import com.lordanor.wkb.offline.helper.ImmTestHelperManager;
import com.lordanor.wkb.offline.helper.TestPaperRecordHelper;
import com.lordanor.wkb.offline.itemdecoration.GridItemDecoration;
import com.lordanor.wkb.offline.utils.TimeUtils;
import com.lordanor.wkb.view.TitleBar;

import java.util.List;

/**
 * 随堂测试/测试详情
 */
public class ImmTestAllDetail extends BaseActivity {

    private TitleBar tb;
    private TextView tv_title;
    private RecyclerView rv;

    private ImmTestAllAdapter adapter;

    private TestPaperRecordHelper testPaperRecordHelper;

    /**
     * Falls back to 0 when the intent has no "paperid" extra, so the queries below then look up
     * paper 0.
     */
    private long paperid;
    private List<TestRecord> list;
    /**
     * Passed on to the answer screen to say whether its questions come from the database.
     */
    private boolean fromdb;

    @Override
    protected int getLayoutId() {
        return R.layout.act_imm_test_all;
    }

    @Override
    public void initView() {
        super.initView();

        findView();
        getIntentData();
        initHelper();
        initTitle();
        initRecyclerView();

        showPaperTitle();
    }

    private void findView() {
        tb = (TitleBar) findViewById(R.id.tb);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rv = (RecyclerView) findViewById(R.id.rv);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        paperid = intent.getLongExtra("paperid", 0);
        fromdb = intent.getBooleanExtra("fromdb", false);
    }

    private void initHelper() {
        testPaperRecordHelper = new TestPaperRecordHelper();
        // The list is handed to the adapter as it is in initRecyclerView, so it must be loaded
        // before that call.
        list = testPaperRecordHelper.queryRecordByPaperId(paperid);
    }


    private void initTitle() {
        tb.setLeftText(getString(R.string.back));
        tb.setTitle(getString(R.string.test_detail));
        tb.showLeftText();
        tb.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initRecyclerView() {
        adapter = new ImmTestAllAdapter(list);
        adapter.setOnItemClickListener(new ImmTestAllAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, TestRecord record, int position) {
                Intent intent = new Intent(ImmTestAllDetail.this, ImmTestAnswerDetail.class);
                // The tapped grid position becomes the page that ImmTestAnswerDetail opens first.
                intent.putExtra("index", position);
                intent.putExtra("paperid", paperid);
                // ImmTestAnswerDetail clears and destroys the shared test manager in onDestroy, so
                // once the manager reports destroyed, the next screen is told to read questions
                // from the database whatever fromdb says.
                intent.putExtra("fromdb", ImmTestHelperManager.getInstance().isDestoryed() ? true : fromdb);
                startActivity(intent);
            }
        });
        rv.setAdapter(adapter);
        rv.setLayoutManager(new GridLayoutManager(this, 5));
        rv.addItemDecoration(new GridItemDecoration());
    }

    private void showPaperTitle() {
        TestPaper data = TestPaperDaoHelper.getInstance().getDataById(paperid);
        // Without a stored paper the title text keeps its layout value.
        if (tv_title != null && data != null) {
            tv_title.setText(TimeUtils.getStringByFormat(TimeUtils.toDate(data.getStarttime()).getTime(), TimeUtils.dateFormatYMDHM) + " " + getString(R.string.test));
        }
        // The right text is shown even when no paper is found, and it then keeps whatever text it
        // already had.
        tb.showRightText();
        if (data != null) {
            // Duration is end minus start in milliseconds; a start of 10:00 and an end of 10:05
            // pass 300000 to formatTime.
            tb.setRightText(getString(R.string.test_duration)
                    + TimeUtils.formatTime(TimeUtils.toDate(data.getEndtime()).getTime()
                    - TimeUtils.toDate(data.getStarttime()).getTime()));
        }
    }

}
