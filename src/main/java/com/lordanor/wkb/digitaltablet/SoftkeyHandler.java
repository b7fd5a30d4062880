/*
 * Turns board command codes into drawing-engine calls on the UI thread. dispatchCommand is the
 * entry point BoardManager uses. It posts work to an activity held only weakly, and drops the
 * command once that activity has been collected. handleCommand maps codes 901 to 916 to Wkb calls,
 * ProjectManager page moves, or the soft keys A to D. The action for each soft key comes from
 * BaseApplication.getSoftkey and is applied in handleSoftkey. Resetting the project and clearing
 * the page both go through one confirmation dialog, guarded by mDialogShowing.
 */
package com.lordanor.wkb.digitaltablet;

import android.app.Activity;
import android.graphics.Color;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.ui6.edit.ProjectManager;
import app.dialog.CustomAlertDialog;

import java.lang.ref.WeakReference;

import wkb.core2.export.Wkb;

public class SoftkeyHandler {

    /**
     * A weak reference, so a handler kept by the BoardManager singleton does not keep a finished
     * activity alive.
     */
    private WeakReference<Activity> mActivityRef;
    /**
     * True while a confirmation dialog is open. The cancel handler and both confirm handlers clear
     * it.
     */
    private boolean mDialogShowing;

    public SoftkeyHandler(Activity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    /**
     * Looks up the action configured for the soft key letter and applies it. There is no default
     * branch, so an unmapped code does nothing.
     */
    private void handleSoftkey(String softkey) {
        float penWidth;
        switch (BaseApplication.getSoftkey(softkey)) {
            case 3302:
                penWidth = Wkb.getPenWidth();
                // Steps the width down by 1 only while it is above 1, e.g. 3 becomes 2 and 1 stays
                // 1.
                if (penWidth > 1.0f) {
                    penWidth--;
                    Wkb.setPenWidth(penWidth);
                }
                break;
            case 3301:
                penWidth = Wkb.getPenWidth();
                // Steps the width up by 1 only while it is below 10, e.g. 9 becomes 10 and 10
                // stays 10.
                if (penWidth < 10.0f) {
                    penWidth++;
                    Wkb.setPenWidth(penWidth);
                }
                break;
            case 3303:
                Wkb.setCurActionType(400002);
                break;
            case 3304:
                Wkb.setCurActionType(400004);
                break;
            // 3305, 3307 and 3308 all select action 100002 and differ only in pen colour: yellow,
            // green and orange.
            case 3305:
                Wkb.setCurActionType(100002);
                Wkb.setPenColor(Color.rgb(0xff, 0xff, 0));
                break;
            case 3307:
                Wkb.setCurActionType(100002);
                Wkb.setPenColor(Color.rgb(0, 0xff, 0));
                break;
            case 3308:
                Wkb.setCurActionType(100002);
                Wkb.setPenColor(Color.rgb(0xff, 0x87, 0));
                break;
            case 3309:
                Wkb.setCurActionType(200024);
                break;

            case 3310:
                Wkb.setCurActionType(3000002);
                break;
            case 3311:
                // Toggles the camera preview. If showCamera throws, the exception message is shown
                // as a toast.
                if (Wkb.cameraVisible())
                    Wkb.hideCamera();
                else {
                    try {
                        Wkb.showCamera(false, AppContext.getBeautyOpen(), AppContext.getCameraRate());
                    } catch (Exception e) {
                        BaseApplication.showToastShort(e.getMessage());
                    }
                }
                break;
        }
    }

    /**
     * Shows nothing if a dialog is already open, so repeated board commands do not stack dialogs.
     * Cancel closes the dialog and clears the flag. The confirm listener has to do both itself, as
     * both callers do.
     */
    private void showConfirmDialog(String msg, CustomAlertDialog.ButtonClickListener btnListener) {
        if (mDialogShowing)
            return;
        CustomAlertDialog dialog = new CustomAlertDialog(mActivityRef.get());
        dialog.setTitle(msg).addCancel(new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog customAlertDialog) {
                customAlertDialog.close();
                mDialogShowing = false;
            }
        }).addBtn(BaseApplication.context().getString(R.string.ensure), btnListener)
                .show();
        // Set after show(); the button callbacks run later, on the UI thread, and clear it.
        mDialogShowing = true;
    }

    /**
     * Runs on the UI thread via dispatchCommand. There is no default branch, so codes outside 901
     * to 916 are ignored.
     */
    private void handleCommand(int arg) {
        switch (arg) {
            // 901 resets the whole project and 902 clears only the current page. Each runs only
            // after the user confirms.
            case 901:

                CustomAlertDialog.ButtonClickListener listener_new = new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog customAlertDialog) {
                        Wkb.reset();
                        customAlertDialog.close();
                        mDialogShowing = false;
                    }
                };
                showConfirmDialog("新建项目(当前项目未保存) ?", listener_new);
                break;
            case 902:
                CustomAlertDialog.ButtonClickListener listener_clear = new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog customAlertDialog) {
                        Wkb.clearCurPage();
                        customAlertDialog.close();
                        mDialogShowing = false;
                    }
                };
                showConfirmDialog("重置当前页面 ?", listener_clear);

                break;
            case 908:
                Wkb.preStep();
                break;
            case 909:
                ProjectManager.getInstance().prePage();
                break;
            case 910:
                ProjectManager.getInstance().nextPage();
                break;
            // 904, 905 and 906 select action 100002 with blue, red or black ink.
            case 905:
                Wkb.setCurActionType(100002);
                Wkb.setPenColor(Color.RED);
                break;
            case 906:
                Wkb.setCurActionType(100002);
                Wkb.setPenColor(Color.BLACK);
                break;
            case 904:
                Wkb.setCurActionType(100002);
                Wkb.setPenColor(Color.BLUE);
                break;
            case 903:
                Wkb.setCurActionType(900001);
                break;
            case 907:
                Wkb.setCurActionType(3000004);
                break;

            // 913 to 916 send the four board soft keys, A to D, to handleSoftkey.
            case 913:
                handleSoftkey("A");
                break;
            case 914:
                handleSoftkey("B");
                break;
            case 915:
                handleSoftkey("C");
                break;
            case 916:
                handleSoftkey("D");
                break;
        }
    }

    /**
     * BoardManager forwards every unrecognised state code here. The work is posted to the UI
     * thread because it may build dialogs and change the canvas. If the activity has been
     * collected, the command is dropped.
     */
    public void dispatchCommand(final int arg) {
        Activity activity = mActivityRef.get();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleCommand(arg);
            }
        });
    }
}
