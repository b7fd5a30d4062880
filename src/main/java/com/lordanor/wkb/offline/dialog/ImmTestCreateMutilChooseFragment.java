/*
 * Question page for type 1, capped at 99 questions on single adds, and always allowed to start.
 */
package com.lordanor.wkb.offline.dialog;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.offline.adapter.BaseImmTestCreateAdapter;
import com.lordanor.wkb.offline.adapter.ImmTestCreateMutilChooseAdapter;
import com.lordanor.wkb.offline.helper.ImmTestHelperManager;

import java.util.List;

public class ImmTestCreateMutilChooseFragment extends BaseImmTestCreateFragment {

    private static final int MAX_QUEST_COUNT = 99;

    public static BaseImmTestCreateFragment newInstance() {
        ImmTestCreateMutilChooseFragment fragment = new ImmTestCreateMutilChooseFragment();
        return fragment;
    }

    @Override
    protected boolean checkCanStart() {
        // This type needs no peer version check, so sendStartMsg always sends.
        return true;
    }

    @Override
    public BaseImmTestCreateAdapter getAdapter(List<TeachQuestion> questions) {
        return new ImmTestCreateMutilChooseAdapter(questions);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void realAddQuestion() {
        List<TeachQuestion> questions = ImmTestHelperManager.getInstance().getQuestionsByType(getType());
        // At 99 questions it shows a toast and adds nothing; the base addQuestion still refreshes
        // and notifies.
        if (questions != null && questions.size() >= MAX_QUEST_COUNT) {
            BaseApplication.showToast(BaseApplication.context().getString(R.string.imm_test_most_quest_count));
            return;
        }
        ImmTestHelperManager.getInstance().addNewQuestionsByType(getType());
    }

    @Override
    protected void realBatchAdd(int count) {
        ImmTestHelperManager mgr = ImmTestHelperManager.getInstance();
        if (mgr == null) return;
        // The batch clears this type's questions and then adds count new ones, with no cap applied
        // here.
        mgr.clearAllByType(getType());
        for (int i = 0; i < count; i++) {
            mgr.addNewQuestionsByType(getType());
        }
    }
}
