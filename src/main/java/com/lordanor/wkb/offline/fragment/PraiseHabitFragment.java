/*
 * Rule list fragment for rule type "30" with type "1". It is created with the class id in its
 * arguments, and PraiseFragment puts it in the third container.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;

public class PraiseHabitFragment extends RuleFragment {
    public static RuleFragment newInstance(int clazzId) {
        PraiseHabitFragment fragment = new PraiseHabitFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("clazzId", clazzId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getRuleType() {
        return "30";
    }

    @Override
    protected String getType() {
        return "1";
    }
}
