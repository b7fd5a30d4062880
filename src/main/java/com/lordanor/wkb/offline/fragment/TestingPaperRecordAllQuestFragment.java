/*
 * Shows every question of the parent's paper in a five-column grid, and a tap on a cell makes the
 * parent open that question in the pager. The parent supplies the questions, the class id and the
 * testing status. It calls updateAnswerNum to redraw the counts and updateTitle to show the start
 * time. Leaving while a test runs asks for confirmation first, and confirming sends the stop
 * message before popping.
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
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.offline.adapter.TestingPaperRecordAllAdapter;
import com.lordanor.wkb.offline.itemdecoration.GridItemDecoration;
import com.lordanor.wkb.offline.utils.ParamsUtil;
import com.lordanor.wkb.offline.utils.RaceUtil;
import com.lordanor.wkb.view.TitleBar;

import java.util.List;

import app.dialog.CustomAlertDialog;

public class TestingPaperRecordAllQuestFragment extends TestFragment {
    private TitleBar tb;
    private RecyclerView rv;
    private TextView tv_title;
    private TestingPaperRecordAllAdapter adapter;

    public static TestingPaperRecordAllQuestFragment newInstance() {
        TestingPaperRecordAllQuestFragment fragment = new TestingPaperRecordAllQuestFragment();
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_testing_paper_record_all, null);
    }

    /**
     * findView must run first, because initTitle and initRecyclerView use the views it finds.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        initTitle();
        initRecyclerView();
    }

    private void initTitle() {
        tb.setLeftText(getString(R.string.back));
        tb.setTitle(getString(R.string.test_please_answer_seriously));
        tb.showLeftText();
        tb.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    private void findView(View view) {
        tb = (TitleBar) view.findViewById(R.id.tb);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        rv = (RecyclerView) view.findViewById(R.id.rv);
    }

    private void initRecyclerView() {
        // The questions stay null when there is no parent. Adapter positions match the zero-based
        // indexes in the parent's list, so they go straight to showSingle.
        final TestingPaperFragment parentFrg = getParentFrg();
        List<TeachQuestion> questions = null;
        if (parentFrg != null) {
            questions = parentFrg.getParams();
        }
        adapter = new TestingPaperRecordAllAdapter(questions, getParentFrg().getClsid());
        adapter.setOnItemClickListener(new TestingPaperRecordAllAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, TeachQuestion teachQuestion, int position) {
                if (parentFrg != null) {
                    parentFrg.showSingle(position);
                }
            }
        });
        rv.setAdapter(adapter);
        // Five cells per row.
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        rv.addItemDecoration(new GridItemDecoration());
    }

    /**
     * Does nothing before the view exists, since tv_title is still null then.
     */
    public void updateTitle(String content) {
        if (tv_title != null) {
            tv_title.setText(content);
        }
    }

    public TestingPaperFragment getParentFrg() {
        // The cast needs this fragment to be a child of TestingPaperFragment; another parent type
        // throws ClassCastException.
        return (TestingPaperFragment) getParentFragment();
    }

    /**
     * 展示答案人数
     */
    public void updateAnswerNum() {
        // Redraws all cells so the adapter can show new counts; adapter is null until the view is
        // created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 返回后退按钮
     */
    public void back() {
        // While answering, leaving needs confirmation: cancel just closes the dialog, and the
        // second button closes it, sends the stop message and pops. When not answering it pops
        // right away.
        if (getParentFrg().isTesting()) {
            new CustomAlertDialog(getActivity()).setTitle(BaseApplication.resources().getString(R.string.test_ensure_exit_testing_paper))
                    .addCancel(new CustomAlertDialog.ButtonClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            dialog.close();
                        }
                    })
                    .addBtn(1, BaseApplication.resources().getString(R.string.menu_logout), new CustomAlertDialog.ButtonClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            //点击登出的时候
                            dialog.close();
                            sendEndMsg();
                            //退出使用当前的页面
                            pop();
                        }
                    }).show();
        } else {
            pop();
        }
    }

    /**
     * The same stop message the parent sends when it ends the test.
     */
    private void sendEndMsg() {
        RaceUtil.getInstance().send(ParamsUtil.getStopRaceJson());
    }
}
