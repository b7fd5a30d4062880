/*
 * Shows multiple-choice results: option headers take a letter from their group index and get a
 * green bar and indicator when that letter is among the correct answers. The top row joins the
 * correct letters, shows group 0's size over submitCount as the right rate, and toggles group 0.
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
import java.util.List;

public class LivingMutilAdapter extends BaseLivingTestResultAdapter {
    public LivingMutilAdapter(List<List<MessageData>> datas, String quest_type, List<String> correct, String
            judgeanswer, int count) {
        super(datas, quest_type, correct, judgeanswer, count);
    }

    /**
     * Joins the answers in list order with no separator: [A, C] gives AC.
     */
    private String getCorrect() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < correct.size(); i++) {
            builder.append(correct.get(i));
        }
        return builder.toString();
    }

    @Override
    protected RecyclerView.ViewHolder getTopViewHolder(@NonNull ViewGroup parent) {
        View top = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_living_test_top, parent, false);
        return new TopHolder(top);
    }

    @Override
    protected void showOption(RecyclerView.ViewHolder holder, final int groupPos) {
        HeaderHolder headerHolder = (HeaderHolder) holder;
        // Group 1 is A, group 2 is B and so on, because group 0 is the top row.
        String op = (char) (groupPos - 1 + 65) + "";
        headerHolder.tv_answer.setText(op);
        // An exact string match against the correct list, so only single capital-letter entries
        // can turn a header green.
        boolean isGreen = correct.contains(op);
        headerHolder.iv_indicate.setVisibility(isGreen ? View.VISIBLE : View.INVISIBLE);
        headerHolder.pb_rate.setProgressDrawable(isGreen ? BaseApplication.context().getDrawable(R.drawable
                .layer_list_horizontal_progressbar_green) : BaseApplication.context().getDrawable(R.drawable
                .layer_list_horizontal_progressbar_gray));

        // Truncated share of all participants, as in the base header.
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
        topHolder.tv_type.setText(BaseApplication.context().getString(R.string.test_mutil));
        // Truncated right rate over submissions: 5 of 6 gives 50000 / 6 = 8333, then / 100 = 83;
        // zero submissions print 0%.
        topHolder.test_right_rate.setText((submitCount == 0 ? 0 : NumberFormat.getInstance().format
                (allDatas.get(0).size() * 10000 / submitCount / 100)) + "%");
        topHolder.tv_right_answer.setText(getCorrect() + "");

        topHolder.tv_right_num.setText("(" + allDatas.get(0).size() + "/" + submitCount + ")");

        topHolder.tv_see_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollaspe(0);
            }
        });
    }
}
