/*
 * An abstract activity that fixes string codes for three rule types ("10", "20", "30") and for
 * praise versus censure ("1", "2"). It declares three hooks that subclasses implement to reward
 * with, delete and add rules.
 */
package com.lordanor.wkb.offline.ui;

import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.db.bean.TeachRule;
import com.lordanor.wkb.offline.entity.RuleItemInfo;

public abstract class BaseEvaluate extends BaseActivity {
    public static final String RULE_TYPE_LEARNING_BEHAVIOR = "10";
    public static final String RULE_TYPE_CLASS_DISCIPLINE = "20";
    public static final String RULE_TYPE_HABIT = "30";

    public static final String PRAISE = "1";
    public static final String CENSURE = "2";

    public abstract void rewardApi(TeachRule rule, RuleItemInfo item);

    public abstract void deleteRuleApi(TeachRule rule);

    public abstract void addRuleApi(String rule, String ruletype);
}
