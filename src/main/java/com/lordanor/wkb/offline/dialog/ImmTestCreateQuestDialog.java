/*
 * Dialog that lets a teacher build a list of up to ten questions for a class and start a test once
 * the answer devices check out. Showing the view greys out the start button, binds the list to the
 * shared ImmTestHelper question list, reads the class id, then initialises and connects the helper
 * with this dialog as its message listener. A successful connection sends a device check carrying
 * the class's card ids, and JSON replies arriving through onReceived either enable start or show a
 * notice. A start confirmation stamps the start time, tells the listener, and dismisses. Closing
 * by button or back key always goes through a confirmation that disconnects the helper.
 */
package com.lordanor.wkb.offline.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.offline.adapter.ImmTestCreateQuestAdapter;
import com.lordanor.wkb.offline.helper.ImmTestHelper;
import com.lordanor.wkb.offline.itemdecoration.BottomLineItemDecoration;
import com.lordanor.wkb.offline.utils.ParamsUtil;
import com.lordanor.wkb.offline.utils.RaceUtil;

import app.dialog.CustomAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试消息信息对话框
 */

public class ImmTestCreateQuestDialog extends BaseImmTestDialogFragment implements RaceUtil.MessageListener {
    private static final String TAG = "ImmTestCreateQuest";
    private static final int MAX_QUEST_COUNT = 10; //不超过10道题
    private static final int MAX_ITEM_COUNT = 3; //大于3道题则可滚动
    private int clsid;

    @Bind(R.id.iv_close) ImageView iv_close;
    @Bind(R.id.rv) RecyclerView rv;
    @Bind(R.id.iv_add) ImageView iv_add;
    @Bind(R.id.tv_start) TextView tv_start;
    @Bind(R.id.iv_edit) ImageView iv_edit;
    @Bind(R.id.tv_complete) AppCompatTextView tv_complete;

    private ImmTestCreateQuestAdapter adapter;

    private OnElementClickListener onElementClickListener;

    private static final int STATE_EDIT = 0; //编辑状态
    private static final int STATE_NORMAL = 1; //普通状态
    /**
     * Toggled only by changeState; in STATE_EDIT the complete label is visible and the adapter is
     * in edit mode.
     */
    private int curState = STATE_NORMAL;

    /**
     * The class id is kept in the fragment arguments rather than a field, so getIntentData can
     * still read it after the fragment is recreated.
     */
    public static ImmTestCreateQuestDialog newInstance(int clsid) {
        ImmTestCreateQuestDialog dialog = new ImmTestCreateQuestDialog();
        Bundle args = new Bundle();
        args.putInt("clsid", clsid);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_imm_test, null);
        ButterKnife.bind(this, view);
        // The listener is set on the dialog during view creation, so getDialog must already exist
        // at this point.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                int action = event.getAction();
                // Consuming only the release of the back key means back asks for confirmation
                // through exit instead of closing the dialog directly.
                if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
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
        // Start stays unclickable until a checkdevice reply enables it, so no test can begin
        // before the devices are verified.
        disableStart(getString(R.string.imm_test_connecting));
        initRv();
        // The class id must be read before connect, because init and the device check both depend
        // on clsid.
        getIntentData();
        connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dismissed dialog stops receiving the helper's messages.
        ImmTestHelper.getInstance().removeMessageListener(this);
    }

    private void getIntentData() {
        Bundle args = getArguments();
        this.clsid = args.getInt("clsid");
    }

    private void initRv() {
        // The adapter is given the helper's question list, so later additions made through the
        // helper reach the same list shown here.
        adapter = new ImmTestCreateQuestAdapter(ImmTestHelper.getInstance().getQuestions());
        adapter.setOnItemDeleteListener(new ImmTestCreateQuestAdapter.OnItemDeleteListener() {
            @Override
            public void onDelete(View view, int position) {
                setMaxHeight();
            }
        });
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(BaseApplication.context()));
        rv.addItemDecoration(new BottomLineItemDecoration());
        // Posting defers sizing until after the first layout pass, when the first child has a
        // measured height.
        rv.post(new Runnable() {
            @Override public void run() {
                setMaxHeight();
            }
        });
    }

    /**
     * 设置题目的最大高度，不能全屏
     */
    private void setMaxHeight(){
        // The height is sized only while there are at most three questions: for example, with a
        // first row of 120px and two questions, the height becomes 240px. With four or more, the
        // params are left as they are, so the list keeps its last height and scrolls.
        if (ImmTestHelper.getInstance().getQuestions() == null) {
            return;
        }
        if (ImmTestHelper.getInstance().getQuestions().size() <= MAX_ITEM_COUNT) {
            if (rv == null) {
                return;
            }
            View child = rv.getChildAt(0);
            if (child == null) {
                return;
            }
            ViewGroup.LayoutParams params = rv.getLayoutParams();
            // The first row's height stands in for every row, so all rows are assumed to have the
            // same height.
            params.height = child.getMeasuredHeight() * ImmTestHelper.getInstance().getQuestions().size();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rv.setLayoutParams(params);
        }
    }

    private void connect() {
        ImmTestHelper.getInstance().init(clsid);
        ImmTestHelper.getInstance().connect(this);
    }

    /**
     * Each message is expected to be a JSON object with an action string and a data object. Any
     * parse failure or missing key is logged and the message is dropped.
     */
    private void handleMsg(String msg) {
        try {
            Log.i(TAG, msg);
            JSONObject obj = new JSONObject(msg);
            String action = obj.getString("action");
            JSONObject data = obj.getJSONObject("data");
            int errorcode ;
            switch (action) {
                case "checkdevice":
                    // The device check can succeed and still leave start disabled, namely when no
                    // member of the class has a card bound.
                    if ("1".equals(data.getString("state"))) {
                        String[] cardIds = TeachClazzMemberDaoHelper
                                .getInstance().queryCardId(clsid);
                        if (cardIds == null || cardIds.length == 0) {
                            disableStart(getString(R.string.class_memeber_not_bind_card));
                        }else{
                            enableStart();
                        }
                    } else {
                        disableStart(getString(R.string.test_checkdevice_fail));
                        showNoCardDialog();
                    }
                    break;
                case "startexam":
                    if ("1".equals(data.getString("state"))) {
                        // The start time is recorded only after the device side confirms with
                        // state "1", not when the start button is tapped.
                        ImmTestHelper.getInstance().setStarttime(System.currentTimeMillis());
                        if (onElementClickListener != null) {
                            onElementClickListener.onStart();
                        }
                        dismiss();
                    } else {
                        BaseApplication.showToast(getString(R.string.test_no_starttest_response));
                    }
                    break;
                case "error":
                    errorcode = data.getInt("errorcode");
                    // Only errorcode 1 produces a notice; other error codes are ignored.
                    if(errorcode==1)BaseApplication.showToast(getString(R.string.test_device_disconnected));
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void enableStart() {
        // Both enable and disable do nothing when the view is not bound, for example when a reply
        // arrives before binding or after unbind.
        if (tv_start == null) {
            return;
        }
        tv_start.setTextColor(ContextCompat.getColor(BaseApplication.context(), R.color.theme2_green));
        tv_start.setClickable(true);
        tv_start.setText(getString(R.string.imm_test_start));
    }

    private void disableStart(String text) {
        if (tv_start == null) {
            return;
        }
        tv_start.setTextColor(ContextCompat.getColor(BaseApplication.context(), R.color.grey));
        tv_start.setClickable(false);
        tv_start.setText(text);
    }

    @OnClick({R.id.iv_add, R.id.iv_close, R.id.tv_start, R.id.iv_edit, R.id.tv_complete}) public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                exit();
                break;
            case R.id.iv_add:
                // A null question list does not block adding; only ten or more existing questions
                // triggers the limit notice.
                if (ImmTestHelper.getInstance().getQuestions() != null
                        && ImmTestHelper.getInstance().getQuestions().size() >= MAX_QUEST_COUNT) {
                    BaseApplication.showToast(BaseApplication.context().getString(R.string.imm_test_mix_most_quest_count));
                    return;
                }
                ImmTestHelper.getInstance().addNewQuestion();
                // Scrolls to the new last item and then re-sizes the list, so that the first three
                // additions grow it row by row.
                this.rv.scrollToPosition(adapter.getItemCount()-1);
                setMaxHeight();
                break;
            case R.id.tv_start:
                // Only the request is sent here; the dialog changes nothing until the matching
                // startexam reply arrives in handleMsg.
                ImmTestHelper.getInstance().sendStartMsg();

                break;
            case R.id.tv_complete:
            // Both controls share one toggle, so either one flips between edit and normal mode.
            case R.id.iv_edit:
                changeState();
                break;
        }
    }

    private void changeState() {
        switch (curState) {
            case STATE_EDIT:
                tv_complete.setVisibility(View.GONE);
                adapter.changeState(false);
                curState = STATE_NORMAL;
                break;
            case STATE_NORMAL:
                tv_complete.setVisibility(View.VISIBLE);
                adapter.changeState(true);
                curState = STATE_EDIT;
                break;
        }
    }

    private void exit() {
        new CustomAlertDialog(getActivity())
                .setTitle(BaseApplication.resources().getString(R.string.imm_test_close_create_quest))
                .addCancel(new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        dialog.close();
                    }
                })
                .addBtn(1, BaseApplication.resources().getString(R.string.menu_logout), new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        dialog.close();
                        // Confirming tears down the helper's record and connection before
                        // notifying onClose and dismissing this dialog.
                        ImmTestHelper.getInstance().destroyRecordAndDisConnect();
                        if (onElementClickListener != null) {
                            onElementClickListener.onClose();
                        }
                        dismiss();
                    }
                })
                .show();
    }

    @Override public void onReceived(String msg) {
        handleMsg(msg);
    }

    @Override public void onConnected(boolean suc) {
        if (suc) {
            String[] cardIds = TeachClazzMemberDaoHelper
                    .getInstance().queryCardId(clsid);
            // A null lookup is replaced by an empty array, so the device check is still sent even
            // when the query fails.
            if (cardIds == null) {
                cardIds = new String[]{};
            }
            Log.i(TAG,"checkDevice");
            String json = ParamsUtil.getCheckdeviceJson(cardIds);
            RaceUtil.getInstance().send(json);
        } else {
            // On a failed connection, start stays disabled and shows the disconnect text; no
            // reconnect is attempted here.
            disableStart(getString(R.string.test_answer_engine_disconnect));
            BaseApplication.showToast(getString(R.string.test_answer_engine_disconnect));
        }
    }

    public void setOnElementClickListener(OnElementClickListener onElementClickListener) {
        this.onElementClickListener = onElementClickListener;
    }

    public interface OnElementClickListener {
        void onClose();

        void onStart();
    }
    /**
     * Shows the no card notice dialog.
     */
    public void showNoCardDialog() {
        // Shown only after a failed device check in handleMsg, using the hosting activity as its
        // context.
        new NoCardNoticeDialog(getActivity(), getContext().getString(R.string.testing_no_card)).show();
    }
}
