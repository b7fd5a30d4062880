/*
 * Hosts three RuleFragment children in fl_one, fl_two and fl_three, with rule types "10", "20" and
 * "30" that all share type "2", each made with the same clazzId argument. On view creation it
 * reuses children the child fragment manager has already restored, or else adds new ones in one
 * transaction. notifyDataChange refreshes only a child whose rule type and type both match.
 * notifyEdit passes the edit state to every child that exists.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordanor.wkb.R;

public class CensureFragment extends Fragment {
    private RuleFragment censureLearningBehaviorFragment;
    private RuleFragment censureClassDisciplineFragment;
    private RuleFragment censureHabitFragment;
    private int clazzId;

    /**
     * The null check covers calls made before showFragment; both strings must match, so ("20",
     * "2") selects only the fl_two child.
     */
    private boolean checkIsRightRuleFragment(RuleFragment ruleFragment, String ruleType, String type) {
        return ruleFragment != null && ruleFragment.getRuleType().equals(ruleType) && ruleFragment.getType().equals(type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_rule, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getIntentData();
        showFragment();
    }

    /**
     * Needs the arguments set by newInstance; without them getInt runs on null.
     */
    private void getIntentData() {
        Bundle bundle = getArguments();
        clazzId = bundle.getInt("clazzId");
    }

    public static CensureFragment newInstance(int clazzId) {
        CensureFragment fragment = new CensureFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("clazzId", clazzId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showFragment() {
        // When fl_one already holds a fragment after recreation, the three children are read back
        // instead of being added again on top of the restored ones.
        if (getChildFragmentManager().findFragmentById(R.id.fl_one) != null) {
            censureLearningBehaviorFragment = (RuleFragment) getChildFragmentManager().findFragmentById(R.id.fl_one);
            censureClassDisciplineFragment = (RuleFragment) getChildFragmentManager().findFragmentById(R.id.fl_two);
            censureHabitFragment = (RuleFragment) getChildFragmentManager().findFragmentById(R.id.fl_three);
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        censureLearningBehaviorFragment = CensureLearningBehaviorFragment.newInstance(clazzId);
        transaction.add(R.id.fl_one, censureLearningBehaviorFragment);

        censureClassDisciplineFragment = CensureClassDisciplineFragment.newInstance(clazzId);
        transaction.add(R.id.fl_two, censureClassDisciplineFragment);

        censureHabitFragment = CensureHabitFragment.newInstance(clazzId);
        transaction.add(R.id.fl_three, censureHabitFragment);

        transaction.show(censureLearningBehaviorFragment);
        transaction.show(censureClassDisciplineFragment);
        transaction.show(censureHabitFragment);
        // commit runs later, but the fields are set already, so the notify methods can reach the
        // children at once.
        transaction.commit();
    }

    public void notifyDataChange(String ruleType, String type) {
        if (checkIsRightRuleFragment(censureLearningBehaviorFragment, ruleType, type)) {
            censureLearningBehaviorFragment.refresh();
        }
        if (checkIsRightRuleFragment(censureClassDisciplineFragment, ruleType, type)) {
            censureClassDisciplineFragment.refresh();
        }
        if (checkIsRightRuleFragment(censureHabitFragment, ruleType, type)) {
            censureHabitFragment.refresh();
        }
    }

    /**
     * Sent to each existing child whatever its rule type.
     */
    public void notifyEdit(boolean inEdit) {
        if (censureLearningBehaviorFragment != null) {
            censureLearningBehaviorFragment.edit(inEdit);
        }
        if (censureClassDisciplineFragment != null) {
            censureClassDisciplineFragment.edit(inEdit);
        }
        if (censureHabitFragment != null) {
            censureHabitFragment.edit(inEdit);
        }
    }
}
