/*
 * Shows a caller-supplied list of TeachQuestion objects as rows, each with its number and a
 * choice-options view sized by the question's optionnum. Add and remove buttons change that count
 * within MIN_OPTIONS to MAX_OPTIONS by writing it back into the question, then rebind every row so
 * the options redraw. An edit-mode flag set through changeState shows a delete button, which
 * removes the question from the shared list unless it is the only one.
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
import com.lordanor.wkb.offline.view.ImmTestQuestOptions;

import java.util.List;

public class ImmTestCreateMutilChooseAdapter extends BaseImmTestCreateAdapter {

    /**
     * The same list object the caller supplied. Count changes and deletions modify it in place.
     */
    private List<TeachQuestion> questions;

    public ImmTestCreateMutilChooseAdapter(List<TeachQuestion> questions) {
        this.questions = questions;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.item_imm_test_create_mutil_choose, parent, false);
        return new ItemViewHolder(contentView);
    }

    private boolean isEditMode = false;

    @Override
    public void changeState(boolean isEditMode) {
        this.isEditMode = isEditMode;
        notifyDataSetChanged();
    }

    /**
     * Limits on a question's option count. Add disappears at 5, and remove disappears at 2 or
     * fewer.
     */
    private static final int MIN_OPTIONS = 2;
    private static final int MAX_OPTIONS = 5;

    @Override
    public int getItemCount() {
        return questions == null ? 0 : questions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        final TeachQuestion teachQuestion = questions.get(position);
        // The options view is always redrawn from the stored count. This is how the add and remove
        // clicks become visible after notifyDataSetChanged.
        itemViewHolder.im_options.setOptions(teachQuestion.getOptionnum());
        itemViewHolder.tv_index.setText(position + 1 + "");
        // For example, a count of 4 shows both buttons, 5 hides add, and 2 hides remove.
        itemViewHolder.iv_add_option.setVisibility(teachQuestion.getOptionnum() >= MAX_OPTIONS ? View.INVISIBLE : View.VISIBLE);
        itemViewHolder.iv_remove_option.setVisibility(teachQuestion.getOptionnum() > MIN_OPTIONS ? View.VISIBLE : View.INVISIBLE);
        //增加选项
        itemViewHolder.iv_add_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going up from 2 re-enables remove. No maximum check happens here; the button is
                // simply hidden once the count reaches 5.
                if (teachQuestion.getOptionnum() <= MIN_OPTIONS) {
                    itemViewHolder.iv_remove_option.setVisibility(View.VISIBLE);
                }
                teachQuestion.setOptionnum(teachQuestion.getOptionnum() + 1);
                if (teachQuestion.getOptionnum() >= MAX_OPTIONS) {
                    itemViewHolder.iv_add_option.setVisibility(View.INVISIBLE);
                }
                notifyDataSetChanged();
            }
        });
        //减少选项
        itemViewHolder.iv_remove_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 2 or fewer, the count is kept and only the button is hidden.
                if (teachQuestion.getOptionnum() <= MIN_OPTIONS) {
                    itemViewHolder.iv_remove_option.setVisibility(View.INVISIBLE);
                    return;
                }
                teachQuestion.setOptionnum(teachQuestion.getOptionnum() - 1);
                // After a decrement the count is at most 4, so add becomes visible again. For
                // example, 5 becomes 4.
                if (teachQuestion.getOptionnum() <= MAX_OPTIONS - 1) {
                    itemViewHolder.iv_add_option.setVisibility(View.VISIBLE);
                }
                notifyDataSetChanged();
            }
        });
        if (isEditMode) {
            itemViewHolder.iv_delete.setVisibility(View.VISIBLE);
            itemViewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItemCount() == 1) {
                        //至少保留一道题，不能删除
                        BaseApplication.showToast(BaseApplication.context().getString(R.string.imm_test_min_quest_num));
                    } else {
                        // Rows after the deleted one are rebound by the range-changed call, which
                        // refreshes their numbers and captured positions. For example, with 3 rows
                        // and index 0 removed, rows 0 and 1 are rebound.
                        questions.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, getItemCount() - position);

                        if (getOnItemDeleteListener() != null) {
                            getOnItemDeleteListener().onDelete(v, position);
                        }
                    }
                }
            });
        } else {
            // Clearing the listener stops a recycled holder from keeping a delete action bound to
            // an earlier position.
            itemViewHolder.iv_delete.setVisibility(View.GONE);
            itemViewHolder.iv_delete.setOnClickListener(null);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.im_options)
        ImmTestQuestOptions im_options;
        @Bind(R.id.iv_add_option)
        ImageView iv_add_option;
        @Bind(R.id.iv_remove_option)
        ImageView iv_remove_option;
        @Bind(R.id.tv_index)
        TextView tv_index;
        @Bind(R.id.iv_delete)
        ImageView iv_delete;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // Assigns the five @Bind fields through the matching ViewBinder.
            ButterKnife.bind(this, itemView);
        }
    }

}
