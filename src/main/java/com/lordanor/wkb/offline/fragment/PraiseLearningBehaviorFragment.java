/*
 * Rule list fragment for rule type "10" with type "1". It is created with the class id in its
 * arguments, and PraiseFragment puts it in the first container and refreshes it when these codes
 * match.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;

public class PraiseLearningBehaviorFragment extends RuleFragment {
    public static RuleFragment newInstance(int clazzId) {
        PraiseLearningBehaviorFragment fragment = new PraiseLearningBehaviorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("clazzId", clazzId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getRuleType() {
        return "10";
    }

    @Override
    protected String getType() {
        return "1";
    }

}
