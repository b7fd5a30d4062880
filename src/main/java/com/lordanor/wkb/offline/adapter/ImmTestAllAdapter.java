/*
 * Numbered list of test records showing correct answers over answered ones and a whole-number
 * correct rate. Taps are reported with the record and its position, and the list passed in is kept
 * by reference.
 */
package com.lordanor.wkb.offline.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.TestRecord;

import java.text.NumberFormat;
import java.util.List;

public class ImmTestAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TestRecord> mDatas;
    private OnItemClickListener onItemClickListener;

    public ImmTestAllAdapter(List<TestRecord> mDatas) {
        this.mDatas = mDatas;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        final TestRecord testRecord = mDatas.get(position);
        // Row numbers start at 1 for position 0.
        itemViewHolder.tv_index.setText((position + 1) + "");
        // Both branches turn the count into plain decimal text, e.g. 7 shows "7" and 12 shows
        // "12".
        itemViewHolder.tv_sub_num.setText((testRecord.getCorrectnum() < 10 ? ("" + testRecord.getCorrectnum()) : testRecord.getCorrectnum()) + "");
        itemViewHolder.tv_all_num.setText("/" + (testRecord.getAnswernum() < 10 ? ("" + testRecord.getAnswernum()) : testRecord.getAnswernum()));
        // Integer arithmetic truncates to a whole percent: 7 correct of 9 gives 70000 / 9 = 7777,
        // then / 100 = 77, shown as " : 77%". Zero answered shows 0% without dividing.
        itemViewHolder.tv_right_rate.setText(" : " + (testRecord.getAnswernum() == 0 ? "0%" :
                NumberFormat.getInstance().format(testRecord.getCorrectnum() * 10000 / testRecord.getAnswernum() / 100) + "%"));
        // testRecord and position are captured at bind time and passed unchanged to the listener.
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, testRecord, position);
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tested_paper_record_all, parent, false);
        return new ItemViewHolder(inflate);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, TestRecord testRecord, int position);
    }


    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_index;
        private TextView tv_sub_num;
        private TextView tv_all_num;
        private TextView tv_right_rate;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_index = (TextView) itemView.findViewById(R.id.tv_index);
            tv_sub_num = (TextView) itemView.findViewById(R.id.tv_sub_num);
            tv_all_num = (TextView) itemView.findViewById(R.id.tv_all_num);
            tv_right_rate = (TextView) itemView.findViewById(R.id.tv_right_rate);
        }
    }
}
