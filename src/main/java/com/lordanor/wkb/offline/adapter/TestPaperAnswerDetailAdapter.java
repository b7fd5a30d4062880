/*
 * Shows a list of strings, one per row, each put into the row's tv_index view. The list is kept by
 * reference, so the caller must notify the adapter after changing it.
 */
package com.lordanor.wkb.offline.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.wkb.R;

import java.util.List;

public class TestPaperAnswerDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> mDatas;

    public TestPaperAnswerDetailAdapter(List<String> datas) {
        mDatas = datas;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns an ItemViewHolder.
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.tv_index.setText(mDatas.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test_paper_answer_detail, parent, false);
        return new ItemViewHolder(view);
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_index;
        private TextView tv_sub_num;
        private TextView tv_all_num;
        private TextView tv_right_rate;

        /**
         * Looks up the row's text views once per inflated row, so binding does not search the view
         * tree again.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_index = (TextView) itemView.findViewById(R.id.tv_index);
            tv_sub_num = (TextView) itemView.findViewById(R.id.tv_sub_num);
            tv_all_num = (TextView) itemView.findViewById(R.id.tv_all_num);
            tv_right_rate = (TextView) itemView.findViewById(R.id.tv_right_rate);
        }
    }
}
