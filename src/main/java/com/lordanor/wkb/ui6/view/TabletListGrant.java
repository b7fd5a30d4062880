/*
 * Permission callback for the writing-board button: once granted, it opens TabletList for a result
 * under request code 1012, storing the intent in the handler's shared field and launching it from
 * the toolbar's activity.
 */
package com.lordanor.wkb.ui6.view;

import android.content.Intent;

import com.lordanor.wkb.digitaltablet.TabletList;
import com.lordanor.wkb.util.PermissionHelper;

class TabletListGrant implements PermissionHelper.PermissionCallback {

    final ToolbarClickHandler clickHandler;

    TabletListGrant(ToolbarClickHandler handler) {
        this.clickHandler = handler;
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        clickHandler.intent = new Intent(clickHandler.toolbar.activityRef.get(), TabletList.class);
        clickHandler.toolbar.activityRef.get().startActivityForResult(clickHandler.intent, 1012);
    }
}
