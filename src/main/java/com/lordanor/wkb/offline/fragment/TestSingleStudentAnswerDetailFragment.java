/*
 * Creates the per-student answer-detail screen for a test record. newInstance stores the paper id,
 * user id and record id in the arguments bundle. getHelper turns the same three ids into a
 * TestSingleAnswerDetailHelper.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lordanor.wkb.offline.helper.BaseSingleAnswerDetailHelper;
import com.lordanor.wkb.offline.helper.TestSingleAnswerDetailHelper;

public class TestSingleStudentAnswerDetailFragment extends BaseSingleStudentAnswerDetailFragment {

    /**
     * The ids go into the arguments bundle rather than fields, so Android restores them if it
     * recreates the fragment.
     */
    public static Fragment newInstance(long paperId, int userid, long recordId) {
        Fragment testSingleStudentAnswerDetailFragment = new TestSingleStudentAnswerDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("paperid", paperId);
        bundle.putInt("userid", userid);
        bundle.putLong("recordid", recordId);
        testSingleStudentAnswerDetailFragment.setArguments(bundle);
        return testSingleStudentAnswerDetailFragment;
    }

    @Override
    protected BaseSingleAnswerDetailHelper getHelper(int userid, long paperId, long recordId) {
        // Note the parameter order: userid comes before paperId here, although newInstance takes
        // paperId first.
        return new TestSingleAnswerDetailHelper(userid, paperId, recordId);
    }
}
