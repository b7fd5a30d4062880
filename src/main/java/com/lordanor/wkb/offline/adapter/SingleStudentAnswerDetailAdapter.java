/*
 * Shows one student's answers as a numbered list, one row per TestAnswer taken from the helper
 * when the adapter is built. For each row it looks up the matching question through the helper,
 * then shows the submitted answer, the correct answer, a right/wrong icon and a colored background
 * from comparing the two. Choice questions (types "01" and "02") show answer letters with commas
 * removed, while other types show a right or wrong string. The list is read only once, in the
 * constructor.
 */
package com.lordanor.wkb.offline.adapter;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.BaseQuestion;
import com.lordanor.wkb.db.bean.TestAnswer;
import com.lordanor.wkb.offline.helper.BaseSingleAnswerDetailHelper;
import com.lordanor.wkb.util.ScreenUtils2;

import java.util.List;

public class SingleStudentAnswerDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row data, fetched from the helper once; it may be null, in which case getItemCount reports
     * zero rows.
     */
    private List<TestAnswer> list;

    /**
     * Resolves each answer's question id to its BaseQuestion at bind time.
     */
    private BaseSingleAnswerDetailHelper singleAnswerDetailHelper;

    public SingleStudentAnswerDetailAdapter(BaseSingleAnswerDetailHelper singleAnswerDetailHelper) {
        this.list = singleAnswerDetailHelper.getTestAnswers();
        this.singleAnswerDetailHelper = singleAnswerDetailHelper;
    }


    // "01" is single choice, "02" is multiple choice; anything else is treated as true/false
    private boolean isSinleOrMutilChoose(String type) {
        // type must not be null, since equals is called on it directly.
        return type.equals("01") || type.equals("02");
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        TestAnswer testAnswer = list.get(position);
        // question is null when the helper has no match for the id; noDesc below covers that case.
        BaseQuestion question = singleAnswerDetailHelper.getQuestByQuestId(testAnswer.getQuestid());
        // An answer that is null or empty counts as not submitted and shows the not_submit string.
        boolean noSubmit = TextUtils.isEmpty(testAnswer.getAnswer());
        // Without a question or a correct answer there is nothing to compare against, so the
        // answer view, icon and red background are all skipped.
        boolean noDesc = question == null || TextUtils.isEmpty(question.getCorrect());
        // Choice answers, and answers whose question is not found, drop their commas, so "A,C"
        // shows as "AC". Other types show "right" only
        // when the answer equals the imm_test_judge_T string, and "wrong" otherwise.
        viewHolder.tv_submit_answer.setText(noSubmit ? BaseApplication.context().getString(R.string.not_submit) :
                question != null && !isSinleOrMutilChoose(question.getType()) ? BaseApplication.context().getString(R.string.imm_test_judge_T).equals(testAnswer.getAnswer()) ?
                        BaseApplication.context().getString(R.string.right) :
                        BaseApplication.context().getString(R.string.wrong) : testAnswer.getAnswer().replaceAll(",", ""));
        // With no correct answer shown, the submitted answer gets 19dp of padding above and below
        // instead of 10dp.
        if (noDesc) {
            viewHolder.tv_answer.setVisibility(View.GONE);
            viewHolder.tv_submit_answer.setPadding(0, ScreenUtils2.dpToPx(19.0F), 0, ScreenUtils2.dpToPx(19.0F));
        } else {
            viewHolder.tv_answer.setVisibility(View.VISIBLE);
            viewHolder.tv_submit_answer.setPadding(0, ScreenUtils2.dpToPx(10.0F), 0, ScreenUtils2.dpToPx(10.0F));
            // question is non-null here because noDesc is false; a correct answer "B,D" on a
            // multiple-choice question shows as "BD".
            viewHolder.tv_answer.setText(!isSinleOrMutilChoose(question.getType()) ? BaseApplication.context().getString(R.string.imm_test_judge_T).equals(question.getCorrect()) ?
                    BaseApplication.context().getString(R.string.right) :
                    BaseApplication.context().getString(R.string.wrong) : question.getCorrect().replaceAll(",", ""));
        }
        // The icon and the red/green color need both a submitted and a correct answer.
        if (!noSubmit && !noDesc) {
            viewHolder.iv_t_f.setVisibility(View.VISIBLE);
            // The raw strings are compared with their commas, so "A,C" matches only "A,C", not
            // "C,A".
            boolean isRight = question == null ? false : testAnswer.getAnswer().equals(question.getCorrect());
            viewHolder.iv_t_f.setImageResource(isRight ? R.drawable.answer_right : R.drawable.answer_wrong);
            // Green marks a right answer and red a wrong one.
            viewHolder.tv_answer.setBackgroundColor(isRight ? ContextCompat.getColor(BaseApplication.context(), R.color.theme2_green) : ContextCompat.getColor(BaseApplication.context(), R.color.red));
        } else {
            // INVISIBLE keeps the icon's space in the row, unlike GONE.
            viewHolder.iv_t_f.setVisibility(View.INVISIBLE);
            // Resetting to green matters because holders are reused, and a red background from an
            // earlier row would otherwise stay.
            viewHolder.tv_answer.setBackgroundColor(ContextCompat.getColor(BaseApplication.context(), R.color.theme2_green));
        }
        // Positions are zero-based, so position 0 shows "1".
        viewHolder.tv_index.setText(position + 1 + "");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, whatever the question type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_student_answer_detail_choice, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Its four views are filled by ButterKnife.bind in the constructor.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_submit_answer)
        AppCompatTextView tv_submit_answer;
        @Bind(R.id.tv_index)
        AppCompatTextView tv_index;
        @Bind(R.id.iv_t_f)
        ImageView iv_t_f;
        @Bind(R.id.tv_answer)
        AppCompatTextView tv_answer;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
