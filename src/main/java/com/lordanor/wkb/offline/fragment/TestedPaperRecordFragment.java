/*
 * Hosts the review of one tested paper and switches between two child fragments: the all-questions
 * grid and the one-question pager. setParams must run before the view is created, because it
 * stores the paper id and requested type and loads the record list that both children read through
 * getParams, getPaperid and getIndex. curType records whether the single view sits on top, and
 * interceptBack uses it to close that view on back. showSingle is the one way into the single
 * view, and it stores the index the pager opens at.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.offline.helper.TestPaperRecordHelper;

import java.util.ArrayList;
import java.util.List;

public class TestedPaperRecordFragment extends TestFragment {
    public static final String TAG = "TestedPaperRecord";
    private static final int TYPE_ALL = 0;
    private static final int TYPE_SINGLE = 1;
    private TestedPaperRecordAllQuestFragment testedPaperRecordAllQuestFragment;
    private TestedPaperRecordSingleQuestFragment testedPaperRecordSingleQuestFragment;
    private TestPaperRecordHelper testPaperRecordHelper;
    private List<TestRecord> list;
    private long paperid;
    /**
     * Starts as TYPE_ALL, since the grid is always shown first.
     */
    private int curType = 0;
    private int index;
    /**
     * The type requested in setParams; TYPE_SINGLE makes the single view open as soon as the view
     * is created.
     */
    private int type;

    private void initFragment() {
        testedPaperRecordAllQuestFragment = TestedPaperRecordAllQuestFragment.newInstance();
        testedPaperRecordSingleQuestFragment = TestedPaperRecordSingleQuestFragment.newInstance();
    }

    private void initHelper() {
        testPaperRecordHelper = new TestPaperRecordHelper();
    }

    public static TestedPaperRecordFragment newInstance() {
        return new TestedPaperRecordFragment();
    }

    public void chooseCurrentShowItem(int index) {
        if (testedPaperRecordSingleQuestFragment != null) {
            // Before initFragment runs, the field is null and the call is skipped.
            testedPaperRecordSingleQuestFragment.setCurrentItem(index);
        }
    }

    public int getIndex() {
        return index;
    }

    public long getPaperid() {
        return paperid;
    }

    public List<TestRecord> getParams() {
        return list;
    }

    /**
     * The helper returns the paper's question ids as one comma-separated string. For "12,7,30",
     * three lookups run, and ids with no matching question are skipped. An empty string gives
     * null. A piece that is not a plain integer, such as " 7", makes Integer.valueOf throw
     * NumberFormatException. This relies on the helper created in setParams.
     */
    public List<TeachQuestion> getQuestionsInPaper() {
        List<TeachQuestion> returnList = null;
        String questions = testPaperRecordHelper.queryPaperQuestionsByPaperId(paperid);
        Log.i(TAG, "questions=" + questions);
        if (TextUtils.isEmpty(questions)) return null;
        String[] split = questions.split(",");
        if (split == null || split.length == 0) return null;
        returnList = new ArrayList<>();
        for (int temp = 0; temp < split.length; temp++) {
            TeachQuestion item = testPaperRecordHelper.queryQuestionById(Integer.valueOf(split[temp]));
            if (item != null) {
                returnList.add(item);
            }
        }
        return returnList;
    }

    @Override
    public boolean interceptBack() {
        if (curType == TYPE_SINGLE) {
            removeFragment();
            // Returns to TYPE_ALL, so a second back press is not intercepted and the grid closes.
            curType = TYPE_ALL;
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_record_paper, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // New child instances are made each time the view is created.
        initFragment();
        showFragment(testedPaperRecordAllQuestFragment);
        if (type == TYPE_SINGLE) {
            // index is still its default 0 here unless showSingle ran earlier, so the pager opens
            // at the first record.
            showSingle(index);
        }
    }

    public void setParams(long paperid, int type) {
        this.type = type;
        this.paperid = paperid;
        initHelper();
        // Records are loaded now, so they exist before either child calls getParams.
        list = testPaperRecordHelper.queryRecordByPaperId(paperid);
    }

    public void showSingle(int index) {
        // Set before showing, so a back press from the single view is intercepted.
        curType = TYPE_SINGLE;
        this.index = index;
        showFragment(testedPaperRecordSingleQuestFragment);
    }
}
