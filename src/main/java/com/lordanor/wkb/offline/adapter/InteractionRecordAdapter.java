/*
 * Lists past test records, one row per HistoryBean. Each row shows a kind label, a numbered title
 * with start time and question count, a correct rate and a duration. The two add methods insert or
 * append a record and redraw the whole list. A click on a row passes that row's bean to the
 * listener set through setOnItemClickListener, which is typed as
 * TestHistoryAdapter.OnItemClickListener.
 */
package com.lordanor.wkb.offline.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

public class InteractionRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<HistoryBean> datas;
    private TestHistoryAdapter.OnItemClickListener onItemClickListener;

    /**
     * The list is used as given and must not be null, since getItemCount and both add methods call
     * it without a check.
     */
    public InteractionRecordAdapter(List<HistoryBean> datas) {
        this.datas = datas;
    }

    /**
     * Null beans are ignored; the position follows List.add, so it must lie between 0 and the
     * current size.
     */
    public void add(int position, HistoryBean bean) {
        if (bean == null)
            return;
        datas.add(position, bean);
        notifyDataSetChanged();
    }

    public void add(HistoryBean bean) {
        if (bean == null)
            return;
        datas.add(bean);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        final HistoryBean historyBean = datas.get(position);
        // The type code is mapped in two steps. First "01" becomes 2, "02" becomes 1, "03" becomes
        // 0 and "04" becomes 3. Then 0 and 1 share the choose-question label, 2 gets imm_test and
        // 3 gets lessonpack_test. Any other or empty code leaves the label empty.
        int type = -1;
        String typeString = historyBean.getType();
        String type_type = "";
        if (!TextUtils.isEmpty(typeString)) {
            switch (typeString) {
                case "01":
                    type = 2;
                    break;
                case "02":
                    type = 1;
                    break;
                case "03":
                    type = 0;
                    break;
                case "04":
                    type = 3;
                    break;

                default:
                    break;
            }
            switch (type) {
                case 0:
                case 1:
                    type_type = BaseApplication.context().getString(R.string.intration_choose_question_to_test);
                    break;
                case 2:
                    type_type = BaseApplication.context().getString(R.string.imm_test);
                    break;
                case 3:
                    type_type = BaseApplication.context().getString(R.string.lessonpack_test);
                    break;

                default:
                    break;
            }
        }
        itemViewHolder.tv_type.setText(type_type + "");
        String question_count;
        // The question-count suffix is added only when the count is non-zero.
        if (historyBean.getQuestcount() != 0) {
            question_count = "(" + historyBean.getQuestcount() + "题)";
        } else {
            question_count = "";
        }
        itemViewHolder.tv_title.setText((position + 1) + "." + TimeUtils.getStringByFormat(historyBean.getStarttime(),
                TimeUtils.dateFormatYMDHM) + " " + BaseApplication.context().getString(R.string.test) +
                question_count);
        String finalNumberCount;
        // With no answers the rate shows 0, which avoids dividing by zero.
        if (historyBean.getAnswernum() == 0) {
            finalNumberCount = "0";
        } else {
            // With integer counts, scaling by 10000 and then dividing by 100 yields a whole
            // percent. For example, 3 correct of 7 gives 30000/7 = 4285, then 4285/100 = 42, shown
            // as "42%".
            finalNumberCount = NumberFormat.getInstance().format(historyBean.getCorrectnum() * 10000 /
                    historyBean.getAnswernum() / 100);
        }
        itemViewHolder.tv_right_rate.setText(finalNumberCount + "%");
        itemViewHolder.tv_duration.setText(historyBean.getDuration());

        // The listener field is read at click time, so a listener set after binding still receives
        // clicks.
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, historyBean);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_interaction_record,
                viewGroup, false);
        return new ItemViewHolder(inflate);
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_type;
        private TextView tv_title;
        private TextView tv_right_rate;
        private TextView tv_duration;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_right_rate = (TextView) itemView.findViewById(R.id.tv_right_rate);
            tv_duration = (TextView) itemView.findViewById(R.id.tv_duration);
        }
    }

    public void setOnItemClickListener(TestHistoryAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * 当item被点击的时候 点击事件结果回调
         *
         * @param v    当前View
         * @param bean 当前数据
         */
        void onItemClick(View v, HistoryBean bean);
    }
}
