/*
 * Supplies the single-student answer-detail fragment, built from the exam id, page index and
 * student id, to the base screen.
 */
package com.lordanor.wkb.offline.ui;

import android.support.v4.app.Fragment;

import com.lordanor.wkb.offline.fragment.TestSingleStudentAnswerDetailFragment;

public class TestSingleStudentAnswerDetail extends BaseSingleStudentAnswerDetail {
    @Override
    protected Fragment getFragment(int pageIndex, long examid, long studentId) {
        Fragment fragment = TestSingleStudentAnswerDetailFragment.newInstance(examid,
                pageIndex, studentId);
        return fragment;
    }
}
