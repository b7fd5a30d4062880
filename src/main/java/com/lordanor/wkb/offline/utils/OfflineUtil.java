/*
 * Keeps one shared screen-share toolbar controller that links six buttons (review, selection,
 * race, timer, question test, instant test) to activities, floating panels and dialogs. init must
 * run first: it binds the buttons and creates the FloatView. setClsid and setCrid feed canNext,
 * which gates most features. Starting an interaction disables every button through
 * changeButtonState(false, -1). A close callback, or a failed or finished result passed into
 * handleResult, enables them again. Picking people takes two activity round trips: Selection, then
 * Namelist, with the picks held in namelistData between them, before the floating selection panel
 * appears.
 */
package com.lordanor.wkb.offline.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.db.dao.TeachOperationDaoHelper;
import com.lordanor.wkb.interaction.ClassroomInteraction;
import com.lordanor.wkb.launch.InteractTeachActivity;
import com.lordanor.wkb.lessonplan.LessonUtil;
import com.lordanor.wkb.offline.dialog.ImmTestCreateQuestOptimized1Dialog;
import com.lordanor.wkb.offline.dialog.ImmTestSelectRightAnswerDialog;
import com.lordanor.wkb.offline.dialog.ImmTestTestingDialog;
import com.lordanor.wkb.offline.dialog.QuickScoreSuccessDialog;
import com.lordanor.wkb.offline.helper.ImmTestHelperManager;
import com.lordanor.wkb.offline.listener.OnCloseListener;
import com.lordanor.wkb.offline.ui.Evaluate;
import com.lordanor.wkb.offline.ui.Evaluate2;
import com.lordanor.wkb.offline.ui.ImmTestAllDetail;
import com.lordanor.wkb.offline.ui.Namelist;
import com.lordanor.wkb.offline.ui.Review;
import com.lordanor.wkb.offline.ui.Selection;
import com.lordanor.wkb.offline.ui.Test;
import com.lordanor.wkb.offline.view.CButton;
import com.lordanor.wkb.offline.view.FloatView;
import com.lordanor.wkb.offline.view.ImmTestView;
import com.lordanor.wkb.offline.view.countdown.FloatingCountDown;
import com.lordanor.wkb.offline.view.race.FloatingRace;
import com.lordanor.wkb.offline.view.selection.BigSelectionView;
import com.lordanor.wkb.offline.view.selection.FloatingSelection;
import com.lordanor.wkb.offline.view.timer.FloatingTimer;
import com.lordanor.wkb.remote.ScreenShareManager;
import com.lordanor.wkb.importer.FullscreenManager;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.view.WkbWrapper;

import app.dialog.CustomAlertDialog;

import java.util.List;

/**
 * A private constructor plus the nested holder make this a process-wide singleton, so the bound
 * views, the class id and the pending name list are shared by every caller of getInstance.
 */
public class OfflineUtil {

    /**
     * The integer codes in this group are interaction types. They are put into intents as
     * "interationType", and TIMING and RACE are also compared with
     * ClassroomInteraction.getInteractionMode().
     */
    public static final int CHOOSE_TO_TEST = 140;
    public static final int EVALUATE = 110;
    public static final int IMM_TEST = 150;
    public static final int RACE = 130;
    /**
     * The request codes count down from 0xFFFF: 65535 - 10 = 65525 for the name list, down to
     * 65535 - 15 = 65520 for review. handleResult switches on these values.
     */
    public static final int REQUEST_SCREENSHARE_NAMELIST = 0xFFFF - 10;
    public static final int REQUEST_SCREENSHARE_RACE = 0xFFFF - 12;
    public static final int REQUEST_SCREENSHARE_REVIEW = 0xFFFF - 15;
    public static final int REQUEST_SCREENSHARE_SELECTION = 0xFFFF - 14;
    public static final int REQUEST_SCREENSHARE_SELECTION_GROUP = 0xFFFF - 11;
    public static final int REQUEST_SCREENSHARE_TEST = 0xFFFF - 13;
    public static final int SELECTION = 100;
    public static final int TIMING = 120;
    // 下面是3种互动形式，个人、小组、整班

    public static final String TYPE_CLASS = "3";
    /**
     * These string codes are compared with the optype and type strings that come back from
     * selection. TYPE_GROUP makes the name list use the group request code as its funcid.
     */
    public static final String TYPE_GROUP = "2";
    public static final String TYPE_MEMBER = "1";
    // 快速评分
    public static final String TYPE_QUICK_SCORE_GROUP = "5";
    public static final String TYPE_QUICK_SCORE_MEMBER = "4";
    /**
     * Set by init; used to start activities, to build views and as the host of the dialog fragment
     * manager.
     */
    private FragmentActivity activity;
    // 监听按钮点击
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /*
             * 点击逻辑
             * 1、检查当前是否允许继续操作:
             * 2、判断是否有在互动的弹窗:
             * */
            int id = v.getId();
            // The member count is read from the database on every click, so adding members
            // elsewhere changes the next click from the invite screen to the feature itself.
            int memberCount = TeachClazzMemberDaoHelper.getInstance().countByClsid(clsid);
            switch (id) {
                case R.id.screenshare_race:
                    // Race, selection and timer also need floatView to have no children, so they
                    // stay blocked while the instant-test view sits in it.
                    if (btnSelection.enable() && floatView.childCount() == 0) {
                        toRace(memberCount);
                    }
                    break;
                case R.id.screenshare_review:
                    // Review checks only the enabled state here; toReview does the canNext check
                    // itself.
                    if (btnReview.enable()) {
                        toReview(memberCount);
                    }
                    break;
                case R.id.screenshare_selection:
                    if (btnSelection.enable() && floatView.childCount() == 0) {
                        toSelection(memberCount);
                    }
                    break;
                case R.id.screenshare_test:
                    if (btnTest.enable()) {
                        chooseQuestionToTest(memberCount);
                    }
                    break;
                case R.id.screenshare_timer:
                    if (btnTimer.enable() && floatView.childCount() == 0) {
                        toTimer(memberCount);
                    }
                    break;
                case R.id.imm_test:
                    // chooseQuestionToTest and toImmTest repeat the enabled check themselves and
                    // also check screen sharing first.
                    if (btImmTest.enable()) {
                        toImmTest(memberCount);
                    }
            }
        }
    };
    /**
     * Created by init over wkbWrapper. It holds the instant-test view added in toImmTest.
     */
    private FloatView floatView;
    // 屏幕共享下的功能
    private CButton btnReview, btnSelection, btnRace, btnTimer, btnTest, btImmTest;
    /**
     * check_class and show_logs are made unclickable along with the buttons while an interaction
     * runs, and show_logs turns grey.
     */
    private View check_class;
    /**
     * canNext needs this to be positive.
     */
    private int clsid;

    /**
     * canNext also needs this to be positive, but only in interactive mode.
     */
    private int crid;
    /**
     * Status 1 expands floatView and status 2 collapses it. Any other status is ignored.
     */
    private FloatView.OnPanelChangeListener raceChangeListener = new FloatView.OnPanelChangeListener() {
        @Override
        public void onChange(int status) {
            switch (status) {
                case 1:
                    floatView.expand();
                    break;
                case 2:
                    floatView.collapse();
                    break;
            }
        }
    };
    /**
     * Status 1 opens the testing dialog and hides floatView until the dialog collapses again. Its
     * callbacks match the tv_submit_rate branch in toImmTest.
     */
    private FloatView.OnPanelChangeListener immTestChangeListener = new FloatView.OnPanelChangeListener() {
        @Override
        public void onChange(int status) {
            switch (status) {
                case 1:
                    ImmTestTestingDialog dialog = ImmTestTestingDialog.newInstance(clsid);
                    dialog.setOnElementClickListener(new ImmTestTestingDialog.OnElementClickListener() {
                        @Override
                        public void onClose() {
                            // Closing the test enables the buttons again and removes the floating
                            // window.
                            changeButtonState(true, -1);
                            floatView.close();
                        }

                        @Override
                        public void onCollapse() {
                            floatView.show();
                        }

                        @Override
                        public void onEndTest() {
                            // Ending the test does the same cleanup, then opens the dialog for
                            // choosing the right answer.
                            changeButtonState(true, -1);
                            floatView.close();
                            toSelectRightAnswer();
                        }
                    });
                    dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getName());
                    floatView.hide();
                    break;
            }
        }
    };
    private OnCloseListener onCloseListener;
    /**
     * Makes a second init a no-op until reset or hide clears it, so the buttons are not bound
     * again.
     */
    private boolean hasInit;
    /**
     * A loopback default. getServerIp overwrites it with the share session key before it goes into
     * an intent or into floatingRace.connect.
     */
    private String serverIp = "127.0.0.1";
    private TextView show_logs;
    private WkbWrapper wkbWrapper;

    public int getClsid() {
        return clsid;
    }

    // 数据暂存
    class NamelistData {
        public boolean autoHide;
        public int funcid;
        public int[] ids;
        public int interationType;
        public String[] logos;
        public String[] names;
        public String optype;
        public boolean showParticle;
    }

    private NamelistData namelistData = new NamelistData();

    private OfflineUtil() {

    }

    public static final OfflineUtil getInstance() {
        return ScreenShareUtilHolder.INSTANCE;
    }

    public void setCrid(int crid) {
        this.crid = crid;
    }

    /**
     * Only advances a flow if the host activity passes its onActivityResult here. Review and test
     * results, a selection with null data and a name list that is not RESULT_OK all reach
     * changeButtonState(true, -1). Any other request code returns at default and leaves the
     * buttons as they are.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        /*
         * 处理结果, 如有需要 保存数据 方便下一步操作
         * 操作失败 恢复按钮状态
         * */
        switch (requestCode) {
            case REQUEST_SCREENSHARE_REVIEW:
            case REQUEST_SCREENSHARE_TEST:
                break;
            case REQUEST_SCREENSHARE_SELECTION:
                // 从选人界面返回, 保存结果并显示点名
                if (data != null) {
                    // Reads the extras under the same keys that showNamelist and evaluate later
                    // write back out.
                    int[] ids = data.getIntArrayExtra("id");
                    String[] names = data.getStringArrayExtra("name");
                    String[] logos = data.getStringArrayExtra("logo");
                    String optype = data.getStringExtra("optype");
                    int interationType = data.getIntExtra("interationType", 0);
                    // An optype of "2" gives funcid 65524 (the group code); any other optype gives
                    // 65521.
                    namelistData.funcid = (optype.equals(TYPE_GROUP) ? REQUEST_SCREENSHARE_SELECTION_GROUP : REQUEST_SCREENSHARE_SELECTION);
                    namelistData.ids = ids;
                    namelistData.names = names;
                    namelistData.logos = logos;
                    namelistData.optype = optype;
                    // The name list opens with autoHide off and showParticle on.
                    namelistData.autoHide = false;
                    namelistData.showParticle = true;
                    namelistData.interationType = interationType;
                    showNamelist(namelistData);
                    // Returning here skips re-enabling the buttons, because the Namelist activity
                    // is still to come.
                    return;
                }
                break;
            case REQUEST_SCREENSHARE_NAMELIST:
                // 从点名界面返回
                if (resultCode == Activity.RESULT_OK) {
                    // Keeps the buttons disabled while the floating selection panel shows the
                    // saved picks.
                    changeButtonState(false, -1);
                    showSelectionPanel(namelistData.ids, namelistData.names, namelistData.logos, namelistData.optype, namelistData.interationType);
                    return;
                }
                // A name list closed without RESULT_OK breaks out and enables the buttons again.
                break;
            default:
                return;
        }
        changeButtonState(true, -1);
    }

    /**
     * Clears hasInit so the next init binds again, and tells the close listener with a null title.
     */
    public void hide() {
        hasInit = false;
        if (onCloseListener != null) {
            onCloseListener.onClose(null);
        }
    }

    /**
     * The given view must contain every button id plus check_class and show_logs, or the casts and
     * listener calls below fail.
     */
    public void init(final FragmentActivity activity, final WkbWrapper wkbWrapper, final View view, final OnCloseListener onCloseListener) {
        if (hasInit) {
            return;
        }
        hasInit = true;
        this.activity = activity;
        this.onCloseListener = onCloseListener;
        this.wkbWrapper = wkbWrapper;
        // A new FloatView is made on every real init. Its default close handler collapses it and
        // enables the buttons again.
        floatView = new FloatView(wkbWrapper);
        floatView.setOnCloseListener(new OnCloseListener() {
            @Override
            public void onClose(String title) {
                floatView.collapse(); // 收起 浮动按钮
                changeButtonState(true, -1); // 使各个功能按钮生效
            }
        });

        btnReview = (CButton) view.findViewById(R.id.screenshare_review);
        btnReview.setOnClickListener(onClickListener);

        btnSelection = (CButton) view.findViewById(R.id.screenshare_selection);
        btnSelection.setOnClickListener(onClickListener);

        btnRace = (CButton) view.findViewById(R.id.screenshare_race);
        btnRace.setOnClickListener(onClickListener);

        btnTimer = (CButton) view.findViewById(R.id.screenshare_timer);
        btnTimer.setOnClickListener(onClickListener);

        btnTest = (CButton) view.findViewById(R.id.screenshare_test);
        btnTest.setOnClickListener(onClickListener);

        btImmTest = (CButton) view.findViewById(R.id.imm_test);
        btImmTest.setOnClickListener(onClickListener);

        // These two views are only read by changeButtonState.
        check_class = view.findViewById(R.id.check_class);
        show_logs = (TextView) view.findViewById(R.id.show_logs);

    }

    /**
     * Only clears the flag. The old views stay referenced until the next init replaces them.
     */
    public void reset() {
        hasInit = false;
    }

    public void setClsid(int clsid) {
        this.clsid = clsid;
    }

    // 重新复制一份资源文件
    public void show() {
        FileStorageHelper.copyFilesFromRaw(activity, R.raw.congratulation, "congratulation.mp3", AppConfig.downloadDir);
        FileStorageHelper.copyFilesFromRaw(activity, R.raw.fireworks, "fireworks.mp3", AppConfig.downloadDir);
        FileStorageHelper.copyFilesFromRaw(activity, R.raw.fireworks1, "fireworks1.mp3", AppConfig.downloadDir);
        FileStorageHelper.copyFilesFromRaw(activity, R.raw.fireworks2, "fireworks2.mp3", AppConfig.downloadDir);
        FileStorageHelper.copyFilesFromRaw(activity, R.raw.fireworks3, "fireworks3.mp3", AppConfig.downloadDir);
        FileStorageHelper.copyFilesFromRaw(activity, R.raw.countdown, "countdown.mp3", AppConfig.downloadDir);
    }

    public void showCanotNextTips() {
        // The message names whichever id canNext is missing in the current mode: a classroom in
        // interactive mode, a class otherwise.
        int messageId = DeviceUtils.isInteractiveMode() ? R.string.choose_classroom_first : R.string.choose_class_first;
        BaseApplication.showToast(AppContext.getStringById(messageId));
    }

    /**
     * 改变各个功能的可用性
     *
     * @param enable 可用性
     * @param id     不改变状态的按钮id
     */
    private void changeButtonState(boolean enable, int id) {
        if (btnReview.getId() != id)
            btnReview.enable(enable);
        if (btnSelection.getId() != id)
            btnSelection.enable(enable);
        if (btnRace.getId() != id)
            btnRace.enable(enable);
        if (btnTimer.getId() != id)
            btnTimer.enable(enable);
        if (btnTest.getId() != id)
            btnTest.enable(enable);
        if (btImmTest.getId() != id)
            btImmTest.enable(enable);
        if (enable) {
            check_class.setClickable(true);
            show_logs.setClickable(true);
            show_logs.setTextColor(BaseApplication.context().getResources().getColor(R.color.theme2_green));
        } else {
            check_class.setClickable(false);
            show_logs.setClickable(false);
            show_logs.setTextColor(BaseApplication.context().getResources().getColor(R.color.theme2_grey));
        }


    }

    /**
     * The checks run in this order: screen sharing, canNext, enabled with an empty floatView, then
     * member count. A class with zero members goes to the invite screen instead of the test.
     */
    private void chooseQuestionToTest(int memberCount) {
        if (!ScreenShareManager.getInstance().isSharing()) {
            BaseApplication.showToast(activity.getString(R.string.can_be_used_after_screen_share));
            return;
        }
        if (!canNext()) {
            showCanotNextTips();
            return;
        }
        if (btnTest.enable() && floatView.childCount() == 0) {
            if (memberCount == 0) {
                toInviteMember();
            } else {
                Intent intent = new Intent(activity, Test.class);
                // Refreshes serverIp from the session key before putting it in the intent.
                getServerIp();
                intent.putExtra("serverIp", serverIp);
                intent.putExtra("clsid", clsid);
                activity.startActivityForResult(intent, REQUEST_SCREENSHARE_TEST);
                // The buttons stay disabled until the REQUEST_SCREENSHARE_TEST result reaches
                // handleResult.
                changeButtonState(false, -1);
                FullscreenManager.getInstance().hideInteractiveToolbar();
                ClassroomInteraction.startQuestionSelection(AppContext.getToken(), clsid, "");
            }
        }
    }

    // 评分
    private void evaluate(NamelistData data) {
        Intent intent = new Intent(activity, Evaluate2.class);
        intent.putExtra("clazzId", clsid);
        intent.putExtra("id", data.ids);
        intent.putExtra("name", data.names);
        intent.putExtra("logo", data.logos);
        intent.putExtra("optype", data.optype);
        intent.putExtra("interationType", data.interationType);
        activity.startActivity(intent);
    }

    /**
     * Unlike evaluate, this targets Evaluate and uses the keys "userid", "userName" and "logos",
     * with groupId set to -1.
     */
    private void evaluateDirectly(NamelistData data) {
        Intent intent;
        intent = new Intent(activity, Evaluate.class);
        intent.putExtra("clazzId", clsid);
        intent.putExtra("optype", data.optype);
        intent.putExtra("userid", data.ids);
        intent.putExtra("userName", data.names);
        intent.putExtra("logos", data.logos);
        intent.putExtra("groupId", -1);
        intent.putExtra("interationType", data.interationType);
        activity.startActivity(intent);
    }

    /**
     * serverIp holds the share session key, not an address.
     */
    private void getServerIp() {
        serverIp = ScreenShareManager.getInstance().getSessionKey();
    }

    /**
     * Its result comes back as REQUEST_SCREENSHARE_NAMELIST, and handleResult then opens the
     * selection panel.
     */
    private void showNamelist(NamelistData data) {
        final Intent intent = new Intent(activity, Namelist.class);
        intent.putExtra("funcid", data.funcid);
        intent.putExtra("id", data.ids);
        intent.putExtra("name", data.names);
        intent.putExtra("logo", data.logos);
        intent.putExtra("autoHide", data.autoHide);
        intent.putExtra("showParticle", data.showParticle);
        activity.startActivityForResult(intent, REQUEST_SCREENSHARE_NAMELIST);
    }

    /**
     * The panel's onClose enables the buttons again. onEvaluate reads the shared namelistData, not
     * these parameters.
     */
    private void showSelectionPanel(int[] ids, String[] names, String[] logos, String optype, int interationType) {
        FloatingSelection floatingSelection = new FloatingSelection(activity);
        floatingSelection.setOnElementClickLister(new FloatingSelection.OnElementClickLister() {
            @Override
            public void onClose() {
                changeButtonState(true, -1);
            }

            @Override
            public void onEvaluate() {
                evaluate(namelistData);
            }

            @Override
            public void onPick() {
            }

            @Override
            public void onSendFlower(int intId, String type, int typeId, String content) {
                // 100 and 120 equal SELECTION and TIMING. Members get a one-element user id array
                // with group 0; groups get null users with their group id. In any other mode
                // nothing is recorded.
                if (100 == ClassroomInteraction.getInteractionMode()) {
                    if (TYPE_MEMBER.equals(type)) {
                        int[] toUserId = new int[]{typeId};
                        TeachOperationDaoHelper.getInstance().sendFlowerOperation(toUserId, clsid, 0, LessonUtil.getInstance().getLessonIdInWhiteBoard());
                        ClassroomInteraction.pickPersonFlower(typeId);
                    } else if (TYPE_GROUP.equals(type)) {
                        TeachOperationDaoHelper.getInstance().sendFlowerOperation(null, clsid, typeId, LessonUtil.getInstance().getLessonIdInWhiteBoard());
                        ClassroomInteraction.pickGroupFlower(typeId);
                    }
                } else if (120 == ClassroomInteraction.getInteractionMode()) {
                    if (TYPE_MEMBER.equals(type)) {
                        int[] toUserId = new int[]{typeId};
                        TeachOperationDaoHelper.getInstance().sendFlowerOperation(toUserId, clsid, 0, LessonUtil.getInstance().getLessonIdInWhiteBoard());
                        ClassroomInteraction.countdownSingleFlower(typeId);
                    } else if (TYPE_GROUP.equals(type)) {
                        TeachOperationDaoHelper.getInstance().sendFlowerOperation(null, clsid, typeId, LessonUtil.getInstance().getLessonIdInWhiteBoard());
                        ClassroomInteraction.countdownGroupFlower(typeId);
                    }
                }
                // The quick-score success dialog shows after every flower click, whatever the mode
                // or type.
                QuickScoreSuccessDialog.newInStance(content, 1).show(activity.getSupportFragmentManager(), "QuickScoreSuccessDialog");
            }
        });
        // The panel is added to wkbWrapper before it is filled and placed at the bottom right.
        wkbWrapper.addView(floatingSelection);

        BigSelectionView.Selected selected = new BigSelectionView.Selected();
        selected.id = ids;
        selected.name = names;
        selected.logo = logos;
        selected.optype = optype;
        selected.interationType = interationType;
        selected.clsid = clsid;
        floatingSelection.updateSelected(selected);
        floatingSelection.showViewBottomRight(0);
    }

    // 开始倒计时
    private void startCountDown(int memberCount) {
        final FloatingCountDown floatingCountDown = new FloatingCountDown(activity);
        wkbWrapper.addView(floatingCountDown);
        floatingCountDown.showViewInCenter(0);
        floatingCountDown.setOnElementClickLister(new FloatingCountDown.OnElementClickLister() {
            @Override
            public void onClose() {
                changeButtonState(true, -1);
            }

            @Override
            public void onEvaluate() {
                // The countdown is hidden only when toRace returns true. If the race could not
                // start, the countdown stays up.
                if (toRace(memberCount)) {
                    floatingCountDown.hide();
                    changeButtonState(false, -1);
                }
            }

            @Override
            public void onPick() {
                // The countdown is hidden even when toSelection stopped at canNext or sent the
                // teacher to the invite screen.
                toSelection(memberCount);
                ClassroomInteraction.countdownPickPerson();
                floatingCountDown.hide();
            }
        });
    }

    /**
     * The result arrives as REQUEST_SCREENSHARE_SELECTION and starts the name-list step in
     * handleResult.
     */
    private void startSelection() {
        Intent intent = new Intent(activity, Selection.class);
        intent.putExtra("clsid", clsid);
        intent.putExtra("interationType", SELECTION);
        activity.startActivityForResult(intent, REQUEST_SCREENSHARE_SELECTION);
    }

    // 开启计时器
    private void startTimer() {
        FloatingTimer floatingTimer = new FloatingTimer(activity);
        wkbWrapper.addView(floatingTimer);
        floatingTimer.showViewInCenter(0);
        floatingTimer.setOnElementClickListener(new FloatingTimer.OnElementClickListener() {
            @Override
            public void onClose() {
                changeButtonState(true, -1);
            }
        });
    }

    // 有关即时考试的操作
    private void toImmTest(final int memberCount) {
        if (!ScreenShareManager.getInstance().isSharing()) {
            BaseApplication.showToast(activity.getString(R.string.can_be_used_after_screen_share));
            return;
        }
        if (!canNext()) {
            showCanotNextTips();
            return;
        }
        if (btImmTest.enable() && floatView.childCount() == 0) {
            if (memberCount == 0) {
                toInviteMember();
            } else {
                FullscreenManager.getInstance().hideInteractiveToolbar();
                ImmTestCreateQuestOptimized1Dialog dialog = ImmTestCreateQuestOptimized1Dialog.newInstance(clsid);
                dialog.setOnElementClickListener(new ImmTestCreateQuestOptimized1Dialog.OnElementClickListener() {
                    @Override
                    public void onClose() {
                        changeButtonState(true, -1);
                    }

                    @Override
                    public void onStart() {
                    /*
                     * 开始测试
                     * 显示浮动小窗
                     * */
                        ImmTestView immTestView = new ImmTestView(floatView.context());
                        immTestView.setOnElementClickListener(new ImmTestView.OnElementClickListener() {
                            @Override
                            public void onClick(View v) {
                                int id = v.getId();
                                switch (id) {
                                    case R.id.iv_close:
                                        // 点击了关闭按钮
                                        final CustomAlertDialog dialog = new CustomAlertDialog(activity);
                                        dialog.setTitle(BaseApplication.resources().getString(R.string.imm_test_close_testing))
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
                                                        changeButtonState(true, -1);
                                                        // The helper is destroyed before the window closes,
                                                        // so the test state is gone when the buttons come
                                                        // back.
                                                        ImmTestHelperManager.getInstance().destroy();
                                                        floatView.close();
                                                    }
                                                }).show();
                                        break;
                                    case R.id.tv_submit_rate:
                                        // 点击了结束这次测试
                                        ImmTestTestingDialog testingDialog = ImmTestTestingDialog.newInstance(clsid);
                                        testingDialog.setOnElementClickListener(new ImmTestTestingDialog.OnElementClickListener() {
                                            @Override
                                            public void onClose() {
                                                changeButtonState(true, -1);
                                                floatView.close();
                                            }

                                            @Override
                                            public void onCollapse() {
                                                floatView.show();
                                            }

                                            @Override
                                            public void onEndTest() {
                                                changeButtonState(true, -1);
                                                floatView.close();
                                                toSelectRightAnswer();
                                            }
                                        });
                                        // floatView is hidden while the testing dialog is open,
                                        // and onCollapse shows it again.
                                        testingDialog.show(activity.getSupportFragmentManager(), testingDialog.getClass().getName());
                                        floatView.hide();
                                        break;
                                }
                            }
                        });
                        // 显示浮动窗口
                        floatView.showNone();
                        floatView.addView(immTestView);
                        // Replaces the close listener set in init. From here on, closing floatView
                        // enables the buttons but no longer collapses it.
                        floatView.setOnCloseListener(new OnCloseListener() {
                            @Override
                            public void onClose(String msg) {
                                changeButtonState(true, -1);
                                // 移除浮动按钮上的点击监听
                                floatView.setOnCloseClickListener(null);
                            }
                        });
                        floatView.show();
                    }
                });
                dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getName());
                // Disables the buttons only after the creation dialog has been shown. Its onClose
                // enables them again.
                changeButtonState(false, -1);
                FullscreenManager.getInstance().hideInteractiveToolbar();
                ClassroomInteraction.startInstantTest(AppContext.getToken(), clsid, "");
            }
        }
    }

    /**
     * Opens InteractTeachActivity at step "2" for the current class. Every feature that needs
     * members uses this when the count is zero.
     */
    private void toInviteMember() {
        Intent intent = new Intent(activity, InteractTeachActivity.class);
        intent.putExtra("step", "2");
        intent.putExtra("clsid", clsid);
        activity.startActivity(intent);
    }

    // 开启抢答
    private boolean toRace(int memberCount) {
        if (!ScreenShareManager.getInstance().isSharing()) {
            BaseApplication.showToast(activity.getString(R.string.can_be_used_after_screen_share));
            return false;
        }
        if (canNext()) {
            if (memberCount == 0) {
                toInviteMember();
                return false;
            } else {
                final FloatingRace floatingRace = new FloatingRace(activity);
                wkbWrapper.addView(floatingRace);
                floatingRace.showViewInCenter(0);
                floatingRace.setOnElementClickLister(new FloatingRace.OnElementClickLister() {
                    @Override
                    public void onClose() {
                        changeButtonState(true, -1);
                    }

                    @Override
                    public void onEvaluate(List<TeachClazzMember> list) {
                        // Turns the member list into parallel id, name and avatar arrays for
                        // Evaluate. A null or empty list does nothing.
                        if (list != null && list.size() != 0) {
                            // 启动直接评分
                            int[] ids = new int[list.size()];
                            String[] names = new String[list.size()];
                            String[] logos = new String[list.size()];
                            for (int i = 0; i < list.size(); i++) {
                                TeachClazzMember member = list.get(i);
                                ids[i] = member.getUserid();
                                names[i] = member.getUsername();
                                logos[i] = member.getUseravatar();
                            }
                            Intent intent;
                            intent = new Intent(activity, Evaluate.class);
                            intent.putExtra("clazzId", clsid);
                            // "1" equals TYPE_MEMBER, so race winners are always scored as
                            // individuals.
                            intent.putExtra("optype", "1");
                            intent.putExtra("userid", ids);
                            intent.putExtra("userName", names);
                            intent.putExtra("logos", logos);
                            intent.putExtra("groupId", -1);
                            intent.putExtra("interationType", RACE);
                            // 65529 matches none of the cases in handleResult, so its result
                            // reaches default and the buttons stay as they are.
                            activity.startActivityForResult(intent, 65529);
                        }
                    }

                    @Override
                    public void onRaceSuccess(List<TeachClazzMember> list) {
                    }

                    @Override
                    public void onStart() {
                        // The start is reported as a countdown race or a plain race, depending on
                        // the current interaction mode.
                        if (ClassroomInteraction.getInteractionMode() == TIMING) {
                            ClassroomInteraction.countdownGrabStart();
                        } else if (ClassroomInteraction.getInteractionMode() == RACE) {
                            ClassroomInteraction.startGrabAnswer();
                        }
                    }

                    @Override
                    public void onStop(List<TeachClazzMember> list) {
                        // A null list is ignored and null entries are skipped. Each remaining
                        // member is reported as joining under the current mode.
                        if (list == null)
                            return;
                        for (int i = 0; i < list.size(); i++) {
                            TeachClazzMember teachClazzMember = list.get(i);
                            if (teachClazzMember != null) {
                                if (ClassroomInteraction.getInteractionMode() == TIMING)
                                    ClassroomInteraction.countdownJoinGrab(teachClazzMember.getUserid());
                                else if (ClassroomInteraction.getInteractionMode() == RACE)
                                    ClassroomInteraction.grabJoin(teachClazzMember.getUserid());
                            }
                        }
                    }
                });
                // 获取当前的ip
                getServerIp();
                // Connects only after the listener is attached, so early callbacks are not lost.
                floatingRace.connect(serverIp, clsid);
                changeButtonState(false, -1);
                FullscreenManager.getInstance().hideInteractiveToolbar();
                ClassroomInteraction.startGrabClick(AppContext.getToken(), clsid, "");
                return true;
            }
        } else {
            showCanotNextTips();
            return false;
        }
    }

    // 开始点评作业测试
    private void toReview(int memberCount) {
        if (canNext()) {
            if (memberCount == 0) {
                toInviteMember();
            } else {
                // Disables the buttons before the activity starts. The REQUEST_SCREENSHARE_REVIEW
                // result enables them again.
                changeButtonState(false, -1);
                final Intent intent = new Intent(activity, Review.class);
                intent.putExtra("clsid", clsid);
                intent.putExtra("interationType", EVALUATE);
                activity.startActivityForResult(intent, REQUEST_SCREENSHARE_REVIEW);
                FullscreenManager.getInstance().hideInteractiveToolbar();
                ClassroomInteraction.startRate(AppContext.getToken(), clsid, "");
            }
        } else {
            showCanotNextTips();
        }
    }

    // 即时测试 测试结束, 此时选择正确答案
    private void toSelectRightAnswer() {
        ImmTestSelectRightAnswerDialog dialog = new ImmTestSelectRightAnswerDialog();
        dialog.setOnElementClickListener(new ImmTestSelectRightAnswerDialog.OnElementClickListener() {
            @Override
            public void onClose() {
                changeButtonState(true, -1);
            }

            @Override
            public void onSeeAnswerDetail() {
                Intent intent = new Intent(activity, ImmTestAllDetail.class);
                // The paper id is read from ImmTestHelperManager when the detail is opened, with
                // fromdb set to false.
                intent.putExtra("paperid", ImmTestHelperManager.getInstance().getPaperId());
                intent.putExtra("fromdb", false);
                activity.startActivity(intent);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), ImmTestSelectRightAnswerDialog.class.getName());
    }

    // 开始选人操作
    private void toSelection(final int memberCount) {
        /*
         * 显示 一个选人的窗口
         * 进行选人
         * */
        if (canNext()) {
            if (memberCount == 0) {
                toInviteMember();
            } else {
                startSelection();
                FullscreenManager.getInstance().hideInteractiveToolbar();
                changeButtonState(false, -1);
                ClassroomInteraction.startPickPeople(AppContext.getToken(), clsid, "", false);
            }
        } else {
            showCanotNextTips();
        }
    }

    // 开启计时器或倒计时
    private void toTimer(final int memberCount) {
        ClassroomInteraction.startTimerClick(AppContext.getToken(), clsid, "");
        final CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.addBtn(2, activity.getString(R.string.count_down), new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog dialog) {
                // Each choice disables the buttons. The floating view it opens enables them again
                // when closed.
                startCountDown(memberCount);
                changeButtonState(false, -1);
                dialog.close();
            }
        }).addBtn(2, activity.getString(R.string.timer), new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog dialog) {
                startTimer();
                changeButtonState(false, -1);
                dialog.close();
            }
        }).addBtn(3, activity.getString(R.string.cancel), new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog dialog) {
                dialog.close();
            }
        }).show();
        FullscreenManager.getInstance().hideInteractiveToolbar();
    }

    /**
     * Gives false until setClsid, and in interactive mode also setCrid, has been called with a
     * positive value.
     */
    public boolean canNext() {
        if (DeviceUtils.isInteractiveMode()) {
            return clsid > 0 && crid > 0;
        }
        return clsid > 0;
    }

    /**
     * The JVM creates INSTANCE when this holder class is first used, which is the first
     * getInstance call.
     */
    private static class ScreenShareUtilHolder {

        private static final OfflineUtil INSTANCE = new OfflineUtil();
    }
}
