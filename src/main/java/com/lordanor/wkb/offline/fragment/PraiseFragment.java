/*
 * Hosts three praise rule fragments, with rule types "10", "20" and "30", all of type "1", in
 * three fixed containers through the child fragment manager. Refresh and edit commands are passed
 * on to them. When the view is first created it adds all three. After the view is recreated, the
 * child manager still holds them, so they are looked up instead of added a second time.
 * notifyDataChange refreshes only the child whose rule type and type both match.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordanor.wkb.R;

public class PraiseFragment extends Fragment {
    private int clazzId;
    private RuleFragment praiseLearningBehaviorFragment;
    private RuleFragment praiseClassDisciplineFragment;
    private RuleFragment praiseHabitFragment;
    /**
     * True only if the fragment exists and both of its codes equal the given ones. A null ruleType
     * or type never matches.
     */
    private boolean checkIsRightRuleFragment(RuleFragment fragment, String ruleType, String type) {
        return fragment != null && fragment.getRuleType().equals(ruleType) && fragment.getType().equals(type);
    }

    /**
     * Needs the arguments set by newInstance. Without them, getArguments() returns null and this
     * line throws.
     */
    private void getIntentData() {
        Bundle bundle = getArguments();
        clazzId = bundle.getInt("clazzId");
    }

    public static PraiseFragment newInstance(int clazzId) {
        PraiseFragment fragment = new PraiseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("clazzId", clazzId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * All three children are added in one transaction. The fields are set at once, but because
     * commit is asynchronous the fragments attach later.
     */
    private void showFragment() {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        praiseLearningBehaviorFragment = PraiseLearningBehaviorFragment.newInstance(clazzId);
        fragmentTransaction.add(R.id.fl_one, praiseLearningBehaviorFragment);
        praiseClassDisciplineFragment = PraiseClassDisciplineFragment.newInstance(clazzId);
        fragmentTransaction.add(R.id.fl_two, praiseClassDisciplineFragment);
        praiseHabitFragment = PraiseHabitFragment.newInstance(clazzId);
        fragmentTransaction.add(R.id.fl_three, praiseHabitFragment);
        fragmentTransaction.show(praiseLearningBehaviorFragment);
        fragmentTransaction.show(praiseClassDisciplineFragment);
        fragmentTransaction.show(praiseHabitFragment);
        fragmentTransaction.commit();
    }

    /**
     * For example, ("20", "1") refreshes only the class discipline fragment. A pair that matches
     * no child does nothing.
     */
    public void notifyDataChange(String ruleType, String type) {
        if (checkIsRightRuleFragment(praiseLearningBehaviorFragment, ruleType, type))
            praiseLearningBehaviorFragment.refresh();
        if (checkIsRightRuleFragment(praiseClassDisciplineFragment, ruleType, type))
            praiseClassDisciplineFragment.refresh();
        if (checkIsRightRuleFragment(praiseHabitFragment, ruleType, type))
            praiseHabitFragment.refresh();
    }

    /**
     * Passes the edit flag to each child that has been created.
     */
    public void notifyEdit(boolean editable) {
        if (praiseLearningBehaviorFragment!=null)
            praiseLearningBehaviorFragment.edit(editable);
        if (praiseClassDisciplineFragment!=null)
            praiseClassDisciplineFragment.edit(editable);
        if (praiseHabitFragment!=null)
            praiseHabitFragment.edit(editable);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_rule, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getIntentData();
        FragmentManager manager = getChildFragmentManager();
        // The first container alone is used to tell a first creation from a recreation.
        if (manager.findFragmentById(R.id.fl_one) == null) {
            showFragment();
        } else {
            praiseLearningBehaviorFragment = (RuleFragment) manager.findFragmentById(R.id.fl_one);
            praiseClassDisciplineFragment = (RuleFragment) manager.findFragmentById(R.id.fl_two);
            praiseHabitFragment = (RuleFragment) manager.findFragmentById(R.id.fl_three);
        }
    }
}
