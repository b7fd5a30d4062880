/*
 * Dialog for building a quiz for one class before starting it, with four question pages in a
 * ViewPager kept in step with a segmented tab bar. onViewCreated greys out start, builds the page
 * fragments, reads clsid from the arguments and then initialises and connects the
 * ImmTestHelperManager singleton with this dialog as listener. A successful connection sends a
 * checkdevice request listing card ids. Replies arrive through onReceived, where checkdevice
 * enables or disables start and a successful startexam notifies the listener and dismisses. Button
 * clicks act on whichever page is showing, and closing asks for confirmation before destroying the
 * manager.
 */
package com.lordanor.wkb.offline.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.offline.helper.ImmTestHelperManager;
import com.lordanor.wkb.offline.utils.ParamsUtil;
import com.lordanor.wkb.offline.utils.RaceUtil;

import app.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImmTestCreateQuestOptimized1Dialog extends BaseImmTestDialogFragment implements RaceUtil.MessageListener {
    private static final String TAG = "ImmTestCreateQuest";

    @Bind(R.id.vp) ViewPager vp;
    @Bind(R.id.tv_start) TextView tv_start;
    @Bind(R.id.tv_edit) AppCompatTextView tv_edit;
    @Bind(R.id.stl) SegmentTabLayout stl;
    @Bind(R.id.tv_answer_num) AppCompatTextView tv_answer_num;
    @Bind(R.id.tv_fifteen) AppCompatTextView tv_fifteen;
    @Bind(R.id.tv_twenty) AppCompatTextView tv_twenty;

    /**
     * Order matches the tab labels in initTab and the pager positions, so pager index i, tab i and
     * fragments.get(i) always refer to the same page.
     */
    private List<BaseImmTestCreateFragment> fragments;
    private OnElementClickListener onElementClickListener;
    /**
     * Comes from the "clsid" argument set in newInstance and is used both to initialise the
     * manager and to look up the class's card ids.
     */
    private int clsid;

    @OnClick({R.id.iv_add, R.id.iv_close, R.id.iv_delete, R.id.tv_edit, R.id.tv_start, R.id.tv_five, R.id.tv_ten, R.id
            .tv_fifteen, R.id.tv_twenty})
    public void click(View v) {
        // Every button works on the page currently shown, except close. Edit also relabels itself
        // afterwards so the text follows the page's new state.
        switch (v.getId()) {
            case R.id.tv_edit:
                if (getCurFragment() == null) return;
                getCurFragment().changeState();
                updateState();
                break;
            case R.id.iv_add:
                if (getCurFragment() == null) return;
                getCurFragment().addQuestion();
                break;
            case R.id.iv_delete:
                if (getCurFragment() == null) return;
                getCurFragment().removeQuestion();
                break;
            // The four batch buttons differ only in count. On the last page, updateQuickCount
            // makes fifteen and twenty unclickable, so only five and ten work there.
            case R.id.tv_five:
                batchAdd(5);
                break;
            case R.id.tv_ten:
                batchAdd(10);
                break;
            case R.id.tv_fifteen:
                batchAdd(15);
                break;
            case R.id.tv_twenty:
                batchAdd(20);
                break;
            // Only reachable once enableStart has made the button clickable after a successful
            // checkdevice reply.
            case R.id.tv_start:
                if (getCurFragment() == null) return;
                getCurFragment().sendStartMsg();
                break;
            case R.id.iv_close:
                exit();
                break;
        }
    }

    private void batchAdd(int count) {
        if (getCurFragment() == null) return;
        getCurFragment().batchAdd(count);
    }

    /**
     * Shared by the close icon and the back key. Cancel just closes the prompt, while confirm
     * destroys the manager, calls onClose and dismisses this dialog.
     */
    private void exit() {
        new CustomAlertDialog(getActivity()).setTitle(BaseApplication.resources().getString(R.string
                .imm_test_close_create_quest)).addCancel(new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog dialog) {
                dialog.close();
            }
        }).addBtn(1, BaseApplication.resources().getString(R.string.menu_logout), new CustomAlertDialog
                .ButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog dialog) {
                dialog.close();
                ImmTestHelperManager.getInstance().destroy();
                if (onElementClickListener != null) onElementClickListener.onClose();
                dismiss();
            }
        }).show();
    }

    /**
     * State 1 shows the edit label and state 0 the complete label; any other value leaves the text
     * unchanged.
     */
    private void updateState() {
        if (getCurFragment() == null) return;
        int curState = getCurFragment().getCurState();
        if (curState == 1) {
            tv_edit.setText(getString(R.string.edit));
        } else if (curState == 0) {
            tv_edit.setText(getString(R.string.complete));
        } else {
            return;
        }
    }

    /**
     * Uses the pager position as index into fragments, so it needs initFragment to have run and vp
     * to be bound.
     */
    private BaseImmTestCreateFragment getCurFragment() {
        return fragments.get(vp.getCurrentItem());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_imm_test_create_quest_optimized_1, null);
        ButterKnife.bind(this, view);
        // Only the key-up of back is consumed and turned into the exit prompt, so the dialog does
        // not close itself on back without confirmation.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    exit();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Start stays disabled, showing the connecting text, until a checkdevice reply with state
        // "1" and bound cards calls enableStart.
        disableStart(getString(R.string.imm_test_connecting));

        // fragments must exist before initTab and initVp, since the tab and pager listeners and
        // the adapter read it. getIntentData must run before connect, which passes clsid to the
        // manager.
        initFragment();
        initTab();
        initVp();

        getIntentData();
        connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dismissed dialog stops receiving the manager's messages.
        ImmTestHelperManager.getInstance().removeMessageListener(this);
    }

    /**
     * init must precede connect. The outcome arrives in onConnected and later messages in
     * onReceived, both on this dialog.
     */
    private void connect() {
        ImmTestHelperManager instance = ImmTestHelperManager.getInstance();
        instance.init(clsid);
        instance.connect(this);
    }

    private void getIntentData() {
        this.clsid = getArguments().getInt("clsid");
    }

    private void initVp() {
        vp.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        // A limit equal to the page count, 4, keeps every page alive, so each keeps its questions
        // and state while the user swipes between them.
        vp.setOffscreenPageLimit(fragments.size());
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step when the user swipes; a tab tap goes the other way
                // through setCurrentItem and lands here again.
                stl.setCurrentTab(position);
                // 更新题目数量
                updateQuestionCountDesc();
                // 更新选择状态
                updateState();
                // 更新 批量处理 按钮状态
                updateQuickCount(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Greys out and disables the fifteen and twenty buttons on the last page (position 3 of 4) and
     * restores them in green on any other page. The five and ten buttons are never touched.
     */
    private void updateQuickCount(int position) {
        int resId;
        if (position == fragments.size() - 1) {
            tv_fifteen.setClickable(false);
            tv_fifteen.setBackgroundResource(R.drawable.shape_round_gray);
            tv_fifteen.setTextColor(getResources().getColor(R.color.theme2_grey));
            tv_twenty.setClickable(false);
            tv_twenty.setBackgroundResource(R.drawable.shape_round_gray);
            resId = R.color.theme2_grey;
        } else {
            tv_fifteen.setClickable(true);
            tv_fifteen.setBackgroundResource(R.drawable.shape_round_theme2_green);
            tv_fifteen.setTextColor(getResources().getColor(R.color.theme2_green));
            tv_twenty.setClickable(true);
            tv_twenty.setBackgroundResource(R.drawable.shape_round_theme2_green);
            resId = R.color.theme2_green;
        }
        tv_twenty.setTextColor(getResources().getColor(resId));
    }

    /**
     * Labels are in the same order as fragments, and selecting a tab just moves the pager, which
     * then runs onPageSelected.
     */
    private void initTab() {
        String[] tabs = new String[4];
        tabs[0] = getString(R.string.single_choose);
        tabs[1] = getString(R.string.mutil_choose);
        tabs[2] = getString(R.string.judge);
        tabs[3] = getString(R.string.mix);
        stl.setTabData(tabs);
        stl.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                vp.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    private void initFragment() {
        fragments = new ArrayList<>();
        fragments.add(ImmTestCreateSingleChooseFragment.newInstance());
        fragments.add(ImmTestCreateMutilChooseFragment.newInstance());
        fragments.add(ImmTestCreateJudgeFragment.newInstance());
        fragments.add(ImmTestCreateMixFragment.newInstance());

        for (int i = 0; i < fragments.size(); i++) {
            // Count changes refresh the question label. Height changes are posted to the pager so
            // the resize runs after the fragment's callback returns, and they are skipped when vp
            // is null because no view is bound.
            fragments.get(i).setOnStateChangListener(new BaseImmTestCreateFragment.OnStateChangListener() {
                @Override
                public void onCountChange() {
                    updateQuestionCountDesc();
                }

                @Override
                public void onHeightChange(final int height) {
                    if (vp == null) return;
                    vp.post(new Runnable() {
                        @Override
                        public void run() {
                            setMaxHeight(height);
                            updateQuestionCountDesc();
                        }
                    });
                }
            });
        }
    }

    /**
     * The pager only ever grows. With a current height of 600, a request of 500 is ignored and 800
     * sets 800 with full width; a WRAP_CONTENT or MATCH_PARENT height is negative, so the first
     * positive request always applies.
     */
    private void setMaxHeight(int height) {
        ViewGroup.LayoutParams layoutParams = vp.getLayoutParams();
        if (height <= layoutParams.height) return;
        layoutParams.height = height;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        vp.setLayoutParams(layoutParams);
    }

    private void updateQuestionCountDesc() {
        BaseImmTestCreateFragment curFragment = getCurFragment();
        if (curFragment == null) return;
        // The count is concatenated with an empty string so it is passed to the format as a
        // String.
        tv_answer_num.setText(String.format(getString(R.string.imm_test_quest_num), curFragment.getQuestionCount()
                + ""));
    }

    @Override
    public void onReceived(String msg) {
        handleMsg(msg);
    }

    /**
     * Expects JSON carrying an "action" string and a "data" object. A missing key or bad JSON
     * throws a JSONException, which is caught and printed so the message is ignored, and unknown
     * actions fall through the switch.
     */
    private void handleMsg(String msg) {
        try {
            Log.i(TAG, msg);
            JSONObject obj = new JSONObject(msg);
            String action = obj.getString("action");
            JSONObject data = obj.getJSONObject("data");
            switch (action) {
                case "checkdevice":
                    // On state "1", start is enabled only when the class has at least one bound
                    // card id. Any other state disables start and shows the no-card notice.
                    if ("1".equals(data.getString("state"))) {
                        String[] cards = TeachClazzMemberDaoHelper.getInstance().queryCardId(clsid);
                        if (cards == null || cards.length == 0) {
                            disableStart(getString(R.string.class_memeber_not_bind_card));
                        } else {
                            enableStart();
                        }
                    } else {
                        disableStart(getString(R.string.test_checkdevice_fail));
                        showNoCardDialog();
                    }
                    break;
                case "startexam":
                    // On state "1", the start time is recorded in the manager before onStart runs
                    // and the dialog dismisses; any other state only shows a toast.
                    if ("1".equals(data.getString("state"))) {
                        ImmTestHelperManager.getInstance().setStarttime(System.currentTimeMillis());
                        if (onElementClickListener != null) onElementClickListener.onStart();
                        dismiss();
                    } else {
                        BaseApplication.showToast(getString(R.string.test_no_starttest_response));
                    }
                    break;
                case "error":
                    int errorcode = data.getInt("errorcode");
                    // Only errorcode 1 is reported; other codes are ignored.
                    if (errorcode == 1) {
                        BaseApplication.showToast(getString(R.string.test_device_disconnected));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(boolean success) {
        // The checkdevice list is the class's card ids plus the logged-in user's card when it is
        // non-empty; for example, three class cards and a user card make a four-element array. A
        // null query result counts as no cards.
        if (success) {
            String[] cardid = TeachClazzMemberDaoHelper.getInstance().queryCardId(clsid);
            if (cardid == null) cardid = new String[0];
            String userCardId = BaseApplication.getLoginUserBean().getCardid();
            String checkdevice;
            if (!TextUtils.isEmpty(userCardId)) {
                String[] array = Arrays.copyOf(cardid, cardid.length + 1);
                array[array.length - 1] = userCardId;
                checkdevice = ParamsUtil.getCheckdeviceJson(array);
            } else {
                checkdevice = ParamsUtil.getCheckdeviceJson(cardid);
            }
            Log.i(TAG, "checkDevice");
            RaceUtil.getInstance().send(checkdevice);
        } else {
            // Start stays disabled with the disconnect text, and nothing retries the connection
            // here.
            disableStart(getString(R.string.test_answer_engine_disconnect));
            BaseApplication.showToast(getString(R.string.test_answer_engine_disconnect));
        }
    }

    private void disableStart(String desc) {
        // Replies can arrive while no view is bound, so the null check stops this from touching a
        // missing button; enableStart guards the same way.
        if (tv_start == null) return;
        tv_start.setTextColor(ContextCompat.getColor(BaseApplication.context(), R.color.grey));
        tv_start.setClickable(false);
        tv_start.setText(desc);
    }

    private void enableStart() {
        if (tv_start == null) return;
        tv_start.setTextColor(ContextCompat.getColor(BaseApplication.context(), R.color.theme2_green));
        tv_start.setClickable(true);
        tv_start.setText(getString(R.string.imm_test_start));
    }

    public void showNoCardDialog() {
        NoCardNoticeDialog noCardNoticeDialog = new NoCardNoticeDialog(getActivity(), getContext().getString(R
                .string.testing_no_card));
        noCardNoticeDialog.show();
    }

    /**
     * clsid travels in the fragment arguments so the value is still there when the framework
     * recreates the dialog.
     */
    public static ImmTestCreateQuestOptimized1Dialog newInstance(int clsid) {
        ImmTestCreateQuestOptimized1Dialog immTestCreateQuestOptimized1Dialog = new
                ImmTestCreateQuestOptimized1Dialog();
        Bundle bundle = new Bundle();
        bundle.putInt("clsid", clsid);
        immTestCreateQuestOptimized1Dialog.setArguments(bundle);
        return immTestCreateQuestOptimized1Dialog;
    }

    public void setOnElementClickListener(OnElementClickListener onElementClickListener) {
        this.onElementClickListener = onElementClickListener;
    }

    /**
     * onStart fires after a successful startexam reply and onClose after the user confirms
     * closing; both happen just before the dialog dismisses.
     */
    public interface OnElementClickListener {
        void onStart();

        void onClose();
    }
}
