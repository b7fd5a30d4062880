/*
 * Supplies the single-student answer detail fragment to the shared base screen, built from the
 * student id, question index and paper id.
 */
package com.lordanor.wkb.offline.ui;

import android.support.v4.app.Fragment;

import com.lordanor.wkb.offline.fragment.ImmSingleStudentAnswerDetailFragment;

/**
 * 随堂测试/答题详情/单个学生统计信息
 */

public class ImmTestSingleStudentAnswerDetail extends BaseSingleStudentAnswerDetail {

    @Override
    protected Fragment getFragment(int index, long studentId, long paperId) {
        return ImmSingleStudentAnswerDetailFragment.newInstance(studentId, index, paperId);
    }
}
