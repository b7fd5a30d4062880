/*
 * Question page for type 2, capped at 99 questions. A test can start only if the peer version
 * reported by ScreenShareManager is at least NEWEST_VERSION.
 */
package com.lordanor.wkb.offline.dialog;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.remote.ScreenShareManager;
import com.lordanor.wkb.offline.adapter.BaseImmTestCreateAdapter;
import com.lordanor.wkb.offline.adapter.ImmTestCreateJudgeAdapter;
import com.lordanor.wkb.offline.helper.ImmTestHelperManager;

import java.util.List;

public class ImmTestCreateJudgeFragment extends BaseImmTestCreateFragment {

    /**
     * Only realAddQuestion checks this cap; realBatchAdd here adds as many questions as it is
     * given.
     */
    private static final int MAX_QUEST_COUNT = 99;

    public static BaseImmTestCreateFragment newInstance() {
        ImmTestCreateJudgeFragment fragment = new ImmTestCreateJudgeFragment();
        return fragment;
    }

    @Override
    protected boolean checkCanStart() {
        return ScreenShareManager.getInstance().getVersion() >= NEWEST_VERSION;
    }

    @Override
    public BaseImmTestCreateAdapter getAdapter(List<TeachQuestion> questions) {
        return new ImmTestCreateJudgeAdapter(questions);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void realAddQuestion() {
        List<TeachQuestion> questions = ImmTestHelperManager.getInstance().getQuestionsByType(getType());
        // At 99 questions it shows a toast and adds nothing, but the base addQuestion still
        // refreshes the list and notifies the listener.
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
        // The batch replaces the list: the existing questions of this type are cleared and then
        // count new ones are added, so a count of 0 leaves the list empty.
        mgr.clearAllByType(getType());
        for (int i = 0; i < count; i++) {
            mgr.addNewQuestionsByType(getType());
        }
    }
}
