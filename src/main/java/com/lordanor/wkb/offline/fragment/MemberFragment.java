/*
 * Base for fragments where the teacher picks class members or groups to evaluate. Subclasses fill
 * selectedMembers and set optype, then call toEvaluate. toEvaluate packs the choice into an Intent
 * for the Evaluate screen and starts it from the host activity with request code 65529, so the
 * result goes to the activity and not to this fragment.
 */
package com.lordanor.wkb.offline.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.offline.ui.Evaluate;

import java.util.Iterator;
import java.util.Map;

public abstract class MemberFragment extends Fragment {
    protected String optype;//操作类型 1多人操作，2单人操作
    /**
     * The current selection, keyed by a string. toEvaluate reads only its values.
     */
    protected Map<String, TeachClazzMember> selectedMembers;
    protected int clazzId;
    protected int interationType;

    public abstract void refresh();

    public void setClazzId(int clazzId) {
        this.clazzId = clazzId;
    }

    public void setInterationType(int interationType) {
        this.interationType = interationType;
    }

    /**
     * The number of grid columns for the member list. Subclasses can override it.
     */
    protected int getGridLayout() {
        return 6;
    }

    protected void toEvaluate() {
        // In multi-member mode, an empty selection shows a toast and stops.
        if ("1".equals(optype) && selectedMembers.size() == 0) {
            BaseApplication.showToast(getString(R.string.nobody_choose));
            return;
        }
        String[] userNames = null;
        int[] userId = null;
        String[] logos = null;
        int groupId = 0;
        // The three arrays are filled in the order the map returns its values. The same index
        // refers to the same member in each array.
        if ("1".equals(optype)) {
            userId = new int[selectedMembers.size()];
            userNames = new String[selectedMembers.size()];
            logos = new String[selectedMembers.size()];
            Iterator<TeachClazzMember> iterator = selectedMembers.values().iterator();
            for (int i = 0; iterator.hasNext(); i++) {
                TeachClazzMember member = iterator.next();
                userId[i] = member.getUserid();
                userNames[i] = member.getUsername();
                logos[i] = member.getUseravatar();
            }
        }
        // Single mode reads only the first entry, so the map needs at least one; with none, next()
        // throws NoSuchElementException. The member's user id goes into groupId, and the userid
        // extra stays null.
        if ("2".equals(optype)) {
            Iterator<TeachClazzMember> iterator = selectedMembers.values().iterator();
            TeachClazzMember member = iterator.next();
            groupId = member.getUserid();
            userNames = new String[1];
            userNames[0] = member.getUsername();
            logos = new String[1];
            logos[0] = member.getUseravatar();
        }
        Intent intent = new Intent(getContext(), Evaluate.class);
        intent.putExtra("clazzId", clazzId);
        intent.putExtra("optype", optype);
        intent.putExtra("userid", userId);
        intent.putExtra("userName", userNames);
        intent.putExtra("logos", logos);
        intent.putExtra("groupId", groupId);
        intent.putExtra("interationType", interationType);
        getActivity().startActivityForResult(intent, 65529);
    }


}
