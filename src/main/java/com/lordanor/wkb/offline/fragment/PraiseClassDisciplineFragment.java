/*
 * Rule list fragment for rule type "20" with type "1". It is created with the class id in its
 * arguments, and PraiseFragment puts it in the second container and refreshes it when these two
 * codes match.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;

public class PraiseClassDisciplineFragment extends RuleFragment {

    public static RuleFragment newInstance(int clazzId) {
        PraiseClassDisciplineFragment fragment = new PraiseClassDisciplineFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("clazzId", clazzId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getRuleType() {
        return "20";
    }

    @Override
    protected String getType() {
        return "1";
    }
}
