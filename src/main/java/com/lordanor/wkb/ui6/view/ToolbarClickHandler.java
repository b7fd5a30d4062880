/*
 * Routes clicks on the top toolbar's controls to actions, keyed by view id: pen colour selection,
 * undo and redo, page moves, opening other screens, screen sharing and recording. It reads the
 * views that TopToolbar.init binds and the activity reference that setParams stores. Actions that
 * need runtime permissions go through PermissionHelper, and ScreenShareGrant, TabletListGrant or
 * an inline callback finish the work once the permissions are granted. After the switch, a
 * pen-colour click also writes the chosen slot index to the drawing core.
 */
package com.lordanor.wkb.ui6.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.ad.ui.AdsActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.offline.utils.SyncUtils;
import com.lordanor.wkb.remote.ScreenShareManager;
import com.lordanor.wkb.ui.Help;
import com.lordanor.wkb.ui6.edit.ProjectManager;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;
import com.lordanor.wkb.ui6.edit.ToolbarPopupManager;
import com.lordanor.wkb.util.PermissionHelper;
import com.lordanor.wkb.view.ColorIcon;

import app.dialog.CustomAlertDialog;

import wkb.core2.export.Wkb;

class ToolbarClickHandler implements View.OnClickListener {

    /**
     * Holds the last intent built for a launched screen. The grant callbacks also write it, so it
     * is shared state rather than per-click state.
     */
    Intent intent;
    /**
     * The owning toolbar, which supplies the bound icons, the weak activity reference and the UI
     * listener.
     */
    final TopToolbar toolbar;

    ToolbarClickHandler(TopToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View view) {
        // Stays null except in the three pen-colour cases. A non-null value triggers the
        // colour-index update after the switch.
        ColorIcon icon = null;

        switch (view.getId()) {
            // Clicking the slot that is already selected opens its colour popup. Clicking another
            // slot makes it the only checked slot and switches the pen to its colour. In either
            // case the slot becomes the current index below.
            case R.id.tbar_colors:
                if (toolbar.penColorIcon1.isChecked()) {
                    ToolbarPopupManager.getInstance().showColorPopup(toolbar.penColorIcon1, true);
                } else {
                    toolbar.penColorIcon1.setChecked(true);
                    toolbar.penColorIcon2.setChecked(false);
                    toolbar.penColorIcon3.setChecked(false);
                    Wkb.setPenColor(toolbar.penColorIcon1.getValue());
                }
                icon = toolbar.penColorIcon1;
                break;

            case R.id.tbar_colors2:
                if (toolbar.penColorIcon2.isChecked()) {
                    ToolbarPopupManager.getInstance().showColorPopup(toolbar.penColorIcon2, true);
                } else {
                    toolbar.penColorIcon1.setChecked(false);
                    toolbar.penColorIcon2.setChecked(true);
                    toolbar.penColorIcon3.setChecked(false);
                    Wkb.setPenColor(toolbar.penColorIcon2.getValue());
                }
                icon = toolbar.penColorIcon2;
                break;

            case R.id.tbar_colors3:
                if (toolbar.penColorIcon3.isChecked()) {
                    ToolbarPopupManager.getInstance().showColorPopup(toolbar.penColorIcon3, true);
                } else {
                    toolbar.penColorIcon1.setChecked(false);
                    toolbar.penColorIcon2.setChecked(false);
                    toolbar.penColorIcon3.setChecked(true);
                    Wkb.setPenColor(toolbar.penColorIcon3.getValue());
                }
                icon = toolbar.penColorIcon3;
                break;

            case R.id.tbar_reset:
                if (!toolbar.resetIcon.isDisabled()) {
                    ToolbarPopupManager.getInstance().showProjectMenu(toolbar.activityRef.get(), toolbar.resetIcon);
                }
                break;

            case R.id.tbar_undo:
                Wkb.preStep();
                break;

            case R.id.tbar_redo:
                Wkb.nextStep();
                break;

            case R.id.tbar_prepage:
                // The page index is zero-based, so index 0 is the first page and has no previous
                // page. Next-page has no bound check here.
                if (Wkb.getPageIndex() > 0) {
                    ProjectManager.getInstance().prePage();
                }
                break;

            case R.id.tbar_nextpage:
                ProjectManager.getInstance().nextPage();
                break;

            // All three page-number views open the player, passing the toolbar's height.
            case R.id.tbar_curPageNum:
            case R.id.tbar_pageinfo:
            case R.id.tbar_totalPage:
                ProjectManager.getInstance().openPlayer(toolbar.activityRef.get(), toolbar.getHeight());
                break;

            case R.id.tbar_messages:
                intent = new Intent(toolbar.activityRef.get(), AdsActivity.class);
                toolbar.activityRef.get().startActivity(intent);
                // Opening the messages screen clears the unread dot, because setDotVisible with
                // INVISIBLE calls showUploadNotice(0).
                toolbar.setDotVisible(View.INVISIBLE);
                break;

            case R.id.tbar_screenshare:
                // While a share is running, the button asks whether to disconnect. Otherwise it
                // requests the screen-share permissions, and ScreenShareGrant opens the share
                // screen.
                if (ScreenShareManager.getInstance().isSharing()) {
                    CustomAlertDialog dialog = new CustomAlertDialog(toolbar.activityRef.get());
                    dialog.setTitle(toolbar.getContext().getString(R.string.ensure_disconnect_screen_share))
                            .addBtn(1, toolbar.getContext().getString(R.string.disconnect), new CustomAlertDialog.ButtonClickListener() {
                                @Override
                                public void onClick(CustomAlertDialog dialog) {
                                    dialog.close();
                                    // Stops the share first, then starts a data sync with the
                                    // application context.
                                    ScreenShareManager.getInstance().stopShare();
                                    SyncUtils.getInstance().syncData(BaseApplication.context());
                                }
                            })
                            .addCancel(new CustomAlertDialog.ButtonClickListener() {
                                @Override
                                public void onClick(CustomAlertDialog dialog) {
                                    dialog.close();
                                }
                            });
                    dialog.show();
                } else {
                    PermissionHelper.requestPermissions((Activity) toolbar.activityRef.get(), new ScreenShareGrant(this), PermissionHelper.SCREEN_SHARE_PERMISSIONS);
                }
                break;

            case R.id.tbar_zoomin:
                if (toolbar.uiListener != null) {
                    toolbar.uiListener.zoomin();
                }
                break;

            case R.id.tbar_interactive:
                LoginUserBean userBean = BaseApplication.getLoginUserBean();
                // A missing or logged-out user is sent to the account screen, and the return skips
                // the colour-index step. Only logged-in users reach onInteractiveClick, which
                // reads the user id.
                if (userBean == null || !userBean.isLogin()) {
                    Intent accountInput = new Intent(toolbar.activityRef.get(), AccountInput.class);
                    toolbar.activityRef.get().startActivity(accountInput);
                    return;
                }
                toolbar.onInteractiveClick();
                break;

            case R.id.tbar_help:
                intent = new Intent(toolbar.activityRef.get(), Help.class);
                toolbar.activityRef.get().startActivity(intent);
                break;

            case R.id.tbar_writingboard:
                // Requests the tablet permissions first; TabletListGrant opens the tablet list
                // once they are granted.
                PermissionHelper.requestPermissions((Activity) toolbar.activityRef.get(), new TabletListGrant(this), PermissionHelper.TABLET_PERMISSIONS);
                break;

            case R.id.record_init:
                // Recording begins only after the record permissions are granted, and it is then
                // handed to ScreenRecorder.checkStorageAndStart.
                PermissionHelper.requestPermissions((Activity) toolbar.activityRef.get(), new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        ScreenRecorder.getInstance().checkStorageAndStart();
                    }
                }, PermissionHelper.RECORD_PERMISSIONS);
                break;

            case R.id.record_pause:
                ScreenRecorder.getInstance().togglePause();
                break;

            // The recording layout, id record, acts as the stop control.
            case R.id.record:
                ScreenRecorder.getInstance().stopWithDialog();
                break;
        }

        // Each pen-colour icon's tag must hold a decimal index string, or parseInt throws. For a
        // tag of "2" the core's pen colour index becomes 2, and TopToolbar.refreshPenColors later
        // finds that slot again with findViewWithTag("2").
        if (icon != null)
            Wkb.setPenColorIndex(Integer.parseInt((String) icon.getTag()));
    }
}
