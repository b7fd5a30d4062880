/*
 * Drives a RecyclerView of TeachQuestion entries being edited. Each row shows the question's
 * number, its single- or multiple-choice type and its option count. onBindViewHolder copies a
 * question's state into its row and installs click listeners. These listeners change the
 * TeachQuestion in the list directly and then call notifyDataSetChanged, so every row is redrawn
 * from the model. changeState turns on edit mode, which shows a delete button on each row.
 * Deleting removes the entry from the caller's list and reports its position to the listener set
 * through setOnItemDeleteListener.
 */
package com.lordanor.wkb.offline.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.offline.view.ImmTestQuestOptions;

import java.util.List;

public class ImmTestCreateQuestAdapter extends RecyclerView.Adapter {

    /**
     * Bounds on the option count: the add button hides at 5 options and the remove button at 2 or
     * fewer.
     */
    private final static int MIN_OPTIONS = 2;
    private final static int MAX_OPTIONS = 5;

    /**
     * Stored as passed, so deletions here also change the caller's list.
     */
    private List<TeachQuestion> questions;
    private boolean isEditMode = false;
    private OnItemDeleteListener onItemDeleteListener;

    public ImmTestCreateQuestAdapter(List<TeachQuestion> questions) {
        this.questions = questions;
    }

    /**
     * Every row is rebound because the delete button's visibility and listener depend on this
     * flag.
     */
    public void changeState(boolean isEdit) {
        this.isEditMode = isEdit;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return questions == null ? 0 : questions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        final TeachQuestion teachQuestion = questions.get(position);
        itemViewHolder.im_options.setOptions(teachQuestion.getOptionnum());
        // Numbers are 1-based, so position 0 shows as "1".
        itemViewHolder.tv_index.setText((position + 1) + "");

        // Type "01" checks single choice; any other value, null included, checks multiple choice.
        if ("01".equals(teachQuestion.getType())) {
            itemViewHolder.rg_type.check(R.id.rb_single);
        } else {
            itemViewHolder.rg_type.check(R.id.rb_multiple);
        }

        // Writes the type code to the model, then redraws so the checked button is set again from
        // the model.
        itemViewHolder.rb_single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teachQuestion.setType("01");
                notifyDataSetChanged();
            }
        });

        itemViewHolder.rb_multiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teachQuestion.setType("02");
                notifyDataSetChanged();
            }
        });

        // Example: with 5 options add is hidden and remove shown; with 2, add shows and remove
        // hides; with 3, both show.
        itemViewHolder.iv_add_option.setVisibility(teachQuestion.getOptionnum() >= MAX_OPTIONS ? View.INVISIBLE : View.VISIBLE);
        itemViewHolder.iv_remove_option.setVisibility(teachQuestion.getOptionnum() > MIN_OPTIONS ? View.VISIBLE : View.INVISIBLE);

        itemViewHolder.iv_add_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates this row's buttons at once, before the rebind: going from 2 to 3 shows
                // remove, and going from 4 to 5 hides add.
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

        itemViewHolder.iv_remove_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 2 or fewer options nothing is removed; otherwise, for example, 5 becomes 4
                // and add is shown again.
                if (teachQuestion.getOptionnum() <= MIN_OPTIONS) {
                    itemViewHolder.iv_remove_option.setVisibility(View.INVISIBLE);
                } else {
                    teachQuestion.setOptionnum(teachQuestion.getOptionnum() - 1);
                    if (teachQuestion.getOptionnum() <= MAX_OPTIONS - 1) {
                        itemViewHolder.iv_add_option.setVisibility(View.VISIBLE);
                    }
                    notifyDataSetChanged();
                }
            }
        });

        if (isEditMode) {
            itemViewHolder.iv_delete.setVisibility(View.VISIBLE);
            itemViewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last remaining question cannot be deleted, and a toast explains this.
                    if (getItemCount() == 1) {
                        BaseApplication.showToast(BaseApplication.context().getString(R.string.imm_test_min_quest_num));
                    } else {
                        // position was captured when the row was bound. The range notice rebinds
                        // the later rows, so their numbers and captured positions follow the
                        // shorter list: removing index 1 of 4 leaves 3 rows and rebinds positions
                        // 1 and 2, a count of 3 - 1 = 2.
                        questions.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, getItemCount() - position);
                        // The listener is optional and is called only after the list and the
                        // adapter have been updated.
                        if (onItemDeleteListener != null) {
                            onItemDeleteListener.onDelete(v, position);
                        }
                    }
                }
            });
        } else {
            // A recycled holder may still carry a listener from an edit-mode bind, so the button
            // is both hidden and detached.
            itemViewHolder.iv_delete.setVisibility(View.GONE);
            itemViewHolder.iv_delete.setOnClickListener(null);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_imm_test_create_quest, parent, false));
    }

    /**
     * The constructor fills the views through ButterKnife.bind, so they are ready before the first
     * onBindViewHolder call.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.rg_type)
        RadioGroup rg_type;
        @Bind(R.id.im_options)
        ImmTestQuestOptions im_options;
        @Bind(R.id.iv_add_option)
        ImageView iv_add_option;
        @Bind(R.id.iv_remove_option)
        ImageView iv_remove_option;
        @Bind(R.id.tv_index)
        TextView tv_index;
        @Bind(R.id.rb_single)
        RadioButton rb_single;
        @Bind(R.id.rb_multiple)
        RadioButton rb_multiple;
        @Bind(R.id.iv_delete)
        ImageView iv_delete;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener;
    }

    /**
     * position is the index the removed entry had before the removal.
     */
    public interface OnItemDeleteListener {
        void onDelete(View view, int position);
    }

}
