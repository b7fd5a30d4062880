/*
 * Adapts a caller-supplied list of TeachQuestion objects to RecyclerView rows that show each
 * question's 1-based number. A shared edit-mode flag, switched through changeState, decides
 * whether every row shows a delete button. Deleting removes the question from the same list object
 * the caller passed in, then notifies the RecyclerView and any delete listener from the base
 * adapter. Row views are found by ButterKnife through ItemViewHolder.
 */
package com.lordanor.wkb.offline.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.offline.view.ImmTestJudgeQuestOptions;

import java.util.List;

public class ImmTestCreateJudgeAdapter extends BaseImmTestCreateAdapter {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.item_imm_test_create_judge, parent, false);
        return new ItemViewHolder(contentView);
    }

    /**
     * The caller's list is stored as is, so removals made here are seen by the caller, and outside
     * changes are seen here.
     */
    private List<TeachQuestion> questions;
    /**
     * Read on every bind, so a change only reaches rows that are bound again. changeState triggers
     * that for all of them.
     */
    private boolean isEditMode = false;

    public ImmTestCreateJudgeAdapter(List<TeachQuestion> questions) {
        this.questions = questions;
    }

    @Override
    public void changeState(boolean isEditMode) {
        this.isEditMode = isEditMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list rather than failing.
        return questions == null ? 0 : questions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        final TeachQuestion question = questions.get(position);
        // The expression is evaluated left to right, so position 0 gives 0 + 1 = 1 and then "1",
        // not "01".
        itemViewHolder.tv_index.setText(position + 1 + "");
        if (isEditMode) {
            itemViewHolder.iv_delete.setVisibility(View.VISIBLE);
            itemViewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItemCount() == 1) {
                        //至少保留一道题，不能删除
                        BaseApplication.showToast(BaseApplication.context().getString(R.string.imm_test_min_quest_num));
                    } else {
                        // The position was captured when the row was bound. Removing shifts later
                        // rows up, and the range-changed call rebinds them so their captured
                        // positions and numbers are refreshed. For example, with 5 rows and index
                        // 1 deleted, 4 remain, and rows 1 to 3 are rebound.
                        questions.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, getItemCount() - position);
                        if (getOnItemDeleteListener() != null) {
                            // The listener receives the index that was just removed, after the
                            // list has already shrunk.
                            getOnItemDeleteListener().onDelete(v, position);
                        }
                    }
                }
            });
        } else {
            // Holders are recycled, so the listener is cleared as well as hidden. Otherwise a
            // reused holder could keep a delete action for another position.
            itemViewHolder.iv_delete.setVisibility(View.GONE);
            itemViewHolder.iv_delete.setOnClickListener(null);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.im_options)
        ImmTestJudgeQuestOptions im_options;
        @Bind(R.id.tv_index)
        TextView tv_index;
        @Bind(R.id.iv_delete)
        ImageView iv_delete;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fills the @Bind fields through the matching ViewBinder. Any missing id fails here,
            // when the holder is created.
            ButterKnife.bind(this, itemView);
        }
    }

}
