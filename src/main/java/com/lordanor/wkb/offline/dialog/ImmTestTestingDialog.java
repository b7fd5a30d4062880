/*
 * Shows a paper test in progress: a five-column grid built from the shared manager's question map,
 * a running elapsed-time label, and buttons to end, collapse or quit. onViewCreated reads the
 * class id, builds the grid, registers for manager messages and starts a once-a-second timer.
 * onDestroy undoes the last two. Incoming messages are JSON whose "action" picks the handling;
 * answers update the manager and refresh the grid. Ending, collapsing and confirmed quitting each
 * notify the host listener and dismiss.
 */
package com.lordanor.wkb.offline.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.offline.adapter.ImmTestTestingAdapter;
import com.lordanor.wkb.offline.helper.ImmTestHelperManager;
import com.lordanor.wkb.offline.utils.RaceUtil;
import com.lordanor.wkb.offline.utils.TimeUtils;

import app.dialog.CustomAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 考试中的对话框
 */

public class ImmTestTestingDialog extends BaseImmTestDialogFragment implements RaceUtil.MessageListener {
    private static final String TAG = "ImmTestTesting";
    /**
     * Timer tick period in milliseconds, so the label changes about once a second.
     */
    private static final int INTERNAL_GAP = 1000;
    /**
     * 60 × 60 × 10 × 1000 = 36,000,000 ms, the total span the timer runs for.
     */
    private static final int ALL_TIME = 60 * 60 * 10 * 1000;//10小时的限制

    @Bind(R.id.rv)
    RecyclerView rv;

    @Bind(R.id.tv_time)
    TextView tv_time;

    private OnElementClickListener onElementClickListener;

    private ImmTestTestingAdapter adapter;

    private CountDownTimer countDownTimer;
    /**
     * Filled from the fragment arguments in onViewCreated.
     */
    private int clsid;

    public void setOnElementClickListener(OnElementClickListener onElementClickListener) {
        this.onElementClickListener = onElementClickListener;
    }

    @OnClick({R.id.iv_close, R.id.iv_collapse, R.id.tv_end})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                exit();
                break;
            case R.id.tv_end:
                // Ending order: the manager sends the end message and stamps the end time, then
                // the timer stops so no later tick rewrites the label, then the host is told and
                // the dialog closes.
                ImmTestHelperManager.getInstance().sendEndMsg();
                ImmTestHelperManager.getInstance().setEndTime(System.currentTimeMillis());
                cancelCount();
                if (onElementClickListener != null) {
                    onElementClickListener.onEndTest();
                }
                dismiss();
                break;
            case R.id.iv_collapse:
                // Collapsing does not end the test in the manager; only this dialog goes away, and
                // its onDestroy then stops the timer and drops the listener.
                if (onElementClickListener != null) {
                    onElementClickListener.onCollapse();
                }
                dismiss();
                break;
        }
    }

    /**
     * The class id goes into the fragment arguments, so it is still there if the system recreates
     * the fragment.
     */
    public static ImmTestTestingDialog newInstance(int clsid) {

        Bundle args = new Bundle();
        args.putInt("clsid", clsid);
        ImmTestTestingDialog fragment = new ImmTestTestingDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_imm_testing, null);
        ButterKnife.bind(this, view);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // ACTION_UP only, and the key is consumed, so back always routes through the quit
                // confirmation.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) { //监听返回键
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
        getIntentData();
        // The adapter exists before the listener is registered, because an incoming answer
        // refreshes it in handleMsg.
        initRv();
        ImmTestHelperManager.getInstance().addMessageListener(this);
        startCounterDown();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer and dropping the listener here keep ticks and messages from outliving
        // the dialog.
        cancelCount();
        ImmTestHelperManager.getInstance().removeMessageListener(this);
    }

    private void getIntentData() {
        Bundle args = getArguments();
        clsid = args.getInt("clsid");
    }

    private void initRv() {
        adapter = new ImmTestTestingAdapter(ImmTestHelperManager.getInstance().getTeaQuestionMap(), ImmTestHelperManager.getInstance().getAllNum());
        rv.setAdapter(adapter);
        // Five cells per grid row.
        rv.setLayoutManager(new GridLayoutManager(BaseApplication.context(), 5));
    }

    private void cancelCount() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void exit() {
        new CustomAlertDialog(getActivity())
                .setTitle(BaseApplication.resources().getString(R.string.imm_test_close_testing))
                .addCancel(new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog customDialog) {
                        customDialog.close();
                    }
                })
                .addBtn(1,
                        BaseApplication.resources().getString(R.string.menu_logout),
                        new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog customDialog) {
                                customDialog.close();
                                // This path stops the timer itself, then clears the shared test
                                // state, then tells the host and dismisses.
                                cancelCount();
                                ImmTestHelperManager.getInstance().destroy();
                                if (onElementClickListener != null) {
                                    onElementClickListener.onClose();
                                }
                                dismiss();
                            }
                        })
                .show();
    }

    public void startCounterDown() {
        // Cancelling any earlier timer first keeps repeat calls from leaving two timers that both
        // update the label.
        cancelCount();
        countDownTimer = new CountDownTimer(ALL_TIME, INTERNAL_GAP) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the time since the manager's start time, not the time left; e.g. 90,000 ms
                // after the start, formatTime receives 90000.
                updateTime(TimeUtils.formatTime(System.currentTimeMillis() - ImmTestHelperManager.getInstance().getStarttime()));
            }

            @Override
            public void onFinish() {
            }
        };
        countDownTimer.start();
    }

    /**
     * 更新时间
     *
     * @param time 显示的时间
     */
    private void updateTime(String time) {
        // A tick can arrive after unbind has nulled the field, so the guard skips the update then.
        if (tv_time != null) {
            tv_time.setText(BaseApplication.context().getString(R.string.test_duration) + time);
        }
    }

    @Override
    public void onConnected(boolean state) {

    }

    @Override
    public void onReceived(String message) {
        handleMsg(message);
    }


    private void handleMsg(String message) {
        try {
            Log.i(TAG, message);
            // Both "action" and "data" are required, so a message missing either throws and is
            // only logged; actions other than the two below are ignored.
            JSONObject js = new JSONObject(message);
            String action = js.getString("action");
            JSONObject data = js.getJSONObject("data");
            switch (action) {
                case "examanswer":
                    // The manager takes in the answer data first, then the whole grid is redrawn
                    // from its map.
                    ImmTestHelperManager.getInstance().handlePaperAnswer(data.toString());
                    adapter.notifyDataSetChanged();
                    break;
                case "error":
                    int errorcode = data.getInt("errorcode");
                    // Only error code 1 shows a toast; other codes are dropped without feedback.
                    if (errorcode == 1) {
                        BaseApplication.showToast(getString(R.string.device_disconnected));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface OnElementClickListener {
        void onClose();

        void onCollapse();

        void onEndTest();
    }

}
