/*
 * Hosts the race views in a floating window and drives the race through RaceUtil: connect
 * registers a message listener and, once the link is up, sends a device check with the class's
 * card ids. Incoming JSON messages are parsed in receiver and fanned out to every state view
 * through checkDevice, updateRaceMember or classNoCardBind. Runners are collected in
 * raceMemberList, the shared state that the list view's start, stop and evaluate callbacks clear,
 * report or filter, capped at MAX_RACE_NUM. Hiding sends a stop command, disconnects and notifies
 * the outer listener before the base class hides the window.
 */
package com.lordanor.wkb.offline.view.race;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.offline.dialog.NoCardNoticeDialog;
import com.lordanor.wkb.offline.dialog.NoticeDialog;
import com.lordanor.wkb.offline.utils.ParamsUtil;
import com.lordanor.wkb.offline.utils.RaceUtil;
import com.lordanor.wkb.offline.view.base.BaseListFloatingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe： 赛跑界面
 */

public class FloatingRace extends BaseListFloatingView<BaseRaceView> {
    /**
     * Runner cap: receiver stops adding members and sends a stop command once the list holds this
     * many, e.g. the eighth accepted card triggers the stop.
     */
    public static final int MAX_RACE_NUM = 8;
    /**
     * Class id saved by connect and read in receiver for card lookups; it stays 0 until connect
     * runs.
     */
    private int clsid;

    /**
     * Runners in arrival order, unique by user id; this same list object is passed to the outer
     * listener's onStop.
     */
    private List<TeachClazzMember> raceMemberList = new ArrayList<>();

    public FloatingRace(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void addFloatingView(List<BaseRaceView> stateViews) {
        // The list view is added first and the mini view second; resetMiniRaceTips and the show
        // calls below use index 1 for the mini view and index 0 for the list view.
        BaseRaceView sRaceView = getListRaceView();
        BaseRaceView mRaceView = getMiniRaceView();
        stateViews.add(sRaceView);
        stateViews.add(mRaceView);
    }

    private BaseRaceView getBigRaceView() {
        BaseRaceView bRaceView = new BigRaceView(getContext());
        ((BigRaceView) bRaceView).setOnElementClickListener(new BigRaceView.OnElementClickListener() {
            @Override
            public void onCollapse(View v) {
                showViewBottomRight(1);
            }

            @Override
            public void onRace(View v) {
                RaceUtil.getInstance().send(ParamsUtil.getStopRaceJson());
                RaceUtil.getInstance().send(ParamsUtil.getStartRaceJson("12345"));
                cheDeviceEnd("1");
                if (onElementClickLister != null) {
                    onElementClickLister.onStart();
                }
            }

            @Override
            public void onStop(View v) {
                RaceUtil.getInstance().send(ParamsUtil.getStopRaceJson());
                cheDeviceEnd("1");
                if (onElementClickLister != null) {
                    onElementClickLister.onStop(raceMemberList);
                }
            }

            @Override
            public void onEvaluate(View v) {
                if (raceMemberList == null) {
                    return;
                }
                if (onElementClickLister != null) {
                    onElementClickLister.onEvaluate(raceMemberList);
                }
            }

            @Override
            public void onClose(View v) {
                hide();
            }
        });
        return bRaceView;
    }

    private BaseRaceView getListRaceView() {
        BaseRaceView sRaceView = new ListRaceView(getContext());
        ((ListRaceView) sRaceView).setOnElementClickListener(new ListRaceView.OnElementClickListener() {
            @Override
            public void onCollapse(View v) {
                // Collapsing shows index 1, the mini view, at the bottom right.
                showViewBottomRight(1);
            }

            @Override
            public void onRace(View v) {
                // Stop is sent before start so a race already running on the device is ended
                // first; each view then receives checkDevice with "1", and the previous results
                // and mini tips are cleared.
                RaceUtil.getInstance().send(ParamsUtil.getStopRaceJson());
                RaceUtil.getInstance().send(ParamsUtil.getStartRaceJson("12345"));
                cheDeviceEnd("1");
                resetRaceList();
                resetMiniRaceTips();
                if (onElementClickLister != null) {
                    onElementClickLister.onStart();
                }
            }

            @Override
            public void onStop(View v) {
                RaceUtil.getInstance().send(ParamsUtil.getStopRaceJson());
                // Reports the current list without clearing it, so evaluate can still use it
                // afterwards.
                cheDeviceEnd("1");
                if (onElementClickLister != null) {
                    onElementClickLister.onStop(raceMemberList);
                }
            }

            @Override
            public void onEvaluate(View v, List<String> selectedCardId) {
                // The stop command is sent even when nothing is selected, before the early return
                // below.
                RaceUtil.getInstance().send(ParamsUtil.getStopRaceJson());
                if (selectedCardId == null || selectedCardId.size() == 0 || raceMemberList == null || raceMemberList.size() == 0) {
                    return;
                }
                List<TeachClazzMember> realMembers = new ArrayList<>();
                TeachClazzMember teachClazzMember;
                // Keeps only members whose card id is in the selection, in arrival order; e.g.
                // runners on cards A, B, C with selection [C, A] give [A, C].
                for (int i = 0; i < raceMemberList.size(); i++) {
                    teachClazzMember = raceMemberList.get(i);
                    if (selectedCardId.contains(teachClazzMember.getCardid())) {
                        realMembers.add(teachClazzMember);
                    }
                }
                if (onElementClickLister != null) {
                    onElementClickLister.onEvaluate(realMembers);
                }
            }

            @Override
            public void onClose(View v) {
                hide();
            }
        });
        return sRaceView;
    }

    private BaseRaceView getMiniRaceView() {
        BaseRaceView mRaceView = new MiniRaceView(getContext());
        ((MiniRaceView) mRaceView).setOnElementClickListener(new MiniRaceView.OnElementClickListener() {

            @Override
            public void onExpand(View v) {
                // Expanding shows index 0, the list view, in the center.
                showViewInCenter(0);
            }

            @Override
            public void onClose() {
                hide();
            }
        });
        return mRaceView;
    }

    public interface OnElementClickLister {
        void onRaceSuccess(List<TeachClazzMember> members);

        void onStart();

        void onStop(List<TeachClazzMember> members);

        void onEvaluate(List<TeachClazzMember> members);

        void onClose();
    }

    private OnElementClickLister onElementClickLister;

    public void setOnElementClickLister(OnElementClickLister onElementClickLister) {
        this.onElementClickLister = onElementClickLister;
    }

    /**
     * 重置赛跑结果列表
     */
    private void resetRaceList() {
        raceMemberList.clear();
    }

    /**
     * Compares by user id, not card id, so a second card read for the same user is rejected as a
     * repeat. The scan is linear over at most MAX_RACE_NUM entries.
     */
    private boolean isNew(TeachClazzMember member) {
        if (raceMemberList == null || raceMemberList.size() == 0) {
            return true;
        }
        for (int i = 0; i < raceMemberList.size(); i++) {
            if (raceMemberList.get(i).getUserid().equals(member.getUserid())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 重置赛跑界面的最小弹出窗
     */
    private void resetMiniRaceTips() {
        View stateView = getChildSateViewAt(1);
        if (stateView == null || !(stateView instanceof MiniRaceView)) {
            return;
        }
        MiniRaceView miniRaceView = (MiniRaceView) stateView;
        miniRaceView.resetAll();
    }


    /**
     * Must run before any race message arrives, since receiver looks cards up by the clsid stored
     * here. The listener is installed before RaceUtil.connect is called, so a connection result
     * reported by RaceUtil has a listener to reach.
     */
    public void connect(String mac, final int clsid) {
        this.clsid = clsid;
        RaceUtil.getInstance().setMessageListener(new RaceUtil.MessageListener() {

            @Override
            public void onConnected(boolean ok) {
                if (ok) {
                    String[] cardids = TeachClazzMemberDaoHelper.getInstance().queryCardId(clsid);
                    // A null lookup becomes an empty array, so the device check is still sent.
                    if (cardids == null) {
                        cardids = new String[]{};
                    }
                    String json = ParamsUtil.getCheckdeviceJson(cardids);
                    RaceUtil.getInstance().send(json);
                } else {
                    BaseApplication.showToast(BaseApplication.context().getString(R.string.device_disconnected));
                }
            }

            @Override
            public void onReceived(String message) {
                FloatingRace.this.receiver(message);
            }

        });
        RaceUtil.getInstance().connect(mac);

    }

    /**
     * Sends stop before disconnecting so the device ends any race still in progress.
     */
    private void stop() {
        RaceUtil.getInstance().send(ParamsUtil.getStopRaceJson());
        RaceUtil.getInstance().disconnect();
    }

    private void noCardBind() {
        List<BaseRaceView> stateViews = getStateViews();
        if (stateViews == null) {
            return;
        }
        BaseRaceView stateView;
        for (int i = 0; i < stateViews.size(); i++) {
            stateView = stateViews.get(i);
            if (stateView == null) {
                continue;
            }
            stateView.classNoCardBind();
        }
    }

    private void receiver(String message) {
        try {
            // Each message must carry an action string and a data object; a message missing
            // either, or one that is not valid JSON, is logged and dropped.
            JSONObject res = new JSONObject(message);
            String action = res.getString("action");
            JSONObject data = res.getJSONObject("data");
            switch (action) {
                case "checkdevice": // 全设备状态
                    String state = data.getString("state");
                    cheDeviceEnd(state);
                    Dialog dialog;
                    // "0" shows the no-card notice. Any other state shows a dialog only if the
                    // class has no bound card ids, after telling every view through noCardBind;
                    // otherwise it returns without a dialog.
                    if ("0".equals(state)) {
                        dialog = new NoCardNoticeDialog(getContext(), getContext().getString(R.string.testing_no_card));
                    } else {
                        String[] cardIds = TeachClazzMemberDaoHelper.getInstance().queryCardId(clsid);
                        if (cardIds == null || cardIds.length == 0) {
                            noCardBind();
                            dialog = new NoticeDialog(getContext(), getContext().getString(R.string.binding_cad_notice));
                        } else {
                            return;
                        }
                    }
                    dialog.show();
                    break;
                case "race":
                    String cardid = data.getString("cardid");
                    TeachClazzMember teachClazzMember = TeachClazzMemberDaoHelper.getInstance().queryByClazzAndCard(clsid, cardid);
                    if (teachClazzMember != null) {
                        // A member is added only if the card maps to a member of this class, the
                        // user is not yet listed, and fewer than MAX_RACE_NUM are listed; unknown
                        // cards are ignored.
                        if (isNew(teachClazzMember) && raceMemberList != null && raceMemberList.size() < MAX_RACE_NUM) {
                            raceMemberList.add(teachClazzMember);
                            updateRaceMember(teachClazzMember);
                        }
                        // Checked for every known card, not only newly added ones, so after the
                        // cap each further read sends the stop command again.
                        if (raceMemberList.size() >= MAX_RACE_NUM) {
                            RaceUtil.getInstance().send(ParamsUtil.getStopRaceJson());
                        }
                    }
                    break;
                case "error": // 错误
                    int errorCode = data.getInt("errorcode");
                    // Only error code 1 gives feedback, the disconnected toast; other codes are
                    // ignored.
                    if (errorCode == 1) {
                        BaseApplication.showToast(BaseApplication.context().getString(R.string.device_disconnected));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateRaceMember(TeachClazzMember member) {
        List<BaseRaceView> stateViews = getStateViews();
        if (stateViews == null) {
            return;
        }
        BaseRaceView stateView;
        for (int i = 0; i < stateViews.size(); i++) {
            stateView = stateViews.get(i);
            if (stateView == null) {
                continue;
            }
            stateView.updateRaceMember(member.getCardid(), member.getUseravatar(), member.getUsername());
        }
    }

    /**
     * Fans a device state out to every state view, skipping null entries; each view decides what
     * "1" and other values mean, as BigRaceView does in checkDevice.
     */
    private void cheDeviceEnd(String state) {
        List<BaseRaceView> stateViews = getStateViews();
        if (stateViews == null) {
            return;
        }
        BaseRaceView stateView;
        for (int i = 0; i < stateViews.size(); i++) {
            stateView = stateViews.get(i);
            if (stateView == null) {
                continue;
            }
            stateView.checkDevice(state);
        }
    }

    @Override
    protected void hide() {
        // Stopping and disconnecting come before super.hide, and the outer onClose fires between
        // them.
        stop();
        if (onElementClickLister != null) {
            onElementClickLister.onClose();
        }
        super.hide();
    }
}
