/*
 * Edits a caller-supplied list of TeachQuestion objects where each row can switch its question
 * between type codes "01", "02" and "03" with a three-segment tab. Code "03" shows the judge
 * options and hides the choice options together with ll_other_operation. Any other code shows the
 * choice options, with a count held in optionnum that the add and remove buttons keep between
 * MIN_OPTIONS and MAX_OPTIONS. Tab and button handlers write directly into the bound
 * TeachQuestion, so the list itself carries the edits. Count changes rebind every row through
 * notifyDataSetChanged, and an edit-mode flag set by changeState controls the delete button.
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

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.offline.view.ImmTestJudgeQuestOptions;
import com.lordanor.wkb.offline.view.ImmTestQuestOptions;

import java.util.List;

public class ImmTestCreateMixAdapter extends BaseImmTestCreateAdapter {

    /**
     * Held by reference. Type, option-count and delete edits all land in the caller's list.
     */
    private List<TeachQuestion> questions;

    public ImmTestCreateMixAdapter(List<TeachQuestion> questions) {
        this.questions = questions;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.item_imm_test_create_mix, parent, false);
        return new ItemViewHolder(contentView);
    }

    /**
     * Consulted during each bind. changeState rebinds all rows so the new value shows everywhere.
     */
    private boolean isEditMode = false;

    @Override
    public void changeState(boolean isEditMode) {
        this.isEditMode = isEditMode;
        notifyDataSetChanged();
    }

    /**
     * Bounds for a choice question's option count. The add button is hidden at 5, and the remove
     * button is hidden at 2 or fewer.
     */
    private static final int MIN_OPTIONS = 2;
    private static final int MAX_OPTIONS = 5;

    @Override
    public int getItemCount() {
        return questions == null ? 0 : questions.size();
    }

    /**
     * Redraws the choice options at 4, matching the setOptionnum(4) done before it in the tab
     * handler. Since 2 < 4 < 5, both buttons are shown.
     */
    private void resetOptions(ItemViewHolder itemViewHolder) {
        itemViewHolder.im_options.setOptions(4);
        itemViewHolder.iv_remove_option.setVisibility(View.VISIBLE);
        itemViewHolder.iv_add_option.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the hidden views' space in the layout, so the row does not change size when
     * switching between judge and choice.
     */
    private void showJudge(ItemViewHolder itemViewHolder) {
        itemViewHolder.im_judge_options.setVisibility(View.VISIBLE);
        itemViewHolder.im_options.setVisibility(View.INVISIBLE);
        itemViewHolder.ll_other_operation.setVisibility(View.INVISIBLE);
    }

    private void showChoose(ItemViewHolder itemViewHolder) {
        itemViewHolder.im_judge_options.setVisibility(View.INVISIBLE);
        itemViewHolder.im_options.setVisibility(View.VISIBLE);
        itemViewHolder.ll_other_operation.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        final TeachQuestion teachQuestion = questions.get(position);
        // Calling equals on the literal means a null type does not throw. Null or any code other
        // than "03" is treated as a choice question.
        if ("03".equals(teachQuestion.getType())) {
            showJudge(itemViewHolder);
        } else {
            showChoose(itemViewHolder);
            // Only choice rows set the option count. For judge rows, im_options keeps whatever the
            // recycled holder last showed, but it is hidden.
            itemViewHolder.im_options.setOptions(teachQuestion.getOptionnum());
        }
        itemViewHolder.tv_index.setText(position + 1 + "");
        // The title order fixes the tab indices used below: 0 for single choice, 1 for multiple
        // choice, 2 for judge.
        itemViewHolder.stl.setTabData(new String[]{
                BaseApplication.context().getString(R.string.single_choose),
                BaseApplication.context().getString(R.string.mutil_choose),
                BaseApplication.context().getString(R.string.judge)
        });
        // A recycled holder still carries a listener closed over its previous question. It is
        // cleared before the tab is set, so any callback during setCurrentTab reaches no question.
        itemViewHolder.stl.setOnTabSelectListener(null);
        // "01" maps to tab 0 and "02" to tab 1. Every other value, including "03" and null, maps
        // to tab 2.
        itemViewHolder.stl.setCurrentTab("01".equals(teachQuestion.getType()) ? 0 : ("02".equals(teachQuestion.getType()) ? 1 : 2));
        itemViewHolder.stl.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Views are updated directly here without notifying the adapter, and the new type
                // and count are written into the question for the next bind. Choosing a choice tab
                // always resets the count to 4, discarding any earlier count.
                switch (position) {
                    case 0:
                        teachQuestion.setType("01");
                        teachQuestion.setOptionnum(4);
                        resetOptions(itemViewHolder);
                        showChoose(itemViewHolder);
                        break;
                    case 1:
                        teachQuestion.setType("02");
                        teachQuestion.setOptionnum(4);
                        resetOptions(itemViewHolder);
                        showChoose(itemViewHolder);
                        break;
                    case 2:
                        teachQuestion.setType("03");
                        // A judge question is stored with a count of 2, and its choice-option
                        // controls are hidden.
                        teachQuestion.setOptionnum(2);
                        showJudge(itemViewHolder);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // Derived from the stored count. With 5, add is hidden and remove shown; with 2, remove is
        // hidden; with 3 or 4, both are shown.
        itemViewHolder.iv_add_option.setVisibility(teachQuestion.getOptionnum() >= MAX_OPTIONS ? View.INVISIBLE : View.VISIBLE);
        itemViewHolder.iv_remove_option.setVisibility(teachQuestion.getOptionnum() > MIN_OPTIONS ? View.VISIBLE : View.INVISIBLE);
        //增加选项
        itemViewHolder.iv_add_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler itself has no upper check. Values above MAX_OPTIONS are avoided only
                // because the button is hidden once the count reaches 5.
                if (teachQuestion.getOptionnum() <= MIN_OPTIONS) {
                    itemViewHolder.iv_remove_option.setVisibility(View.VISIBLE);
                }
                teachQuestion.setOptionnum(teachQuestion.getOptionnum() + 1);
                if (teachQuestion.getOptionnum() >= MAX_OPTIONS) {
                    itemViewHolder.iv_add_option.setVisibility(View.INVISIBLE);
                }
                // Rebinding every row makes onBindViewHolder call setOptions with the new count,
                // which redraws the options.
                notifyDataSetChanged();
            }
        });
        //减少选项
        itemViewHolder.iv_remove_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the minimum, the click only hides the button and leaves the count unchanged.
                if (teachQuestion.getOptionnum() <= MIN_OPTIONS) {
                    itemViewHolder.iv_remove_option.setVisibility(View.INVISIBLE);
                    return;
                }
                teachQuestion.setOptionnum(teachQuestion.getOptionnum() - 1);
                // MAX_OPTIONS - 1 is 4, and any decrement from at most 5 yields at most 4, so add
                // is shown again after every removal. For example, 5 becomes 4 and add reappears.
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
                        // The captured position is still correct here because the range-changed
                        // call rebinds the following rows with their shifted positions. For
                        // example, deleting index 2 of 6 rebinds rows 2 to 4.
                        questions.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, getItemCount() - position);

                        if (getOnItemDeleteListener() != null) {
                            // The listener gets the removed index after the list has shrunk.
                            getOnItemDeleteListener().onDelete(v, position);
                        }
                    }
                }
            });
        } else {
            // The listener is cleared along with hiding, so a recycled holder cannot delete a
            // question through an old closure.
            itemViewHolder.iv_delete.setVisibility(View.GONE);
            itemViewHolder.iv_delete.setOnClickListener(null);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.im_options)
        ImmTestQuestOptions im_options;
        @Bind(R.id.im_judge_options)
        ImmTestJudgeQuestOptions im_judge_options;
        @Bind(R.id.iv_add_option)
        ImageView iv_add_option;
        @Bind(R.id.iv_remove_option)
        ImageView iv_remove_option;
        @Bind(R.id.tv_index)
        TextView tv_index;
        @Bind(R.id.iv_delete)
        ImageView iv_delete;
        @Bind(R.id.stl)
        SegmentTabLayout stl;
        @Bind(R.id.ll_other_operation)
        View ll_other_operation;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // Populates the eight @Bind fields through the matching ViewBinder.
            ButterKnife.bind(this, itemView);
        }
    }

}
