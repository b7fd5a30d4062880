/*
 * Routes messages from the whiteboard core and the drawing-board connection to the top toolbar and
 * other managers. A single instance holds weak references to the bound toolbar and activity, so it
 * keeps neither alive. Callers bind the toolbar and then call init, which hands mWkbMsgHandler to
 * BoardManager. The same handler, fetched through getWkbMsgHandler, is given to the core. Its
 * callback decodes each message's Bundle and dispatches on message type, then action type.
 */
package com.lordanor.wkb.hbtestlib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lordanor.wkb.digitaltablet.BoardManager;
import com.lordanor.wkb.hbtestlib.view.TopToolbar;
import com.lordanor.wkb.importer.ImportManager;
import com.lordanor.wkb.util.PermissionHelper;
import com.lordanor.wkb.view.WkbWrapper;

import java.lang.ref.WeakReference;
import wkb.core2.export.Constants;

public class EventHandler {
    private static final String TAG = "EventHandler";
    /**
     * Starts as an empty reference, so get() yields null and toolbar updates are skipped until
     * bindTopToolbar is called.
     */
    private WeakReference<TopToolbar> mTopToolbar = new WeakReference<>(null);
    /**
     * Null until init runs; the permission branch for action 911 dereferences it, so init must
     * come before such a message.
     */
    private WeakReference<Activity> mActivity;

    /**
     * The holder class loads on the first getInstance call, so the instance is created lazily and
     * once, under the JVM's class-initialisation lock.
     */
    private static class EventHandlerHolder {
        private static final EventHandler INSTANCE = new EventHandler();
    }

    private EventHandler() {
    }

    public static final EventHandler getInstance() {
        return EventHandlerHolder.INSTANCE;
    }

    public EventHandler bindTopToolbar(TopToolbar topToolbar) {
        mTopToolbar = new WeakReference<>(topToolbar);
        return this;
    }

    public Handler getWkbMsgHandler() {
        return mWkbMsgHandler;
    }

    public void init(Activity activity, WkbWrapper wkbWrapper) {
        this.mActivity = new WeakReference<>(activity);
        BoardManager.getInstance().init(activity, mWkbMsgHandler);
        // If the board is already connecting at init, the toolbar indicator is set at once instead
        // of waiting for a state message.
        if (BoardManager.getInstance().isConnecting()) {
            updateBth(true);
        }
    }

    /**
     * Does nothing if no toolbar is bound or the bound one has been collected.
     */
    public void updateBth(boolean isBthConnecting) {
        TopToolbar topToolbar = mTopToolbar.get();
        if (topToolbar == null) {
            return;
        }
        topToolbar.updateBth(isBthConnecting);
    }

    /**
     * 内核消息处理器
     */
    private Handler mWkbMsgHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The Handler(Callback) constructor ties this handler to the looper of the thread that
            // first calls getInstance. Keys missing from the Bundle read as 0 or null.
            Bundle bundle = msg.getData();
            int msgType = bundle.getInt("wkb.core.handler.msgType");
            int actionType = bundle.getInt("wkb.core.handler.actionType");
            int[] pageUpdateInfo = bundle.getIntArray("wkb.core.handler.page.update.info");
            String actionEventInfo = bundle.getString("wkb.core.handler.action.event.info");
            TopToolbar topToolbar = mTopToolbar.get();

            switch (msgType) {
                case 20001:
                    // For action 911, BoardManager hears of it only from the granted-permission
                    // callback; every other action is reported straight away.
                    if (actionType == 911) {
                        PermissionHelper.requestPermissions(mActivity.get(), new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onPermissionGranted(int requestCode) {
                                BoardManager.getInstance().onBoardStateChanged(911);
                            }
                        }, PermissionHelper.HARDWARE_PERMISSIONS);
                    } else {
                        BoardManager.getInstance().onBoardStateChanged(actionType);
                        if (actionType == 0) {
                            // 连接成功
                            updateBth(true);
                        } else if (actionType == 3) {
                            // 连接断开
                            updateBth(false);
                        }
                    }
                    break;
                case Constants.MSG_ACTIONTYPE_CHANGE:
                    if (topToolbar == null) {
                        break;
                    }
                    // The groups differ only in toolbar calls. The first clears checked tools,
                    // lets the toolbar react and refreshes its colour. The second only clears, and
                    // the third clears and reacts without a colour refresh. 400003 is ignored; any
                    // other action reacts and refreshes colour without clearing.
                    switch (actionType) {
                        case 100002:
                        case 100003:
                        case 100004:
                        case 100005:
                        case 200024:
                            topToolbar.uncheckedAll();
                            topToolbar.handleWkbMsg(actionType);
                            topToolbar.updateColor();
                            break;
                        case 300003:
                        case 900003:
                            topToolbar.uncheckedAll();
                            break;
                        case 900001:
                        case 3000002:
                        case 3000004:
                        case 400001:
                        case 400002:
                        case 400004:
                            topToolbar.uncheckedAll();
                            topToolbar.handleWkbMsg(actionType);
                            break;
                        case 400003:
                            break;
                        default:
                            topToolbar.handleWkbMsg(actionType);
                            topToolbar.updateColor();
                            break;
                    }
                    break;
                case Constants.MSG_PAGE_CHANGE:
                    Log.i(TAG, "MSG_PAGE_CHANGE");
                    break;
                case Constants.MSG_COLOR_CHANGE:
                    if (topToolbar != null) {
                        topToolbar.updateColor();
                    }
                    break;
                case Constants.MSG_PAGE_DELETE:
                    // Page messages only log: delete and insert read the page index from element
                    // 0, and a position change reads index and target from elements 0 and 1.
                    Log.i(TAG, "MSG_PAGE_DELETE=" + pageUpdateInfo[0]);
                    break;
                case Constants.MSG_PAGE_INSERT:
                    Log.i(TAG, "MSG_PAGE_INSERT=" + pageUpdateInfo[0]);
                    break;
                case Constants.MSG_PAGE_CHANGE_POSITION:
                    Log.i(TAG, "MSG_PAGE_CHANGE_POSITION=index=" + pageUpdateInfo[0] + "target=" + pageUpdateInfo[1]);
                    break;
                case Constants.MSG_IMAGEACTION_ONLONGPRESS:
                    ImportManager.getInstance().importFromImage(actionEventInfo);
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which this plain
            // Handler leaves as the default, so nothing more happens.
            return false;
        }
    });
}
