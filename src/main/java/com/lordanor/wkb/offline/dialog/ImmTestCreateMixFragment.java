/*
 * Question page for type 3, capped at 10 questions for both single and batch adds. A test may
 * start without restriction unless some question's type string is "03"; in that case the peer
 * version must be at least NEWEST_VERSION.
 */
package com.lordanor.wkb.offline.dialog;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.remote.ScreenShareManager;
import com.lordanor.wkb.offline.adapter.BaseImmTestCreateAdapter;
import com.lordanor.wkb.offline.adapter.ImmTestCreateMixAdapter;
import com.lordanor.wkb.offline.helper.ImmTestHelperManager;

import java.util.List;

public class ImmTestCreateMixFragment extends BaseImmTestCreateFragment {


    /**
     * Checked both by realAddQuestion and by realBatchAdd.
     */
    private static final int MAX_QUEST_COUNT = 10;

    public static BaseImmTestCreateFragment newInstance() {
        ImmTestCreateMixFragment fragment = new ImmTestCreateMixFragment();
        return fragment;
    }

    @Override
    protected boolean checkCanStart() {
        List<TeachQuestion> questions = ImmTestHelperManager.getInstance().getQuestionsByType(getType());
        boolean existSentence = false;
        // Stops at the first question whose type is "03"; the list is read without a null check.
        for (int i = 0; i < questions.size(); i++) {
            if ("03".equals(questions.get(i).getType())) {
                existSentence = true;
                break;
            }
        }
        // Reduces to "no such question, or version high enough". For example, one "03" question
        // with peer version 4 gives false, so the base class shows the unsupported toast.
        return !existSentence || (existSentence && ScreenShareManager.getInstance().getVersion() >= NEWEST_VERSION);
    }

    @Override
    public BaseImmTestCreateAdapter getAdapter(List<TeachQuestion> questions) {
        return new ImmTestCreateMixAdapter(questions);
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public void realAddQuestion() {
        List<TeachQuestion> questions = ImmTestHelperManager.getInstance().getQuestionsByType(getType());
        if (questions != null && questions.size() >= MAX_QUEST_COUNT) {
            BaseApplication.showToast(BaseApplication.context().getString(R.string.imm_test_mix_most_quest_count));
            return;
        }
        ImmTestHelperManager.getInstance().addNewQuestionsByType(getType());
    }

    @Override
    protected void realBatchAdd(int count) {
        // For example, a count of 11 shows a toast and leaves the current list untouched, though
        // the base batchAdd still refreshes the list and notifies the listener afterwards.
        if (count > MAX_QUEST_COUNT) {
            BaseApplication.showToast(BaseApplication.context().getString(R.string.imm_test_mix_most_quest_count));
            return;
        }
        ImmTestHelperManager mgr = ImmTestHelperManager.getInstance();
        if (mgr == null) return;
        // Within the cap, the old questions of this type are cleared first, so the result holds
        // exactly count questions.
        mgr.clearAllByType(getType());
        for (int i = 0; i < count; i++) {
            mgr.addNewQuestionsByType(getType());
        }
    }


}
