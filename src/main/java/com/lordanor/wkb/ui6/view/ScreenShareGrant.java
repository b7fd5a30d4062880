/*
 * Permission callback for the screen-share button: once granted, it opens ScreenShare for a result
 * under request code 1013 and stores the intent in the handler's shared field.
 */
package com.lordanor.wkb.ui6.view;

import android.content.Intent;

import com.lordanor.wkb.screenshare.ui.ScreenShare;
import com.lordanor.wkb.util.PermissionHelper;

class ScreenShareGrant implements PermissionHelper.PermissionCallback {

    final ToolbarClickHandler clickHandler;

    ScreenShareGrant(ToolbarClickHandler handler) {
        this.clickHandler = handler;
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Drops a grant that comes within a second of the previous isDoubleClick call.
        if (TopToolbar.isDoubleClick()) {
            return;
        }

        clickHandler.intent = new Intent(clickHandler.toolbar.activityRef.get(), ScreenShare.class);
        clickHandler.toolbar.activityRef.get().startActivityForResult(clickHandler.intent, 1013);
    }
}
