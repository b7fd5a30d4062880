/*
 * Singleton that links the drawing core to the portrait toolbars: Whiteboard hands it the views
 * through the setters, calls setup, and passes its message handler into the core, whose messages
 * then update tool checks, pen colours, undo state, page numbers, zoom text and the drawer. setup
 * also gives both toolbars one listener for opening the menu and toggling the spotlight, and
 * defers popup-listener registration by one message. The setters must run before setup and before
 * any core message arrives, since both dereference the stored views without null checks.
 */
package com.lordanor.wkb.portrait;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.lordanor.wkb.R;
import com.lordanor.wkb.launch.fragment.MenuFragment;
import com.lordanor.wkb.portrait.view.LeftToolbar;
import com.lordanor.wkb.portrait.view.TopToolbar;
import com.lordanor.wkb.importer.ImportManager;
import com.lordanor.wkb.ui6.callback.PageNavListener;
import com.lordanor.wkb.ui6.edit.ToolbarPopupManager;
import com.lordanor.wkb.ui6.view.PageScaleInfo;
import com.lordanor.wkb.view.ImageIcon;
import com.lordanor.wkb.view.VerticalDrawerLayout;
import com.lordanor.wkb.view.WkbWrapper;
import com.lordanor.wkb.view.spotlight.SpotLight;

import wkb.core2.export.Constants;
import wkb.core2.export.Wkb;

public class WhiteboardController {
    private TopToolbar topToolbar;
    private LeftToolbar leftToolbar;
    private VerticalDrawerLayout drawerLayout;
    private SpotLight spotLight;
    private MenuFragment menuFragment;
    private PageScaleInfo pageScaleInfo;
    private ToolbarUiListener uiListener;
    private Handler initHandler;

    /**
     * Created with the singleton, so it is bound to the looper of the thread that first calls
     * getInstance; each case reads its bundle keys and every path returns false.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle data = msg.getData();
            int msgType = data.getInt("wkb.core.handler.msgType");
            int actionType = data.getInt("wkb.core.handler.actionType");
            // Only the page delete, insert and move messages read this array, and they need it
            // non-null with one or two entries.
            int[] arrayinfo = data.getIntArray("wkb.core.handler.page.update.info");
            String imageEventInfo = data.getString("wkb.core.handler.action.event.info");
            switch (msgType) {
                case Constants.MSG_ACTIONTYPE_CHANGE://设置actiontype

                    // Cases that return here skip the pen colour refresh below; e.g. 400002 resets
                    // checks and selects that tool, 300003 only resets, while 100002 resets, falls
                    // through to select and then refreshes colours.
                    switch (actionType) {
                        case 300003:
                        case 900003:
                            leftToolbar.resetChecks();
                            return false;

                        case 400001:
                        case 400002:
                        case 400004:
                        case 900001:
                        case 3000002:
                        case 3000004:
                            leftToolbar.resetChecks();
                            leftToolbar.selectTool(actionType);
                            return false;
                        case 400003:
                            return false;

                        case 100002:
                        case 100003:
                        case 100004:
                        case 100005:
                        case 200024:
                            leftToolbar.resetChecks();
                        // Any other type selects its tool without resetting checks first.
                        default:
                            leftToolbar.selectTool(actionType);
                            break;

                    }
                    topToolbar.refreshPenColors();
                    break;
                case Constants.MSG_ACTIONCOUNT_CHANGE:
                    topToolbar.refreshUndoRedoState();
                    break;
                case Constants.MSG_PAGE_CHANGE:
                    Log.i("EventHandler", "MSG_PAGE_CHANGE");
                    topToolbar.refreshPageNumbers();
                    break;
                case Constants.MSG_PAGE_SIZE_CHANGE:
                    Wkb.getCanvasContainerWidth();
                    Wkb.getCanvasContainerHeight();
                    break;

                case Constants.MSG_COLOR_CHANGE:
                    topToolbar.refreshPenColors();
                    break;
                case Constants.MSG_PAGE_SCALE:
                    //更新page
                    float scalRadio = Wkb.getPageScale();
                    // Rounds the scale to a whole percent, e.g. 1.254 becomes 125%.
                    pageScaleInfo.showText(Math.round(scalRadio * 100) + "%");
                    break;

                case Constants.MSG_PAGE_DELETE:
                    Log.i("EventHandler", "MSG_PAGE_DELETE=" + arrayinfo[0]);
                    break;
                case Constants.MSG_PAGE_INSERT:
                    Log.i("EventHandler", "MSG_PAGE_INSERT=" + arrayinfo[0]);
                    break;
                case Constants.MSG_PAGE_CHANGE_POSITION:
                    Log.i("EventHandler", "MSG_PAGE_CHANGE_POSITION=" + "index=" + arrayinfo[0] + "target=" + arrayinfo[1]);
                    break;

                case Constants.MSG_IMAGEACTION_ONLONGPRESS:
                    ImportManager.getInstance().importFromImage(imageEventInfo);

                    break;

                case 20001:

                    break;
                case 50121001:

                    // Of message 50121001, only action type 1001 closes the drawer.
                    if (actionType == 1001) {
                        drawerLayout.closeDrawer();

                    }

                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private WhiteboardController() {
    }

    /**
     * The holder class is loaded on the first call, creating the one instance then.
     */
    public static final WhiteboardController getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Each setter returns this for chaining and must be called before setup.
     */
    public WhiteboardController setMenuFragment(MenuFragment menuFragment) {
        this.menuFragment = menuFragment;
        return this;
    }

    public WhiteboardController setLeftToolbar(LeftToolbar leftToolbar) {
        this.leftToolbar = leftToolbar;
        return this;
    }

    public WhiteboardController setTopToolbar(TopToolbar topToolbar) {
        this.topToolbar = topToolbar;
        return this;
    }

    public WhiteboardController setPageScaleInfo(PageScaleInfo pageInfo) {
        this.pageScaleInfo = pageInfo;
        return this;
    }

    public WhiteboardController setDrawerLayout(VerticalDrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
        return this;
    }

    public WhiteboardController setSpotLight(SpotLight spotLight) {
        this.spotLight = spotLight;
        return this;
    }

    /**
     * The null check lets this be called before the drawer is set.
     */
    public void closeDrawer() {
        if (drawerLayout == null) {
            return;
        }
        drawerLayout.closeDrawer();
    }

    public void setup(Activity activity, WkbWrapper wallpaper) {
        // One listener is shared by both toolbars and reads the fields when invoked, so later
        // setter calls change what it acts on.
        uiListener = new ToolbarUiListener() {
            @Override
            public void openLeftMenu() {
                drawerLayout.openDrawerView();
                menuFragment.refreshUser();
            }

            @Override
            public void setSpotLightVisible(boolean visible) {
                if (visible) {
                    spotLight.updatePPTSpotLightShowArea();
                }
                spotLight.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        };
        topToolbar.setUIListener(uiListener);
        leftToolbar.setUIListener(uiListener);

        spotLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press hides the spotlight and returns false, leaving the event
                // unconsumed.
                spotLight.setVisibility(View.GONE);
                return false;
            }
        });

        // Registration runs from a message sent to itself, so it happens on a later pass of this
        // thread's looper, not during setup itself.
        initHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                ToolbarPopupManager.getInstance().addListener((ImageIcon) leftToolbar.findViewById(R.id.tbar_menu));
                ToolbarPopupManager.getInstance().addListener(menuFragment);

                ToolbarPopupManager.getInstance().refreshUploadNotice();
                return false;
            }
        });

        Message msg = initHandler.obtainMessage();
        initHandler.sendMessage(msg);

        // Gives the menu fragment the same handler that the core receives through
        // getMessageHandler.
        menuFragment.setHandler(messageHandler);
    }

    public void setCallback(PageNavListener callback) {

    }

    /**
     * Whiteboard passes this to Wkb.init so core events reach the switch above.
     */
    public Handler getMessageHandler() {
        return messageHandler;
    }

    private static class InstanceHolder {
        private static final WhiteboardController instance = new WhiteboardController();
    }
}
