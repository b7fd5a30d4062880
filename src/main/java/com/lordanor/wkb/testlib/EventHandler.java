/*
 * Receives notifications from the wkb core through a single Handler and turns them into toolbar
 * updates, board state changes, permission requests, image imports and log lines. One process-wide
 * instance is reached through getInstance. Callers bind a TopToolbar and then call init with the
 * Activity, which hands the handler to BoardManager; Recording also passes the same handler to
 * Wkb.init. The toolbar and activity are held only through weak references, so each use reads them
 * again and toolbar work is skipped once the toolbar is gone.
 */
package com.lordanor.wkb.testlib;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lordanor.wkb.digitaltablet.BoardManager;
import com.lordanor.wkb.testlib.view.TopToolbar;
import com.lordanor.wkb.importer.ImportManager;
import com.lordanor.wkb.util.PermissionHelper;
import com.lordanor.wkb.view.WkbWrapper;

import java.lang.ref.WeakReference;
import wkb.core2.export.Constants;

public class EventHandler {
    private static final String TAG = "EventHandler";
	private WeakReference<Activity> mActivity;
	/**
	 * Starts as an empty reference, so get() returns null before bindTopToolbar is called instead
	 * of the field itself being null.
	 */
	private WeakReference<TopToolbar> mTopToolbar = new WeakReference<>(null);
	
	/**
	 * Built with the callback-only Handler constructor, so it runs on the looper of the thread
	 * that first calls getInstance, which is when the holder class creates the instance.
	 */
	private Handler mWkbMsgHandler = new Handler(new Handler.Callback() { // 此handler用于接收和处理wkb core的通知
        @Override
        public boolean handleMessage(Message msg) {
            // Every field is read up front from the message bundle; an absent int reads as 0, and
            // an absent array or string reads as null.
            int type = msg.getData().getInt("wkb.core.handler.msgType");
            int actionType = msg.getData().getInt("wkb.core.handler.actionType");
            int[] pageUpdateInfo = msg.getData().getIntArray("wkb.core.handler.page.update.info");
            String actionEventInfo = msg.getData().getString("wkb.core.handler.action.event.info");
            TopToolbar topToolbar = mTopToolbar.get();
            switch (type) {
                case Constants.MSG_ACTIONTYPE_CHANGE: {
                    if (topToolbar == null) {
                        break;
                    }
                    // Each group of action types decides how much of the toolbar refreshes:
                    // clearing checked tools, passing the type on, refreshing the color, or a mix
                    // of these. 400003 changes nothing, and any unlisted type is passed on with a
                    // color refresh but without clearing checks.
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
                }
                case Constants.MSG_COLOR_CHANGE: {
                    if (topToolbar != null) {
                        topToolbar.updateColor();
                    }
                    break;
                }
                case 20001: {
                    // 911 asks for the permissions before the state is passed on
                    if (actionType == 911) {
                        PermissionHelper.requestPermissions(mActivity.get(), new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onPermissionGranted(int requestCode) {
                                BoardManager.getInstance().onBoardStateChanged(911);
                            }
                        }, PermissionHelper.REQUIRED_PERMISSIONS);
                    } else {
                        // The board always hears the new state, even when the toolbar is gone;
                        // only the button update that follows needs the toolbar.
                        BoardManager.getInstance().onBoardStateChanged(actionType);
                        if (topToolbar == null) {
                            break;
                        }
                        switch (actionType) {
                            // State 0 turns the toolbar button on, state 3 turns it off, and other
                            // states leave it unchanged.
                            case 0:
                                topToolbar.updateBth(true);
                                break;
                            case 3:
                                topToolbar.updateBth(false);
                                break;
                        }
                    }
                    break;
                }
                case Constants.MSG_PAGE_CHANGE: {
                	Log.i(TAG, "MSG_PAGE_CHANGE");
                	break;
                }
                case Constants.MSG_PAGE_INSERT: {
                	Log.i(TAG, "MSG_PAGE_INSERT=" + pageUpdateInfo[0]);
                	break;
                }
                case Constants.MSG_PAGE_DELETE:{
                    Log.i(TAG, "MSG_PAGE_DELETE=" + pageUpdateInfo[0]);
                	break;
                }
                case Constants.MSG_PAGE_CHANGE_POSITION: {
                    Log.i(TAG, "MSG_PAGE_CHANGE_POSITION=" + "index=" + pageUpdateInfo[0] + "target=" + pageUpdateInfo[1]);
                	break;
                }
				case Constants.MSG_IMAGEACTION_ONLONGPRESS: {
				    ImportManager.getInstance().importFromImage(actionEventInfo);
				    break;
				}
			}
			// Returning false lets the Handler's own handleMessage run after this callback as
			// well.
			return false;
		}
	});

	// Singleton
	private EventHandler() {
	}
	/**
	 * The holder class is loaded, and the instance built, only on the first getInstance call;
	 * class initialization guarantees that this creation happens once across threads.
	 */
	private static final class EventHandlerHolder{
	    private static final EventHandler INSTANCE = new EventHandler();
    }
    public static final EventHandler getInstance(){
        return EventHandlerHolder.INSTANCE;

    }
    /**
     * Returns this so init can be chained, as Recording does; the toolbar must be bound before
     * init so the connection check there can see it.
     */
    public EventHandler bindTopToolbar(TopToolbar topToolbar){
		mTopToolbar = new WeakReference<>(topToolbar);
		return this;
	}
	public Handler getWkbMsgHandler(){
	    return mWkbMsgHandler;
    }
    public void init(Activity activity, WkbWrapper wkbWrapper){
        mActivity = new WeakReference<>(activity);
        BoardManager.getInstance().init(activity, mWkbMsgHandler);
        TopToolbar topToolbar = mTopToolbar.get();
        // If the board is already connecting when init runs, the toolbar button is switched on at
        // once instead of waiting for a state message.
        if(BoardManager.getInstance().isConnecting() && topToolbar != null) {
            topToolbar.updateBth(true);
        }
	}
	public void updateBth(boolean state){
        TopToolbar topToolbar = mTopToolbar.get();
        if (topToolbar == null) {
            return;
        }
        topToolbar.updateBth(state);
    }
}
