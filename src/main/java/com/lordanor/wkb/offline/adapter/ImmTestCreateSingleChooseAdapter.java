/*
 * Drives a RecyclerView of single-choice questions being edited. Each row holds one
 * TeachQuestion's number, its option-count controls and a delete button shown in edit mode. Unlike
 * ImmTestCreateQuestAdapter it has no type selector. It overrides changeState from
 * BaseImmTestCreateAdapter and gets the delete listener through the inherited
 * getOnItemDeleteListener. Clicks change the shared TeachQuestion objects and the caller's list
 * directly, then notify the adapter so rows are rebound from the model.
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

public class ImmTestCreateSingleChooseAdapter extends BaseImmTestCreateAdapter {

    /**
     * The add button hides at 5 options and the remove button at 2 or fewer.
     */
    private final static int MIN_OPTIONS = 2;
    private final static int MAX_OPTIONS = 5;

    /**
     * Kept as passed, so deletions change the caller's list.
     */
    private List<TeachQuestion> questions;
    private boolean isEditMode = false;

    public ImmTestCreateSingleChooseAdapter(List<TeachQuestion> questions) {
        this.questions = questions;
    }

    /**
     * Rebinds all rows, since the delete button's state depends on isEditMode.
     */
    @Override
    public void changeState(boolean isEdit) {
        this.isEditMode = isEdit;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return questions == null ? 0 : questions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        final TeachQuestion teachQuestion = questions.get(position);
        // Set on every bind, so counts changed by the add and remove clicks show after the next
        // notifyDataSetChanged.
        itemViewHolder.im_options.setOptions(teachQuestion.getOptionnum());
        itemViewHolder.tv_index.setText((position + 1) + "");

        // For example, 5 options hides add, 2 hides remove, and 3 or 4 shows both.
        itemViewHolder.iv_add_option.setVisibility(teachQuestion.getOptionnum() >= MAX_OPTIONS ? View.INVISIBLE : View.VISIBLE);
        itemViewHolder.iv_remove_option.setVisibility(teachQuestion.getOptionnum() > MIN_OPTIONS ? View.VISIBLE : View.INVISIBLE);

        itemViewHolder.iv_add_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows remove when leaving 2 options and hides add on reaching 5, before the full
                // rebind.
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
                // With 2 or fewer options the click only hides remove; at 4, for example, the
                // count drops to 3 and add reappears.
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
                    // At least one question must remain, so deleting the only row shows a toast
                    // instead.
                    if (getItemCount() == 1) {
                        BaseApplication.showToast(BaseApplication.context().getString(R.string.imm_test_min_quest_num));
                    } else {
                        // Rebinds rows from position to the end so their numbers and captured
                        // positions shift: deleting index 0 of 3 rebinds 2 rows.
                        questions.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, getItemCount() - position);
                        // The listener comes from the base class and may be unset.
                        if (getOnItemDeleteListener() != null) {
                            getOnItemDeleteListener().onDelete(v, position);
                        }
                    }
                }
            });
        } else {
            // Clears any listener left over from an earlier edit-mode bind of this recycled
            // holder.
            itemViewHolder.iv_delete.setVisibility(View.GONE);
            itemViewHolder.iv_delete.setOnClickListener(null);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_imm_test_create_single_choose, parent, false));
    }


    /**
     * The views are bound in the constructor, before onBindViewHolder uses them.
     */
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
            ButterKnife.bind(this, itemView);
        }
    }

}
