/*
 * Runs the praise and needs-improvement evaluation screen. Two rule-list fragments sit in a
 * swipeable pager kept in step with a segmented tab bar, and a shared overlay area shows either
 * the add-rule form or the evaluation result. Edit-mode toggles and data-change notices go to both
 * list fragments. Rule actions arrive through the BaseEvaluate callbacks, and at most one overlay
 * is open at a time. Once a result is confirmed, updateScore writes the new scores locally,
 * notifies ClassroomInteraction according to the operation type and interaction mode, and sends a
 * remark request, which is stored as a TeachOperation if it fails.
 */
package com.lordanor.wkb.offline.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.TabAdapter;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.bean.TeachOperation;
import com.lordanor.wkb.db.bean.TeachRule;
import com.lordanor.wkb.db.dao.TeachClazzGroupDaoHelper;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.db.dao.TeachOperationDaoHelper;
import com.lordanor.wkb.db.dao.TeachRuleDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.interaction.ClassroomInteraction;
import com.lordanor.wkb.lessonplan.LessonUtil;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.offline.entity.RuleItemInfo;
import com.lordanor.wkb.offline.fragment.AddRuleFragment;
import com.lordanor.wkb.offline.fragment.CensureFragment;
import com.lordanor.wkb.offline.fragment.EvaluateResultFragment2;
import com.lordanor.wkb.offline.fragment.PraiseFragment;
import com.lordanor.wkb.offline.listener.OnCloseListener;
import com.lordanor.wkb.offline.utils.ParamsUtil;
import com.lordanor.wkb.view.CustomViewPager;
import app.config.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 评价
 */
public class Evaluate extends BaseEvaluate {

    private TextView mTitleBack;
    private TextView mTitleEdit;
    private SegmentTabLayout mTabLayout;
    private CustomViewPager mViewPager;
    /**
     * Praise is at index 0 and censure at index 1, the same order as the tab titles, so tab
     * positions and pager pages match.
     */
    private List<Fragment> mListFragment;
    private TabAdapter mTabAdapter;
    /**
     * Kept as fields so notifyEdit and notifyDataChange can reach both list fragments directly,
     * without going through the adapter.
     */
    private PraiseFragment praiseFragment;
    private CensureFragment censureFragment;
    /**
     * Overlay container; onKeyDown checks whether it is visible to decide whether back closes the
     * overlay or the whole screen.
     */
    private FrameLayout frgWrapper;
    private AddRuleFragment addRuleFragment;
    private EvaluateResultFragment2 evaluateResultFragment;

    /**
     * Flipped by the title edit button and sent to both fragments again on each tab selection, so
     * a page shown later picks up the current mode.
     */
    private boolean editModel = false;
    /**
     * Set while an overlay fragment is added; addRuleApi and showResult return early while it is
     * true, and only removeFragment clears it.
     */
    private boolean hasFragment;
    /**
     * The overlay that removeFragment takes out, reassigned each time addRuleApi or showResult
     * adds one.
     */
    private Fragment currentFragment;

    /**
     * Taken from the "clazzId" extra, defaulting to 0, and passed to the list fragments, the
     * add-rule form and every score update.
     */
    private int clazzId;

    /**
     * Tab taps move the pager and send the edit state again; only positions 0 and 1 exist, and any
     * other position is ignored.
     */
    private OnTabSelectListener mOnTabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            if (position == 0 || position == 1) {
                mViewPager.setCurrentItem(position);
                notifyEdit(editModel);
            }
        }

        @Override
        public void onTabReselect(int position) {

        }
    };
    /**
     * Page swipes move the tab bar, completing the two-way sync with mOnTabSelectListener.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mTabLayout.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.act_evaluate;
    }

    @Override
    public void initView() {
        clazzId = getIntent().getIntExtra("clazzId", 0);
        mTitleBack = (TextView) mBaseView.findViewById(R.id.tbar_close);
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Evaluate.this.finish();
            }
        });
        mTitleEdit = (TextView) mBaseView.findViewById(R.id.tbar_edit);
        mTitleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap switches the label between "edit" and "complete" and pushes the new
                // state to both fragments.
                if (editModel) {
                    editModel = false;
                    mTitleEdit.setText(getString(R.string.edit));
                } else {
                    editModel = true;
                    mTitleEdit.setText(getString(R.string.complete));
                }
                notifyEdit(editModel);
            }
        });
        mTabLayout = (SegmentTabLayout) mBaseView.findViewById(R.id.tbar_title);
        String[] tabs = {getString(R.string.praise), getString(R.string.needs_Improvement)};
        mTabLayout.setTabData(tabs);
        mViewPager = (CustomViewPager) mBaseView.findViewById(R.id.vp_pager);
        mViewPager.setScrollable(true);
        praiseFragment = PraiseFragment.newInstance(clazzId);
        censureFragment = CensureFragment.newInstance(clazzId);
        mListFragment = new ArrayList<Fragment>();
        mListFragment.add(praiseFragment);
        mListFragment.add(censureFragment);
        mTabAdapter = new TabAdapter(this, getSupportFragmentManager(), mListFragment, tabs);
        mViewPager.setAdapter(mTabAdapter);
        mTabLayout.setOnTabSelectListener(mOnTabSelectListener);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        frgWrapper = (FrameLayout) mBaseView.findViewById(R.id.frg_wrapper);
        addRuleFragment = new AddRuleFragment();
        // The form closes with null when nothing changed, or with "ruleType:type". For example,
        // "1:2" calls notifyDataChange("1", "2") so both lists reload; a non-null code needs a
        // colon for data[1] to exist.
        addRuleFragment.setOnCloseListener(new OnCloseListener() {
            @Override
            public void onClose(String code) {
                removeFragment();
                if (code != null) {
                    String[] data = code.split(":");
                    notifyDataChange(data[0], data[1]);
                }
            }
        });
        evaluateResultFragment = new EvaluateResultFragment2();
        // Code "1" applies the scores through updateScore before closing the screen. Any other
        // non-null code closes it without scoring, and null only removes the overlay.
        evaluateResultFragment.setOnCloseListener(new EvaluateResultFragment2.OnCloseListener() {
            @Override
            public void onClose(String code, TeachRule rule) {
                removeFragment();
                if (code != null) {
                    if ("1".equals(code)) {
                        updateScore(rule);
                    }
                    close();
                }
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first dismisses an open overlay; otherwise it finishes with RESULT_OK through
        // close(), unlike the title close button, which finishes without setting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (frgWrapper.getVisibility() == View.VISIBLE) {
                removeFragment();
                return true;
            }
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void close() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void addRuleApi(String ruleType, String type) {
        if (hasFragment) {
            return;
        }
        hasFragment = true;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The same form instance is reused each time it opens, so its rule type, type and class
        // are set again before every add.
        addRuleFragment.setRuleTypeAndType(ruleType, type);
        addRuleFragment.setClazzId(clazzId);
        fragmentTransaction.add(R.id.frg_wrapper, addRuleFragment);
        fragmentTransaction.commit();
        currentFragment = addRuleFragment;
        frgWrapper.setVisibility(View.VISIBLE);
    }

    @Override
    public void rewardApi(TeachRule rule, RuleItemInfo ruleItemInfo) {
        // Passes the intent that launched this screen, so the result fragment sees the same extras
        // that updateScore later reads.
        showResult(rule, getIntent(), ruleItemInfo);
    }

    @Override
    public void deleteRuleApi(final TeachRule rule) {
        showWaitDialog();
        try {
            // The local row is deleted before the server call, so the rule is gone locally
            // whatever the network outcome.
            TeachRuleDaoHelper.getInstance().deleteData(rule.getId());
            final LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
            final String json = "{\"ruleid\":\"" + rule.getRuleid() + "\"}";
            RequestSender.deleteRule(Evaluate.this,
                    loginUserBean.getToken(),
                    json,
                    new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
                        @Override
                        public void onResult(String result) {
                        }

                        @Override
                        public void onResult(JSONObject jsonObject) {
                            hideWaitDialog(null);
                            notifyDataChange(rule.getRuletype(), rule.getType());
                        }

                        @Override
                        public void onError() {
                            hideWaitDialog(null);
                            // On a failed request, the URL and JSON body are saved as a
                            // TeachOperation owned by the current user. Both outcomes hide the
                            // wait dialog and reload the lists for the deleted rule's type pair.
                            TeachOperation teachOperation = new TeachOperation();
                            teachOperation.setOwnerid(loginUserBean.getUserid());
                            teachOperation.setUrl("service/classes/deleterule");
                            teachOperation.setParams(json);
                            TeachOperationDaoHelper.getInstance().save(teachOperation);
                            notifyDataChange(rule.getRuletype(), rule.getType());
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both fragments receive every notice; each one decides from type and operate whether it
     * applies.
     */
    private void notifyDataChange(String type, String operate) {
        if (praiseFragment != null) {
            praiseFragment.notifyDataChange(type, operate);
        }
        if (censureFragment != null) {
            censureFragment.notifyDataChange(type, operate);
        }
    }

    private void notifyEdit(boolean editMode) {
        if (praiseFragment != null) {
            praiseFragment.notifyEdit(editMode);
        }
        if (censureFragment != null) {
            censureFragment.notifyEdit(editMode);
        }
    }

    private void removeFragment() {
        try {
            // Removes currentFragment, hides the wrapper and clears hasFragment; an exception is
            // printed and swallowed, and the steps after the throwing call are skipped.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(currentFragment);
            fragmentTransaction.commit();
            frgWrapper.setVisibility(View.GONE);
            hasFragment = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showResult(TeachRule rule, Intent intent, RuleItemInfo ruleItemInfo) {
        if (hasFragment) {
            return;
        }
        hasFragment = true;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        evaluateResultFragment.setRule(rule);
        evaluateResultFragment.setIntent(intent);
        evaluateResultFragment.setRuleItemInfo(ruleItemInfo);
        fragmentTransaction.add(R.id.frg_wrapper, evaluateResultFragment);
        fragmentTransaction.commit();
        currentFragment = evaluateResultFragment;
        frgWrapper.setVisibility(View.VISIBLE);
    }

    // 评价后根据结果更新UI
    private void updateScore(TeachRule rule) {
        // Reads the extras that Evaluate2 puts: optype "1" carries the chosen user ids with
        // groupId -1, and optype "2" carries a group id with a one-element userid array.
        Intent intent = getIntent();
        final String optype = intent.getStringExtra("optype");
        int[] userids = intent.getIntArrayExtra("userid");
        int groupId = intent.getIntExtra("groupId", 0);
        int interationType = intent.getIntExtra("interationType", 0);
        final LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
        try {
            // The payload is built once, before any branch, so the remark request and any stored
            // retry carry the same body.
            final String json = ParamsUtil.getRemarkJson(clazzId, rule.getRuleid(), optype, userids, groupId,
                    LessonUtil.getInstance().getLessonIdInWhiteBoard());
            if ("1".equals(optype)) {//个人
                TeachClazzMemberDaoHelper.getInstance().updateScore(rule.getType(), rule.getScore(), clazzId, userids);
                // In interaction mode 120, type 130 rates only userids[0], and type 100 uses the
                // single-person call for one id and the multiple call otherwise. Other modes map
                // types 100, 110 and 130 to their own calls, and any other type changes only the
                // stored scores.
                if (ClassroomInteraction.getInteractionMode() == 120) {
                    if (interationType == 130) {
                        int uid = userids[0];
                        ClassroomInteraction.countdownGrabRate(uid);
                    } else if (interationType == 100) {
                        if (userids.length == 1) {
                            ClassroomInteraction.countdownGrabRate(userids[0]);
                        } else {
                            ClassroomInteraction.countdownRateMultiple(ClassroomInteraction.toIntegerList(userids));
                        }
                    }
                } else {
                    if (interationType == 100) {
                        ClassroomInteraction.pickRemoveRate(ClassroomInteraction.toIntegerList(userids));
                    } else if (interationType == 110) {
                        if (userids.length == 1) {
                            ClassroomInteraction.ratePerson(userids[0]);
                        } else {
                            ClassroomInteraction.ratePeople(ClassroomInteraction.toIntegerList(userids));
                        }
                    } else if (interationType == 130) {
                        ClassroomInteraction.grabRate(userids[0]);
                    }
                }
            }
            // Whole class: every member score for clazzId is updated, then the class's full user
            // id list is passed to the interaction call for the current mode.
            if ("3".equals(optype)) {//全班
                TeachClazzMemberDaoHelper.getInstance().updateScore(rule.getType(), rule.getScore(), clazzId);
                if (ClassroomInteraction.getInteractionMode() == 120) {
                    ClassroomInteraction.countdownRateMultiple(TeachClazzMemberDaoHelper.getInstance().queryUserIdListByClsid(clazzId));
                } else {
                    ClassroomInteraction.ratePeople(TeachClazzMemberDaoHelper.getInstance().queryUserIdListByClsid(clazzId));
                }
            }
            // Group: the group score is updated first, then each member's score. Members are
            // looked up by the rule's class id, and their ids are collected into an array for the
            // same per-member update used on the individual path.
            if ("2".equals(optype)) {//小组
                TeachClazzGroupDaoHelper.getInstance().updateScore(rule.getType(), rule.getScore(), clazzId, groupId);
                List<TeachClazzMember> members = TeachClazzMemberDaoHelper.getInstance().queryByClazzAndGroup(rule.getClsid(), groupId);
                int[] ids = new int[members.size()];
                for (int i = 0; i < members.size(); i++) {
                    ids[i] = members.get(i).getUserid();
                }
                TeachClazzMemberDaoHelper.getInstance().updateScore(rule.getType(), rule.getScore(), clazzId, ids);
                if (ClassroomInteraction.getInteractionMode() == 120) {
                    ClassroomInteraction.countdownRateGroup(groupId);
                } else {
                    if (interationType == 100) {
                        ClassroomInteraction.pickRemoveRateGroup(groupId);
                    } else if (interationType == 110) {
                        ClassroomInteraction.rateGroup(groupId);
                    }
                }
            }
            // Sent after the local updates, and a success reply is ignored. On error the request
            // is stored as a TeachOperation with the remark URL and the same JSON.
            RequestSender.remark(this, loginUserBean.getToken(), json, new ResponseHandler()
                    .setResultListener(new ResponseHandler.ResultListener() {
                        @Override
                        public void onResult(String result) {
                        }

                        @Override
                        public void onResult(JSONObject jsonObject) {
                        }

                        @Override
                        public void onError() {
                            TeachOperation teachOperation = new TeachOperation();
                            teachOperation.setOwnerid(loginUserBean.getUserid());
                            teachOperation.setUrl("service/classes/remark");
                            teachOperation.setParams(json);
                            TeachOperationDaoHelper.getInstance().save(teachOperation);
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
