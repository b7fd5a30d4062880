/*
 * Shows one row per TeachQuestion with its 1-based index, the question's answer count and, beside
 * it, a slash and the number of members in the given class. The member total is counted once
 * through TeachClazzMemberDaoHelper when the adapter is built, and row clicks go to an optional
 * listener.
 */
package com.lordanor.wkb.offline.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;

import java.util.List;

public class TestingPaperRecordAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, TeachQuestion bean, int position);
    }

    /**
     * Counted once in the constructor and shared by every row, so it is not refreshed if the class
     * roster changes later.
     */
    private int classMemberNum = 0;
    private List<TeachQuestion> mDatas;
    private TestingPaperRecordAllAdapter.OnItemClickListener onItemClickListener;

    public TestingPaperRecordAllAdapter(List<TeachQuestion> mDatas, int classId) {
        this.mDatas = mDatas;
        classMemberNum = TeachClazzMemberDaoHelper.getInstance().countByClsid(classId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_testing_paper_record_all, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        final TeachQuestion teachQuestion = mDatas.get(position);
        // Index is 1-based, so position 0 shows 1.
        holder.tv_index.setText(position + 1 + "");
        holder.tv_sub_num.setText(teachQuestion.getAnswernum() < 10 ? "" + teachQuestion.getAnswernum() : teachQuestion.getAnswernum() + "");
        // Rendered with a leading slash, e.g. a class of 30 members shows /30 next to the answer
        // count.
        holder.tv_all_num.setText("/" + (classMemberNum < 10 ? ("" + classMemberNum) : classMemberNum));

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener set after binding still receives clicks;
                // with none set, clicks are ignored.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, teachQuestion, position);
                }
            }
        });
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_index, tv_sub_num, tv_all_num;

        public ItemViewHolder(View itemView) {
            super(itemView);

            tv_index = (TextView) itemView.findViewById(R.id.tv_index);
            tv_sub_num = (TextView) itemView.findViewById(R.id.tv_sub_num);
            tv_all_num = (TextView) itemView.findViewById(R.id.tv_all_num);
        }
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    public void setOnItemClickListener(TestingPaperRecordAllAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
