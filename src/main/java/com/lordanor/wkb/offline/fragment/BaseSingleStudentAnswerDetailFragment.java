/*
 * Shows one student's answer statistics for a paper: correct and submitted counts and rates, a
 * half-circle progress view, the answer time and a five-column grid of per-question results.
 * onViewCreated reads paperid, userid and recordid from the arguments and passes them to the
 * subclass's getHelper. That one helper then feeds both the grid adapter and the summary texts.
 * ButterKnife binds the views in onCreateView and unbinds them in onDestroyView.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.offline.adapter.SingleStudentAnswerDetailAdapter;
import com.lordanor.wkb.offline.helper.BaseSingleAnswerDetailHelper;
import com.lordanor.wkb.offline.utils.TimeUtils;
import com.lordanor.wkb.offline.view.HalfCircleProgressView;

public abstract class BaseSingleStudentAnswerDetailFragment extends Fragment {
    @Bind(R.id.rv)
    RecyclerView rv;
    @Bind(R.id.hcp)
    HalfCircleProgressView hcp;
    @Bind(R.id.tv_answer_right_num)
    AppCompatTextView tv_answer_right_num;
    @Bind(R.id.tv_answer_right_rate)
    AppCompatTextView tv_answer_right_rate;
    @Bind(R.id.tv_answer_time)
    AppCompatTextView tv_answer_time;
    @Bind(R.id.tv_submit_rate)
    AppCompatTextView tv_submit_rate;
    @Bind(R.id.tv_submit_num)
    AppCompatTextView tv_submit_num;
    /**
     * Column count of the result grid.
     */
    private static final int SPAN_COUNT = 5;
    private long paperid;
    private int userid;
    private long recordid;

    /**
     * Built only while null, so if the view is recreated the same helper and its first ids are
     * kept.
     */
    private BaseSingleAnswerDetailHelper singleAnswerDetailHelper;

    protected abstract BaseSingleAnswerDetailHelper getHelper(int userid, long paperid, long recordid);

    private void initRecyclerView() {
        SingleStudentAnswerDetailAdapter singleStudentAnswerDetailAdapter = new SingleStudentAnswerDetailAdapter(singleAnswerDetailHelper);
        rv.setLayoutManager(new GridLayoutManager(getActivity(), SPAN_COUNT));
        rv.setAdapter(singleStudentAnswerDetailAdapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = View.inflate(container.getContext(), R.layout.frg_single_student_answer_detail, null);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the ids must be read before the helper is built, and the helper must
        // exist before the adapter and the summary use it.
        getIntentData();
        initHelper();
        initRecyclerView();
        showAnswerDetail();
    }

    private void showAnswerDetail() {
        int rightNum = singleAnswerDetailHelper.getRightNum();
        int allNum = singleAnswerDetailHelper.getAllNum();
        int submitNum = singleAnswerDetailHelper.getSubmitNum();
        long answerTime = singleAnswerDetailHelper.getAnswerTime(userid);
        // The correct count is shown out of the submitted answers, not out of all questions.
        tv_answer_right_num.setText("(" + rightNum + "/" + submitNum + ")");
        // Integer percentage that is cut down, not rounded: 7 right of 9 submitted gives 700/9 =
        // 77, shown as "77%". With 0 submitted the unset string is shown and no division happens.
        tv_answer_right_rate.setText(submitNum == 0 ? getString(R.string.unset) : rightNum * 100 / submitNum + "%");
        hcp.setProgress(rightNum, allNum);
        tv_answer_time.setText(TimeUtils.getStringByFormat(answerTime, TimeUtils.dateFormatMS));
        tv_submit_num.setText("(" + submitNum + "/" + allNum + ")");
        // Same rule for submissions: 9 of 12 gives 900/12 = 75, shown as "75%"; allNum 0 shows the
        // unset string.
        tv_submit_rate.setText(allNum == 0 ? getString(R.string.unset) : submitNum * 100 / allNum + "%");
    }

    private void initHelper() {
        if (singleAnswerDetailHelper == null) {
            singleAnswerDetailHelper = getHelper(userid, paperid, recordid);
        }
    }

    private void getIntentData() {
        // Arguments are required; a missing key reads as 0 by Bundle's defaults.
        Bundle bundle = getArguments();
        paperid = bundle.getLong("paperid");
        userid = bundle.getInt("userid");
        recordid = bundle.getLong("recordid");
    }
}
