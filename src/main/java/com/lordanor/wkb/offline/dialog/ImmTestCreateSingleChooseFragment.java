/*
 * Single-choose page of the quiz builder: it supplies its list adapter and uses type 0 as its key
 * for every question lookup and change in ImmTestHelperManager. Single additions stop at 99
 * questions, while a batch add replaces all questions of this type with the requested number.
 */
package com.lordanor.wkb.offline.dialog;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.offline.adapter.BaseImmTestCreateAdapter;
import com.lordanor.wkb.offline.adapter.ImmTestCreateSingleChooseAdapter;
import com.lordanor.wkb.offline.helper.ImmTestHelperManager;

import java.util.List;

public class ImmTestCreateSingleChooseFragment extends BaseImmTestCreateFragment {


    /**
     * Checked only in realAddQuestion; realBatchAdd does not check it, and the dialog's batch
     * counts are 5 to 20.
     */
    private static final int MAX_QUEST_COUNT = 99;

    public static BaseImmTestCreateFragment newInstance() {
        ImmTestCreateSingleChooseFragment fragment = new ImmTestCreateSingleChooseFragment();
        return fragment;
    }

    @Override
    public BaseImmTestCreateAdapter getAdapter(List<TeachQuestion> questions) {
        return new ImmTestCreateSingleChooseAdapter(questions);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void realAddQuestion() {
        List<TeachQuestion> questionsByType = ImmTestHelperManager.getInstance().getQuestionsByType(getType());
        // At 99 existing questions a toast appears and nothing is added, while at 98 one more
        // brings the total to 99. A null list counts as under the cap.
        if(questionsByType != null && questionsByType.size()>=MAX_QUEST_COUNT){
            BaseApplication.showToast(BaseApplication.context().getString(R.string.imm_test_most_quest_count));
            return;
        }
        ImmTestHelperManager.getInstance().addNewQuestionsByType(getType());
    }

    @Override
    protected boolean checkCanStart() {
        return true;
    }

    @Override
    protected void realBatchAdd(int count) {
        ImmTestHelperManager instance = ImmTestHelperManager.getInstance();
        if (instance == null) return;
        instance.clearAllByType(getType());
        for (int i = 0; i < count; i++) {
            instance.addNewQuestionsByType(getType());
        }
    }
}
