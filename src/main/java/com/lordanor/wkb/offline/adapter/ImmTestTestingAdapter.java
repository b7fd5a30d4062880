/*
 * Shows one progress circle per question, numbered from 1. The questions of every map entry are
 * flattened into one sequence in the map's iteration order. getItemCount sums the list sizes.
 * onBindViewHolder finds each position's question through getTeaQuestionByPos and passes that
 * question's answer count, with the fixed memberCount, to the circle.
 */
package com.lordanor.wkb.offline.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.offline.view.CircleProgressView;

import java.util.List;
import java.util.Map;

public class ImmTestTestingAdapter extends RecyclerView.Adapter {
    private Map<Integer, List<TeachQuestion>> teaQuestionMap;
    /**
     * Passed to every progress circle as the second argument; set only in the constructor.
     */
    private int memberCount;

    public ImmTestTestingAdapter(Map<Integer, List<TeachQuestion>> teaQuestionMap, int memberCount) {
        this.teaQuestionMap = teaQuestionMap;
        this.memberCount = memberCount;
    }

    /**
     * Walks the lists in map order with a running index i and returns the question whose index
     * equals page. For example, with lists [a,b] then [c], page 2 returns c. Past the last
     * question it returns null.
     */
    private TeachQuestion getTeaQuestionByPos(int page) {
        int i = 0;
        for (Map.Entry<Integer, List<TeachQuestion>> entry : teaQuestionMap.entrySet()) {
            List<TeachQuestion> value = entry.getValue();
            for (int i1 = 0; i1 < value.size(); i1++) {
                if (page == i) {
                    return value.get(i1);
                }
                i++;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null map gives no rows, so the unguarded lookup in getTeaQuestionByPos is never
        // reached for it.
        if (null == teaQuestionMap) {
            return 0;
        }
        int result = 0;
        for (Map.Entry<Integer, List<TeachQuestion>> entry : teaQuestionMap.entrySet()) {
            result += entry.getValue().size();
        }
        return result;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        TeachQuestion teachQuestion = getTeaQuestionByPos(position);
        // A missing question counts as zero answers.
        int answerNum = null == teachQuestion ? 0 : teachQuestion.getAnswernum();
        itemViewHolder.cpv.setProgress(answerNum, memberCount, 1);
        itemViewHolder.tv_count.setText((position + 1) + "");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_imm_test_testing, viewGroup,
                false);
        return new ItemViewHolder(inflate);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.cpv)
        CircleProgressView cpv;
        @Bind(R.id.tv_count)
        TextView tv_count;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
