/*
 * Keeps one shared controller that ties the whiteboard screen's toolbars, page buttons, paginator,
 * spotlight and side drawer together and switches them between a normal layout and a fullscreen
 * one. Callers pass in each view through the chained setters and then call init, which uses most
 * of those views directly, registers the listeners and builds one PageViewCallback that the
 * toolbars and page buttons all share. The eventHandler receives Bundle messages and sends each
 * one, by its message type, to toolbar, paginator, board, drawer or question-list updates. The
 * isFullscreen flag is set by zoomin and cleared by exitZoom, and the spotlight callback reads it.
 */
package com.lordanor.wkb.importer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.remote.ScreenShareManager;
import com.lordanor.wkb.launch.InteractTeachActivity;
import com.lordanor.wkb.launch.fragment.MenuFragment;
import com.lordanor.wkb.lessonplan.LessonUtil;
import com.lordanor.wkb.util.PermissionHelper;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.offline.clazzinfo.activity.ClazzInfo;
import com.lordanor.wkb.offline.ui.InteractionRecord;
import com.lordanor.wkb.offline.utils.OfflineUtil;
import com.lordanor.wkb.offline.utils.QuestionListUtils;
import com.lordanor.wkb.ui6.edit.ToolbarPopupManager;
import com.lordanor.wkb.ui6.callback.PageNavListener;
import com.lordanor.wkb.ui6.view.InteractiveToolbar;
import com.lordanor.wkb.ui6.view.LeftToolbar;
import com.lordanor.wkb.ui6.view.MovableToolbar;
import com.lordanor.wkb.ui6.view.NextPage;
import com.lordanor.wkb.ui6.view.PageScaleInfo;
import com.lordanor.wkb.ui6.view.Paginator;
import com.lordanor.wkb.ui6.view.PrePage;
import com.lordanor.wkb.ui6.view.TopToolbar;
import com.lordanor.wkb.view.ImageIcon;
import com.lordanor.wkb.view.WkbWrapper;
import com.lordanor.wkb.view.spotlight.SpotLight;
import com.lordanor.wkb.digitaltablet.BoardManager;
import com.lordanor.wkb.interf.UploadNoticeListener;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.RequestSender;
import app.editbar.DisplayUtils;
import wkb.core2.export.Constants;
import wkb.core2.export.Wkb;
import wkb.core2.listener.OnContinuousClickListener;

public class FullscreenManager {

    private InteractiveToolbar interactiveToolbar;

    private DrawerLayout drawerLayout;

    private PageScaleInfo pageScaleInfo;

    private Paginator paginator;

    private TextView pageTextView;

    private PrePage prePage;

    private NextPage nextPage;

    private SpotLight spotLight;

    private TopToolbar topToolbar;

    private LeftToolbar leftToolbar;

    private MovableToolbar movableToolbar;

    /**
     * True between a zoomin call and the next exitZoom; setSpotLightVisible reads it to decide
     * whether to recompute the spotlight area.
     */
    private boolean isFullscreen = false;

    private LaunchMode launchMode;

    private PageNavListener pageNavListener;

    private MenuFragment menuFragment;

    private QuestionListUtils questionListUtils;

    /**
     * Built once in init and handed to every toolbar, both page buttons and ImportManager, so they
     * all reach the same zoom, page-info and drawer actions.
     */
    private PageViewCallback pageViewCallback;

    /**
     * Created in init; it carries only the one message that init sends, so the upload-notice
     * wiring runs on a later pass of the looper instead of inside init.
     */
    private Handler setupHandler;

    /**
     * Private, so the only instance is the one held by InstanceHolder.
     */
    private FullscreenManager() {

    }

    /**
     * The holder class is not initialised until this first call, and JVM class initialisation
     * makes that creation happen once even if several threads call at the same moment.
     */
    public static final FullscreenManager getInstance() {

        return InstanceHolder.INSTANCE;
    }

    /**
     * Each setter only stores a reference and returns this so calls can be chained; none of them
     * wires listeners, so every view that init uses must be set before init runs.
     */
    public FullscreenManager setDrawerLayout(DrawerLayout drawerLayout) {

        this.drawerLayout = drawerLayout;
        return this;
    }

    public FullscreenManager setPageTextView(TextView textView) {

        this.pageTextView = textView;
        return this;
    }

    public FullscreenManager setMenuFragment(MenuFragment fragment) {

        menuFragment = fragment;
        return this;
    }

    public FullscreenManager setQuestionListUtils(QuestionListUtils utils) {

        this.questionListUtils = utils;
        return this;
    }

    public FullscreenManager setInteractiveToolbar(InteractiveToolbar interactiveToolbar) {

        this.interactiveToolbar = interactiveToolbar;
        return this;
    }

    public FullscreenManager setLeftToolbar(LeftToolbar leftToolbar) {

        this.leftToolbar = leftToolbar;
        return this;
    }

    public FullscreenManager setMovableToolbar(MovableToolbar movableToolbar) {

        this.movableToolbar = movableToolbar;
        return this;
    }

    public FullscreenManager setPageScaleInfo(PageScaleInfo pageScaleInfo) {

        this.pageScaleInfo = pageScaleInfo;
        return this;
    }

    public FullscreenManager setPaginator(Paginator paginator) {

        this.paginator = paginator;
        return this;
    }

    public FullscreenManager setPrePageAndNext(PrePage prePage, NextPage nextPage) {

        this.prePage = prePage;
        this.nextPage = nextPage;
        return this;
    }

    public FullscreenManager setTopToolbar(TopToolbar topToolbar) {

        this.topToolbar = topToolbar;
        return this;
    }

    public FullscreenManager setSpotLight(SpotLight spotLight) {

        this.spotLight = spotLight;
        return this;
    }

    /**
     * Does nothing if no drawer has been set; otherwise closes the drawer on the END side, the
     * same one openLeftMenu opens.
     */
    public void closeDrawer() {

        if (drawerLayout == null) {
            return;
        }
        drawerLayout.closeDrawer(Gravity.END);

    }

    /**
     * When the top toolbar is GONE, its height is added to y before the popup is shown; for
     * example y 100 with a toolbar height of 56 places it at 156.
     */
    public void showInteractiveToolbar(int x, int y) {

        if (topToolbar.getVisibility() == View.GONE) {
            y += topToolbar.getHeight();
        }
        interactiveToolbar.show(x, y);
    }

    /**
     * A weak reference, so this long-lived singleton does not on its own keep the activity from
     * being collected; eventHandler reads it when it asks for permissions.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Must run after the setters and after setPageNavListener, because the top, left, movable and
     * interactive toolbars, the page buttons, the spotlight and the menu fragment are used here
     * without null checks, and pageNavListener is read at this point.
     */
    public void init(final Activity activity, WkbWrapper container, final LaunchMode launchMode) {

        activityRef = new WeakReference<>(activity);


        this.launchMode = launchMode;
        topToolbar.setLaunchModel(launchMode);
        // The badge request is sent only on a supported device with a logged-in user; otherwise
        // the top toolbar's dot is left as it is.
        if (DeviceUtils.isDeviceSupported() && BaseApplication.getLoginUserBean().isLogin()) {
            String token = AppContext.getToken();
            ResponseHandler responseHandler = new ResponseHandler().setResultListener(
                    new ResponseHandler.ResultListener() {
                        @Override
                        public void onResult(String result) {

                        }

                        @Override
                        public void onResult(JSONObject object) {

                            // The dot is shown only when the "data" field is exactly "1" and
                            // hidden for any other value; a reply without "data" throws
                            // JSONException, which is printed and leaves the dot unchanged.
                            try {
                                String data = object.getString("data");
                                if (topToolbar == null) {
                                    return;
                                }
                                if (!TextUtils.isEmpty(data) && "1".equals(data)) {
                                    topToolbar.setDotVisible(View.VISIBLE);
                                } else {
                                    topToolbar.setDotVisible(View.INVISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
            RequestSender.sendRequest(token, responseHandler);
        }
        interactiveToolbar.addListener(new InteractiveToolbar.ToolbarListener() {
            @Override
            public void onCleared(int clsId) {

                // The started screen reports back to the activity's onActivityResult under the
                // request code 0xfff2.
                Intent intent = new Intent(activity, InteractionRecord.class);
                intent.putExtra("clsid", clsId);
                activity.startActivityForResult(intent, 0xfff2);
            }

            @Override
            public void onRoomSelected(int clsid, int crid) {

                // A class with no stored members opens InteractTeachActivity at step "2"; a class
                // that has members opens ClazzInfo with both the class id and the room id.
                if (TeachClazzMemberDaoHelper.getInstance().queryByClazz(clsid).size() == 0) {
                    Intent intent = new Intent(activity, InteractTeachActivity.class);
                    intent.putExtra("step", "2");
                    intent.putExtra("clsid", clsid);
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, ClazzInfo.class);
                    intent.putExtra("clsid", clsid);
                    intent.putExtra("crid", crid);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onClazzSelected(int classId, String privilege, int roomId) {

                // The class and room ids are stored before show() so that the offline view opens
                // for the class just picked.
                OfflineUtil.getInstance().setClsid(classId);
                OfflineUtil.getInstance().setCrid(roomId);
                OfflineUtil.getInstance().show();

                if(interactiveToolbar != null) {
                    interactiveToolbar.showBtnsPanel();
                }
            }
        });

        pageViewCallback = new PageViewCallback() {
            @Override
            public void setSpotLightVisible(boolean visible) {

                // The spotlight area is recomputed only when the spotlight is being shown in
                // fullscreen; hiding it, or showing it in the normal layout, just changes
                // visibility.
                if (visible && isFullscreen) {
                    spotLight.updatePPTSpotLightShowArea();
                }
                spotLight.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            @Override
            public void showInteractiveToolbar(int x, int y) {

                FullscreenManager.this.showInteractiveToolbar(x, y);
            }

            @Override
            public void hideInteractiveToolbar() {

                FullscreenManager.this.hideInteractiveToolbar();
            }

            @Override
            public void updatePageInfo() {

                // Both the top toolbar's number and the paginator are refreshed so that the two
                // page counters stay in step.
                topToolbar.refreshPageNumber();
                paginator.updatePageNumbers();
            }

            @Override
            public void zoomin() {

                // The flag is set before anything else so that a spotlight shown during the change
                // already sees fullscreen mode.
                isFullscreen = true;
                topToolbar.hide();
                leftToolbar.hide();
                movableToolbar.scheduleCollapse(2400);

                // The resize is posted to the container rather than done here, so that the
                // container's width and height are read after the toolbar changes above instead of
                // before them.
                container.post(new Runnable() {
                    @Override
                    public void run() {

                        container.setBackgroundColor(Color.BLACK);
                        Wkb.resize(container.getWidth(), container.getHeight());
                        movableToolbar.show();
                        paginator.updatePosition();
                        prePage.show();
                        nextPage.show();
                        // A running screen share gets its canvas layout updated with false here,
                        // and exitZoom passes true.
                        if (ScreenShareManager.getInstance().isSharing()) {
                            ScreenShareManager.getInstance().updateCanvasLayout(false);
                        }
                        LessonUtil.getInstance().updateLocation();
                    }
                });
            }

            @Override
            public void zoomout() {

                exitZoom(container);
            }

            @Override
            public void openLeftMenu() {

                // Opens the END drawer and then refreshes the user shown in the menu fragment so
                // the menu is current when it appears.
                drawerLayout.openDrawer(Gravity.END);
                menuFragment.refreshUser();
            }
        };

        spotLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                //长按聚光灯直接关闭
                spotLight.setVisibility(View.GONE);
                // Returning false leaves the long press unconsumed, so the view's other touch
                // handling still gets the event.
                return false;
            }
        });
        // The one-argument Handler binds to the calling thread's looper, so init has to run on a
        // thread that has a looper, normally the UI thread.
        setupHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                //监听上传更新
                ImageIcon btnMenu = (ImageIcon) leftToolbar.findViewById(R.id.tbar_menu);
                ToolbarPopupManager.getInstance().addListener((UploadNoticeListener) btnMenu);
                ToolbarPopupManager.getInstance().addListener(menuFragment);
                // Both listeners are added first and the notice refresh comes after, so the
                // refresh reaches the menu button and the menu fragment alike.
                ToolbarPopupManager.getInstance().refreshUploadNotice();
                return false;
            }
        });
        Message message = setupHandler.obtainMessage();
        setupHandler.sendMessage(message);
        leftToolbar.setUIListener(pageViewCallback);
        prePage.setUIListener(pageViewCallback);
        nextPage.setUIListener(pageViewCallback);
        topToolbar.setUIListener(pageViewCallback);


        movableToolbar.setUIListener(pageViewCallback);

        // The listener is read at this moment, so a later call to setPageNavListener does not
        // reach the interactive toolbar.
        interactiveToolbar.setCoverListener(pageNavListener);
        ImportManager.getInstance().setCallback(pageViewCallback);

        // The menu fragment and BoardManager both get eventHandler, so their messages go through
        // the same switch below.
        menuFragment.setHandler(eventHandler);
        BoardManager.getInstance().init(activity, eventHandler);

        topToolbar.setOnContinuousClickListener(new OnContinuousClickListener(
                7, 800) {
            @Override
            public void onContinuousClick(float x, float y) {
            }

            @Override
            public void onContinuousClick(int count) {
                final float sub = Math.abs(Wkb.getPageScale() - DisplayUtils.getScale());
                int action = sub < 0.005f ? -1 : sub == 0.005f ? 0 : 1;
            }
        });

    }

    /**
     * The mode is always stored; it is passed on to the top toolbar, and the drawer is closed,
     * only once both the drawer and the top toolbar have been set.
     */
    public void setLaunchMode(LaunchMode launchMode) {

        this.launchMode = launchMode;
        if (drawerLayout != null && topToolbar != null) {
            topToolbar.setLaunchModel(launchMode);
            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    public void setPageNavListener(PageNavListener pageNavListener) {

        this.pageNavListener = pageNavListener;
    }

    /**
     * Undoes zoomin: it clears the flag, puts back the opaque grey background and the fixed
     * toolbars, and hides the floating toolbar and all page controls.
     */
    public void exitZoom(WkbWrapper container) {

        isFullscreen = false;
        container.setBackgroundColor(0xff999999);
        topToolbar.show();
        leftToolbar.show();


        // As in zoomin, the engine resize is posted so that it reads the container size after the
        // top and left toolbars have been shown again.
        container.post(new Runnable() {
            @Override
            public void run() {

                Wkb.resize(container.getWidth(), container.getHeight());
                if (ScreenShareManager.getInstance().isSharing()) {
                    ScreenShareManager.getInstance().updateCanvasLayout(true);
                }
                LessonUtil.getInstance().updateLocation();
            }
        });
        movableToolbar.hideToolbar();

        paginator.hide();
        prePage.hide();
        nextPage.hide();
    }

    public boolean isFullscreen() {

        return isFullscreen;
    }

    public LaunchMode getLaunchMode() {

        return launchMode;
    }

    public enum LaunchMode {
        //录制模式
        RECORD,
        //分享模式
        SHARESCREEN
    }

    /**
     * Created as a field initialiser, so it binds to the looper of whichever thread first calls
     * getInstance; a missing int key reads as 0, and infos is null when the array is absent, which
     * is why only the page delete, insert and position cases index it.
     */
    private Handler eventHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            int msgType = bundle.getInt("wkb.core.handler.msgType");
            int actionType = bundle.getInt("wkb.core.handler.actionType");
            int[] infos = bundle
                    .getIntArray("wkb.core.handler.page.update.info");
            String infoJSON = bundle.getString("wkb.core.handler.action.event.info");


            switch (msgType) {
                //文件导入
                case Constants.MSG_IMAGEACTION_ONLONGPRESS: {

                    ImportManager.getInstance().importFromImage(infoJSON);
                    break;
                }

                // Only action 1001 closes the drawer; any other action for this message type is
                // ignored.
                case 50121001: {
                    if (actionType == 1001) {
                        drawerLayout.closeDrawer(Gravity.END);
                    }
                    break;
                }

                //手写板状态变化
                case 20001: {

                    // Action 911 is passed to BoardManager only after the permission request
                    // succeeds, while every other action goes through at once; action 0 marks the
                    // menu as connected and any other value marks it as disconnected.
                    if (actionType == 911) {
                        PermissionHelper.requestPermissions(activityRef.get(), new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onPermissionGranted(int requestCode) {

                                BoardManager.getInstance().onBoardStateChanged(911);
                            }
                        }, PermissionHelper.PERMISSION_CODE);

                    } else {
                        BoardManager.getInstance().onBoardStateChanged(actionType);
                        MenuFragment fragment = menuFragment;
                        if (actionType == 0) {
                            fragment.setHanweiConnected(true);
                        } else {
                            fragment.setHanweiConnected(false);
                        }
                    }
                    break;
                }
                //工具切换
                case Constants.MSG_ACTIONTYPE_CHANGE: {
                    // Tool-switch rules: 400003 changes nothing; 300003 and 900003 clear both
                    // toolbars without selecting a tool; 400002 selects the tool but skips the
                    // pen-colour refresh. Every other tool falls through into MSG_COLOR_CHANGE so the pen
                    // colours match the new tool.
                    if (actionType == 400003) {
                        return false;
                    }
                    if (actionType == 300003 || actionType == 900003) {
                        leftToolbar.resetToolStates();
                        movableToolbar.resetToolStates();
                        return false;
                    }

                    // Both toolbars are reset before selecting, so only the new tool stays
                    // highlighted on each of them.
                    leftToolbar.resetToolStates();
                    leftToolbar.selectTool(actionType);
                    movableToolbar.resetToolStates();
                    movableToolbar.selectTool(actionType);
                    if (actionType == 400002) {
                        return false;
                    }
                    //其余工具切换继续刷新画笔颜色
                }
                // Also reached by fall-through from MSG_ACTIONTYPE_CHANGE.
                case Constants.MSG_COLOR_CHANGE: {
                    topToolbar.refreshPenColors();
                    break;
                }
                case Constants.MSG_ACTIONCOUNT_CHANGE:
                    // Sent when the action count changes, so the undo and redo buttons can be
                    // enabled or disabled to match.
                    topToolbar.refreshUndoRedo();
                    break;

                case Constants.MSG_PAGE_CHANGE: {

                    Log.i("EventHandler", "MSG_PAGE_CHANGE");

                    topToolbar.refreshPageNumber();
                    paginator.updatePageNumbers();
                    // The temporary page text is hidden on every page change, after both page
                    // counters have been refreshed.
                    hidePageText();
                    break;
                }

                case Constants.MSG_PAGE_SIZE_CHANGE:
                    float w = Wkb.getCanvasContainerWidth();
                    float h = Wkb.getCanvasContainerHeight();
                    // Passes the engine's current canvas container size to BoardManager, so board
                    // input is scaled to the new page size.
                    BoardManager.getInstance().dispatchTouch(w, h);
                    break;

                case Constants.MSG_PAGE_SCALE: {
                    float scale = Wkb.getPageScale();
                    // The scale is rounded to a whole percent, so 1.25 shows as "125%" and 0.333
                    // shows as "33%".
                    pageScaleInfo.showText(Math.round(scale * 100) + "%");
                    break;
                }

                case Constants.MSG_PAGE_DELETE: {
                    Log.i("EventHandler", "MSG_PAGE_DELETE=" + infos[0]);
                    if (questionListUtils != null) {
                        // The entry at the deleted page's index is removed, so the question list
                        // stays lined up with the pages.
                        questionListUtils.removeList(infos[0]);
                    }
                    break;
                }

                case Constants.MSG_PAGE_INSERT: {
                    Log.i("EventHandler", "MSG_PAGE_INSERT=" + infos[0]);
                    if (questionListUtils != null) {
                        // A page inserted before the last one gets its placeholder entry at its own
                        // index. At the last index, which a plain page turn also reports, the entry
                        // is appended.
                        if (infos[0] < Wkb.pageList().size() - 1) {
                            // Math.min keeps the insert index within the list; with five pages,
                            // infos[0] of 2 and a list of only one entry, the null placeholder
                            // goes in at index 1.
                            questionListUtils.getList().add(Math.min(infos[0], questionListUtils.getList().size()), null);
                        } else {
                            questionListUtils.addList(null);
                        }
                    }
                    break;
                }

                case Constants.MSG_PAGE_CHANGE_POSITION: {
                    Log.i("EventHandler", "MSG_PAGE_CHANGE_POSITION=" + "index=" + infos[0] + "target=" + infos[1]);
                    if (questionListUtils != null) {
                        // The entries at the old and new indexes are swapped, matching the page
                        // that moved.
                        questionListUtils.swapList(infos[0], infos[1]);
                    }
                    break;
                }
            }

            // Every message type ends here or in an earlier return false, so the callback never
            // reports a message as handled.
            return false;
        }

    });

    /**
     * Lets other components send their engine events into the same switch used by the menu
     * fragment and BoardManager.
     */
    public Handler getEventHandler() {
        return eventHandler;
    }

    private static class InstanceHolder {
        private static final FullscreenManager INSTANCE = new FullscreenManager();
    }

    /**
     * Safe to call before a page text view has been set; it then does nothing.
     */
    public void hidePageText() {

        if (pageTextView != null) {
            pageTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike closeDrawer there is no null check here, so the interactive toolbar has to be set
     * before this is called, whether directly or through the shared callback.
     */
    public void hideInteractiveToolbar() {
        interactiveToolbar.hide();
    }

}
