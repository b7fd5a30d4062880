/*
 * A RuleFragment that returns rule type "10" and type "2"; CensureFragment puts it in fl_one and
 * refreshes it when notified with that pair.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;

public class CensureLearningBehaviorFragment extends RuleFragment {
    public static RuleFragment newInstance(int clazzId) {
        RuleFragment fragment = new CensureLearningBehaviorFragment();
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
        return "2";
    }
}
