/*
 * Shows single-choice results: the top row shows the first correct answer, group 0's size over
 * submitCount as the right rate, and a link that toggles group 0. The remaining headers are
 * labeled only with the wrong options, built once in the constructor from dataCount letters minus
 * the correct ones, in order.
 */
package com.lordanor.wkb.live.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.live.bean.MessageData;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class LivingSingleAdapter extends BaseLivingTestResultAdapter {

    /**
     * Letters of the wrong options in order; header group g takes entry g-1.
     */
    private List<String> options;

    public LivingSingleAdapter(List<List<MessageData>> datas, String quest_type, List<String> correct, String
            judgeanswer, int dataCount, int count) {
        super(datas, quest_type, correct, judgeanswer, count);
        options = new ArrayList<>();
        // dataCount 4 with correct [B] gives A, B, C, D, and removeAll then leaves A, C, D for
        // groups 1, 2 and 3.
        for (int i = 0; i < dataCount; i++) {
            options.add((char) (i + 65) + "");
        }
        options.removeAll(correct);
    }

    @Override
    protected RecyclerView.ViewHolder getTopViewHolder(@NonNull ViewGroup parent) {
        View top = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_living_test_top, parent, false);
        return new TopHolder(top);
    }

    @Override
    protected void showOption(RecyclerView.ViewHolder holder, int groupPos) {
        HeaderHolder headerHolder = (HeaderHolder) holder;
        // Needs at least groupPos entries; group 1 gets the first wrong letter.
        headerHolder.tv_answer.setText(options.get(groupPos - 1));
        headerHolder.iv_indicate.setVisibility(View.VISIBLE);
        headerHolder.iv_indicate.setImageResource(R.drawable.test_answer_detail_gray);

        // Truncated share of all participants: 1 of 3 gives 10000 / 3 = 3333, then / 100 = 33.
        String rate = NumberFormat.getInstance().format(allCount == 0 ? 0 : Math.round(allDatas.get(groupPos).size() * 10000 / allCount
                / 100));
        headerHolder.pb_rate.setProgress(Integer.parseInt(rate));
        headerHolder.tv_percent.setText(rate + "%");
    }

    @Override
    protected void showItem(RecyclerView.ViewHolder holder, int posInGroup, MessageData data) {

    }

    @Override
    protected void showTop(RecyclerView.ViewHolder holder) {
        TopHolder topHolder = (TopHolder) holder;
        topHolder.tv_type.setText(BaseApplication.context().getString(R.string.test_single));
        // Truncated right rate over submissions; a zero submitCount prints 0%.
        topHolder.test_right_rate.setText((submitCount == 0 ? 0 : NumberFormat.getInstance().format
                (allDatas.get(0).size() * 10000 / submitCount / 100)) + "%");
        // Needs at least one correct answer, and only the first is shown.
        topHolder.tv_right_answer.setText("" + correct.get(0));

        topHolder.tv_right_num.setText("(" + allDatas.get(0).size() + "/" + submitCount + ")");

        topHolder.tv_see_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollaspe(0);
            }
        });
    }
}
