/*
 * Routes messages from the whiteboard core to the live top toolbar and the spotlight through one
 * process-wide instance. getWkbMsgHandler exposes a Handler whose callback reads the message type,
 * action type, page-update array and event text from the bundle. It then refreshes toolbar state,
 * logs page edits or starts an image import. The toolbar is held weakly, and binding it also
 * registers a page-view callback whose only working method shows or hides the bound spotlight, so
 * bindSpotLight must come before any visibility change.
 */
package com.lordanor.wkb.live;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.lordanor.wkb.live.view.LiveTopToolbar;
import com.lordanor.wkb.importer.ImportManager;
import com.lordanor.wkb.importer.PageViewCallback;
import com.lordanor.wkb.view.spotlight.SpotLight;

import java.lang.ref.WeakReference;
import wkb.core2.export.Constants;

public class EventHandler {

    private static final String TAG = "EventHandler";

    private WeakReference<LiveTopToolbar> mTopToolbar = new WeakReference<>(null);
    private SpotLight spotLight;
    /**
     * The holder class is initialised on the first getInstance call, which creates the single
     * instance lazily under the class-initialisation lock.
     */
    private static class EventHandlerHolder {
        private static final EventHandler INSTANCE = new EventHandler();
    }

    private EventHandler() {

    }

    public static final EventHandler getInstance() {
        return EventHandlerHolder.INSTANCE;
    }

    public EventHandler bindSpotLight(SpotLight spotLight) {
        this.spotLight = spotLight;
        return this;
    }

    public EventHandler bindTopToolbar(LiveTopToolbar topToolbar) {
        mTopToolbar = new WeakReference<>(topToolbar);
        // Bind this before messages arrive; the handler skips toolbar messages once the toolbar
        // is gone.
        topToolbar.setUIListener(mUIListener);
        return this;
    }

    public Handler getWkbMsgHandler() {
        return mWkbMsgHandler;
    }

    /**
     * It is built with no explicit Looper, so it runs on the looper of the thread that first calls
     * getInstance.
     */
    private Handler mWkbMsgHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int msgType = bundle.getInt("wkb.core.handler.msgType");//handle message type
            int actionType = bundle.getInt("wkb.core.handler.actionType");//event type need to handle after message
            int[] pageUpdateInfo = bundle.getIntArray("wkb.core.handler.page.update.info");
            String data = bundle.getString("wkb.core.handler.action.event.info");
            Log.i(TAG, "msgType=" + msgType + "actionType=" + actionType);
            LiveTopToolbar topToolbar = mTopToolbar.get();
            // Only these three types use the toolbar. Page edits, imports and other types still
            // run after the toolbar has been released.
            if (topToolbar == null && (msgType == Constants.MSG_ACTIONTYPE_CHANGE || msgType == Constants.MSG_PAGE_CHANGE || msgType == Constants.MSG_COLOR_CHANGE)) {
                return false;
            }
            switch (msgType) {
                case Constants.MSG_ACTIONTYPE_CHANGE://action event
                    switch (actionType) {
                        // These codes clear all toolbar checks before applying the new action,
                        // then reach the colour refresh after the inner switch.
                        case 100002:
                        case 100003:
                        case 100004:
                        case 100005:
                        case 200024:
                            topToolbar.uncheckedAll();
                            topToolbar.handleWkbMsg(actionType);
                            break;
                        // Clears the checks but returns before the colour refresh, without passing
                        // the action on.
                        case 300003:
                        case 900003:
                            topToolbar.uncheckedAll();
                            return false;
                        // Clears the checks and applies the action, but returns early, so
                        // updateColor is skipped.
                        case 900001:
                        case 3000002:
                        case 3000004:
                        case 400001:
                        case 400002:
                        case 400004:
                            topToolbar.uncheckedAll();
                            topToolbar.handleWkbMsg(actionType);
                            return false;
                        // Ignored entirely, with no toolbar change and no colour refresh.
                        case 400003:
                            return false;
                        default:
                            // Codes not listed are applied without clearing the existing checks.
                            topToolbar.handleWkbMsg(actionType);
                            break;
                    }
                    topToolbar.updateColor();
                    break;
                case Constants.MSG_ACTIONCOUNT_CHANGE:
                    return false;
                case Constants.MSG_PAGE_CHANGE:
                    Log.i(TAG, "MSG_PAGE_CHANGE");
                    topToolbar.updatePageInfo();
                    break;
                case Constants.MSG_COLOR_CHANGE:
                    //刷新顶部菜单ui
                    topToolbar.updateColor();
                    break;
                case Constants.MSG_PAGE_DELETE:
                    // The first array slot is read, so the core must supply the page-update array
                    // for this type.
                    Log.i(TAG, "MSG_PAGE_DELETE=" + pageUpdateInfo[0]);
                    break;
                case Constants.MSG_PAGE_INSERT:
                    Log.i(TAG, "MSG_PAGE_INSERT=" + pageUpdateInfo[0]);
                    break;
                case Constants.MSG_PAGE_CHANGE_POSITION:
                    // Slot 0 holds the moved page index and slot 1 its target, as the log labels
                    // show.
                    Log.i(TAG, "MSG_PAGE_CHANGE_POSITION=index=" + pageUpdateInfo[0] + "target=" + pageUpdateInfo[1]);
                    break;
                case Constants.MSG_IMAGEACTION_ONLONGPRESS:
                    ImportManager.getInstance().importFromImage(data);
                    break;
                default:
                    break;
            }
            // Every path returns false, so this callback never marks the message as handled.
            return false;
        }
    });

    private PageViewCallback mUIListener = new PageViewCallback() {
        @Override
        public void openLeftMenu() {

        }

        @Override
        public void zoomin() {

        }

        @Override
        public void zoomout() {

        }

        @Override
        public void showInteractiveToolbar(int centerX, int topY) {

        }

        @Override
        public void hideInteractiveToolbar() {

        }

        @Override
        public void updatePageInfo() {

        }

        @Override
        public void setSpotLightVisible(boolean visible) {
            // Showing resets the spotlight's margins to zero on all four sides before making it
            // visible. Hiding uses GONE, so the spotlight takes no layout space.
            if (visible) spotLight.setMargin(new int[]{0, 0, 0, 0});
            spotLight.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    };
}
