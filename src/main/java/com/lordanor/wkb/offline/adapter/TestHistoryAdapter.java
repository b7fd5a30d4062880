/*
 * Shows past test sessions, one row per HistoryBean, with a numbered title, the correct rate, the
 * answer time and how many submitted out of the total. The constructor's list is kept by
 * reference: the add methods insert into that same list and redraw every row. A row click sends
 * its bean to the listener set through setOnItemClickListener, if one is set.
 */
package com.lordanor.wkb.offline.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.offline.entity.HistoryBean;
import com.lordanor.wkb.offline.utils.TimeUtils;

import java.text.NumberFormat;
import java.util.List;

public class TestHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Same list object the caller passed in. Changes made to it outside the add methods show only
     * after the caller notifies the adapter.
     */
    private List<HistoryBean> datas;
    private OnItemClickListener onItemClickListener;

    public TestHistoryAdapter(List<HistoryBean> datas) {
        this.datas = datas;
    }

    /**
     * A null bean is dropped silently. The index follows List.add rules, so it must lie between 0
     * and the current size.
     */
    public void add(int index, HistoryBean data) {
        if (data == null) return;
        datas.add(index, data);
        // Rebinds all rows, which also renumbers them, because each row number comes from its
        // position.
        notifyDataSetChanged();
    }

    public void add(HistoryBean data) {
        if (data == null) return;
        datas.add(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TestHistoryViewHolder h = (TestHistoryViewHolder) holder;
        final HistoryBean data = datas.get(position);
        // The title is position plus one, a dot, the start time in the TimeUtils.dateFormatYMDHM
        // format and the test label. The quest_num text is added only when the question count is
        // nonzero.
        h.tv_type.setText((position + 1) + "." + TimeUtils.getStringByFormat(data.getStarttime(), TimeUtils.dateFormatYMDHM) + " " + BaseApplication.context().getString(R.string.test)
                + (data.getQuestcount() == 0 ? "" : String.format(BaseApplication.context().getString(R.string.quest_num), data.getQuestcount())));
        // A zero answer count shows 0% without dividing. With whole-number counts, 7 of 9 gives
        // 70000 / 9 = 7777, then 7777 / 100 = 77, shown as 77%.
        h.tv_right_rate.setText(BaseApplication.context().getString(R.string.right_rate) + (data.getAnswernum() == 0 ? "0%" : NumberFormat.getInstance().format(data.getCorrectnum() * 10000 / data.getAnswernum() / 100) + "%"));
        h.tv_duration.setText(BaseApplication.context().getString(R.string.answer_time) + (data.getDuration()));
        h.tv_answer_num.setText(String.format(BaseApplication.context().getString(R.string.who_submit), data.getAnswernum(), data.getAllnum()));
        // A fresh listener on each bind makes a recycled row report its current bean. The listener
        // field is read at click time, so a listener set later still takes effect.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) onItemClickListener.onItemClick(view, data);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_test_history, parent, false);
        return new TestHistoryViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, HistoryBean data);
    }

    private static class TestHistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_type;
        private TextView tv_right_rate;
        private TextView tv_duration;
        private TextView tv_answer_num;

        public TestHistoryViewHolder(View itemView) {
            super(itemView);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            tv_right_rate = (TextView) itemView.findViewById(R.id.tv_right_rate);
            tv_duration = (TextView) itemView.findViewById(R.id.tv_duration);
            tv_answer_num = (TextView) itemView.findViewById(R.id.tv_answer_num);
        }
    }
}
