/*
 * Shows test records as numbered rows of correct count, slash and answered count, then the correct
 * rate. For example, the third record with 7 of 9 correct reads 3, 7, /9 and " : 77%". A click
 * sends the record and its position to the listener set through setOnItemClickListener, which is
 * read at click time.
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

public class TestedPaperRecordAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<TestRecord> mDatas;
    private OnItemClickListener onItemClickListener;

    public TestedPaperRecordAllAdapter(List<TestRecord> datas) {
        mDatas = datas;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty. Binding reads the list directly, which happens only when
        // this count is above zero.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final TestRecord testRecord = mDatas.get(position);
        itemHolder.tv_index.setText((position + 1) + "");
        // Both branches give the plain decimal count, so 7 shows as "7" and 12 as "12".
        itemHolder.tv_sub_num.setText(testRecord.getCorrectnum() < 10 ? "" + testRecord.getCorrectnum() : testRecord.getCorrectnum() + "");
        itemHolder.tv_all_num.setText("/" + (testRecord.getAnswernum() < 10 ? "" + testRecord.getAnswernum() : testRecord.getAnswernum()));
        // Zero answers shows 0% without dividing. With whole-number counts, 7 of 9 gives 70000 / 9
        // = 7777, then 77, shown as 77%.
        itemHolder.tv_right_rate.setText(" : " + (testRecord.getAnswernum() == 0 ? "0%" : NumberFormat.getInstance().format(testRecord.getCorrectnum() * 10000 / testRecord.getAnswernum() / 100) + "%"));
        // The listener captures the record and position at bind time, so it reports them as they
        // were when this row was last bound.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(view, testRecord, position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tested_paper_record_all, parent, false);
        return new ItemViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, TestRecord data, int position);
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
