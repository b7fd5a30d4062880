/*
 * Plugs ImmTestSingleAnswerDetailHelper into the shared single-student answer-detail screen of its
 * base class, and provides a factory that packs the paper, user and record ids into the fragment
 * arguments.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lordanor.wkb.offline.helper.BaseSingleAnswerDetailHelper;
import com.lordanor.wkb.offline.helper.ImmTestSingleAnswerDetailHelper;

public class ImmSingleStudentAnswerDetailFragment extends BaseSingleStudentAnswerDetailFragment {

    /**
     * Called with the three ids; builds a new helper from them and does not cache it.
     */
    @Override
    protected BaseSingleAnswerDetailHelper getHelper(int userid, long paperid, long recordid) {
        return new ImmTestSingleAnswerDetailHelper(userid, paperid, recordid);
    }

    /**
     * Stores the ids as arguments under "paperid" (long), "userid" (int) and "recordid" (long), so
     * any reader must use the getter that matches each type.
     */
    public static Fragment newInstance(long paperid, int userid, long recordid) {
        Fragment fragment = new ImmSingleStudentAnswerDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("paperid", paperid);
        bundle.putInt("userid", userid);
        bundle.putLong("recordid", recordid);
        fragment.setArguments(bundle);
        return fragment;
    }
}
