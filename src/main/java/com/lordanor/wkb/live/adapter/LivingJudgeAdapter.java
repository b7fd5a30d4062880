/*
 * Shows true/false results: the top row shows the correct symbol taken from judgeanswer, the right
 * rate as group 0's size over submitCount, and a link that toggles group 0. Option headers show
 * the opposite symbol with their share of all participants. Member rows get nothing beyond the
 * name the base class sets.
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

public class LivingJudgeAdapter extends BaseLivingTestResultAdapter {
    public LivingJudgeAdapter(List<List<MessageData>> datas, String quest_type, List<String> correct, String
            judgeanswer, int count) {
        super(datas, quest_type, correct, judgeanswer, count);
    }

    /**
     * "1" maps to √; any other value, null included, maps to ×.
     */
    private String getCorrect() {
        if ("1".equals(judgeanswer)) {
            return "√";
        } else {
            return "×";
        }
    }

    @Override
    protected RecyclerView.ViewHolder getTopViewHolder(@NonNull ViewGroup parent) {
        View topView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_living_test_top, parent, false);
        return new TopHolder(topView);
    }

    @Override
    protected void showOption(RecyclerView.ViewHolder holder, int groupPos) {
        HeaderHolder headerHolder = (HeaderHolder) holder;
        // The inverse of getCorrect, so this header labels the other answer.
        headerHolder.tv_answer.setText("1".equals(judgeanswer) ? "×" : "√");
        headerHolder.iv_indicate.setVisibility(View.VISIBLE);
        headerHolder.iv_indicate.setImageResource(R.drawable.test_answer_detail_gray);
        headerHolder.pb_rate.setProgressDrawable(BaseApplication.context().getDrawable(R.drawable
                .layer_list_horizontal_progressbar_gray));
        // Truncated like the base header: 2 of 9 gives 20000 / 9 = 2222, then / 100 = 22.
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
        topHolder.tv_type.setText(BaseApplication.context().getString(R.string.test_judge));
        // Truncated right rate over submissions: 3 of 8 gives 30000 / 8 = 3750, then / 100 = 37,
        // shown as 37%; a zero submitCount prints 0%.
        topHolder.test_right_rate.setText((submitCount == 0 ? 0 : NumberFormat.getInstance().format
                (allDatas.get(0).size() * 10000 / submitCount / 100)) + "%");
        topHolder.tv_right_answer.setText(getCorrect());
        topHolder.tv_right_answer.setTextSize(40);

        // The raw counts behind that rate, as (3/8).
        topHolder.tv_right_num.setText("(" + allDatas.get(0).size() + "/" + submitCount + ")");

        topHolder.tv_see_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollaspe(0);
            }
        });
    }
}
