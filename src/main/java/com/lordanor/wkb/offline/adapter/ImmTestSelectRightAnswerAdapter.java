/*
 * Shows each TeachQuestion as a numbered row where the user picks the correct answer, and writes
 * each pick straight back into that question's correct field. onBindViewHolder uses the judge
 * options view for type "03" and the choice options view for every other type. It seeds the chosen
 * view from the stored answer and attaches a listener that edits that answer. Choice answers are
 * kept as one comma-joined string, which sortAnswer re-sorts after every change.
 */
package com.lordanor.wkb.offline.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.offline.view.ImmTestSelectRightAnswerOptions;
import com.lordanor.wkb.offline.view.ImmTestSelectRightJudgeAnswerOptions;

import java.util.Arrays;
import java.util.List;

public class ImmTestSelectRightAnswerAdapter extends RecyclerView.Adapter {
    private List<TeachQuestion> questions;

    /**
     * The list reference is stored as given, so the answer edits made in the listeners change the
     * caller's TeachQuestion objects.
     */
    public ImmTestSelectRightAnswerAdapter(List<TeachQuestion> questions) {
        this.questions = questions;
    }

    @Override
    public int getItemCount() {
        return questions == null ? 0 : questions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        final TeachQuestion teachQuestion = questions.get(position);
        // Type "01" is labelled single choice and "02" multiple choice; any other value, including
        // null, gets the judge label.
        itemViewHolder.tv_type.setText("01".equals(teachQuestion.getType()) ? BaseApplication.context()
                .getString(R.string.test_single) : "02".equals(teachQuestion.getType()) ? BaseApplication
                .context().getString(R.string.test_mutil) : BaseApplication.context().getString(R.string.test_judge));

        // Visibility is toggled on every bind because a recycled row may last have shown the other
        // kind of question.
        if ("03".equals(teachQuestion.getType())) {
            shoeJudge(itemViewHolder);
            itemViewHolder.im_judge_options.canCheck(true);
            itemViewHolder.im_judge_options.setOptions(teachQuestion.getOptionnum());
            // An empty or null stored answer is passed as null rather than as an empty string.
            itemViewHolder.im_judge_options.setRightAnswer(TextUtils.isEmpty(teachQuestion.getCorrect()) ? null : teachQuestion.getCorrect());
            // Each bind replaces the row's previous listener. The new one captures this position's
            // teachQuestion, so clicks edit the question now shown.
            itemViewHolder.im_judge_options.setOnCheckChangeListener(new ImmTestSelectRightJudgeAnswerOptions.OnCheckChangeListener() {
                @Override
                public void OnCheckChange(View view, boolean isChecked, int position, int checkedId) {
                    // The answer follows the checked box's text: the right string stores
                    // imm_test_judge_T, the wrong string stores imm_test_judge_F, and any other
                    // text leaves it unchanged. isChecked is not read.
                    String text = ((CheckBox) view).getText().toString();
                    Log.i(TAG, text);
                    if (BaseApplication.context().getString(R.string.right).equals(text)) {
                        teachQuestion.setCorrect(BaseApplication.context().getString(R.string.imm_test_judge_T));
                    } else if (BaseApplication.context().getString(R.string.wrong).equals(text)) {
                        teachQuestion.setCorrect(BaseApplication.context().getString(R.string.imm_test_judge_F));
                    }
                }
            });
        } else {
            showChoose(itemViewHolder);
            itemViewHolder.im_options.canCheck(true);
            // Passes 0 for single choice ("01") and 1 for any other non-judge type.
            itemViewHolder.im_options.setCurrentState("01".equals(teachQuestion.getType()) ? 0 : 1);
            itemViewHolder.im_options.setOptions(teachQuestion.getOptionnum());
            // The stored answer is split on commas into one entry per chosen option, e.g. "A,C"
            // becomes {"A","C"}.
            itemViewHolder.im_options.setRightAnswer(TextUtils.isEmpty(teachQuestion.getCorrect()) ? null : teachQuestion
                    .getCorrect().split(","));
            itemViewHolder.im_options.setOnCheckChangeListener(new ImmTestSelectRightAnswerOptions.OnCheckChangeListener
                    () {
                @Override
                public void OnCheckChange(View view, boolean isChecked, int position, int checkedId) {
                    String text = ((CheckBox) view).getText().toString();
                    Log.i(TAG, text);

                    // Checking appends the option text and unchecking removes every copy of it,
                    // e.g. stored "A,C" plus checked "B" gives "A,C,B", later sorted to "A,B,C".
                    String correctOrigin = teachQuestion.getCorrect();
                    if (isChecked) {
                        if (!TextUtils.isEmpty(correctOrigin)) {
                            teachQuestion.setCorrect(correctOrigin + "," + text);
                        } else {
                            teachQuestion.setCorrect(text);
                        }
                    } else {
                        if (!TextUtils.isEmpty(correctOrigin)) {
                            // Matching entries are blanked, then the rest are joined with a
                            // trailing comma each and cut at the last comma, e.g. "A,B" minus "A"
                            // gives "B," then "B". If nothing is left, lastIndexOf returns -1 and
                            // the answer becomes empty.
                            String[] split = correctOrigin.split(",");
                            for (int i = 0; i < split.length; i++) {
                                if (text.equals(split[i])) {
                                    split[i] = "";
                                }
                            }
                            StringBuilder answer = new StringBuilder();
                            for (int i = 0; i < split.length; i++) {
                                if (!TextUtils.isEmpty(split[i])) {
                                    answer.append(split[i]);
                                    answer.append(",");
                                }
                            }
                            if (answer.lastIndexOf(",") <= 0) {
                                teachQuestion.setCorrect("");
                            } else {
                                teachQuestion.setCorrect(answer.toString().substring(0, answer.lastIndexOf(",")));
                            }
                        }
                    }
                    // Runs after both branches so the stored answer ends up sorted whichever way
                    // the box changed.
                    teachQuestion.setCorrect(sortAnswer(teachQuestion.getCorrect()));
                    Log.i(TAG, teachQuestion.getCorrect());
                }
            });
        }
        itemViewHolder.tv_index.setText((position+1) + "");
    }

    /**
     * Sorts the comma-separated entries in natural String order and rejoins them, e.g. "C,A"
     * becomes "A,C". Null or empty input, or input that splits into no entries such as ",",
     * returns the empty string.
     */
    private String sortAnswer(String origin) {
        if (!TextUtils.isEmpty(origin)) {
            String[] split = origin.split(",");
            if (null != split && split.length > 0) {
                Arrays.sort(split);
                StringBuilder result = new StringBuilder();
                for (int i = 0; i < split.length; i++) {
                    result.append(split[i]);
                    result.append(",");
                }
                return result.toString().substring(0, result.lastIndexOf(","));
            }
            return "";
        }
        return "";
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                .item_imm_test_select_right_answer, viewGroup, false);
        return new ItemViewHolder(inflate);
    }

    /**
     * These fields are filled by ButterKnife.bind from the row layout's ids.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_type)
        TextView tv_type;
        @Bind(R.id.im_judge_options)
        ImmTestSelectRightJudgeAnswerOptions im_judge_options;
        @Bind(R.id.im_options)
        ImmTestSelectRightAnswerOptions im_options;
        @Bind(R.id.tv_index)
        TextView tv_index;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * INVISIBLE hides the choice view but, unlike GONE, keeps its layout space; showChoose does
     * the reverse.
     */
    private void shoeJudge(ItemViewHolder itemView) {
        itemView.im_judge_options.setVisibility(View.VISIBLE);
        itemView.im_options.setVisibility(View.INVISIBLE);
    }

    private void showChoose(ItemViewHolder itemView) {
        itemView.im_judge_options.setVisibility(View.INVISIBLE);
        itemView.im_options.setVisibility(View.VISIBLE);
    }

    /**
     * Log tag for the answer-change messages written by the listeners.
     */
    private static final String TAG = "ImmTestSelectRight";
}
